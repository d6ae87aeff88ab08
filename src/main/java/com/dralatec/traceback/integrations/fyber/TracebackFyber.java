/*
 * Publishes fixed version strings: this integration's own, the TrackingSDK range it declares
 * support for, and the lowest Agent version.
 */
package com.dralatec.traceback.integrations.fyber;

public final class TracebackFyber extends FyberIntegration {

    public static final String INTEGRATION_VERSION = "2.3.3";

    /* TrackingSDK */
    public static final String SDK_MIN_SUPPORTED_VERSION = "8.3.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "8.21.0";

    /* Agent */
    public static final String MIN_AGENT_VERSION = "2.6.0";
}
