/*
 * Carries app version facts that are filled through setters and serialized by field name as JSON
 * keys.
 */
package com.sytedex.webx.model;

/**
 * Version facts sent to the page as JSON (getAppVersion).
 */
public class VersionInfo {
    private String majorVersion;
    private String buildVersion;
    private String bundleId;

    public void setMajorVersion(String majorVersion) {
        this.majorVersion = majorVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }
}
