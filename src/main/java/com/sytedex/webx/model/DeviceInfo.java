/*
 * Carries device facts that are set one by one and serialized by field name. The flag deviceIsPad
 * is text, not a boolean, and the key OSVersion keeps its capital letters.
 */
package com.sytedex.webx.model;

/**
 * Device facts sent to the page as JSON (getAppInfo).
 */
public class DeviceInfo {
    private String deviceType;
    private String deviceSerial;
    private String deviceIsPad;
    private String appName;
    private String appVersion;
    private String OSVersion;

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setDeviceIsPad(String deviceIsPad) {
        this.deviceIsPad = deviceIsPad;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setOSVersion(String OSVersion) {
        this.OSVersion = OSVersion;
    }
}
