/*
 * Immutable holder pairing a string key with a nested Version made of an int revision and a string
 * token; the constructor builds the Version from its second and third arguments, and nothing
 * changes the values afterwards.
 */
package com.dralatec.traceback.attribution;

public final class VersionedKey {

    public VersionedKey(String s, int i, String s1) {
        key = s;
        version = new Version(i, s1);
    }

    public final String getKey() {
        return key;
    }

    public final Version getVersion() {
        return version;
    }

    private String key;
    private Version version;

    public static final class Version {

        public final int getRevision() {
            return revision;
        }

        public final String getToken() {
            return token;
        }

        public Version(int i, String s) {
            revision = i;
            token = s;
        }

        private int revision;
        private String token;
    }

}
