/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * A version number of the SDK or of a device's firmware.
 */
package com.jalvarel.system;

public class NBVersion {

    private final int major;
    private final int minor;
    private final int build;
    private final int revision;

    public NBVersion(int major, int minor, int build, int revision) {
        this.major = major;
        this.minor = minor;
        this.build = build;
        this.revision = revision;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + build + "." + revision;
    }
}
