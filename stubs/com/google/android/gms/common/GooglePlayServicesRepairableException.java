// Stand-in for Google Play services' exception: the services need repair. Only declared here.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
