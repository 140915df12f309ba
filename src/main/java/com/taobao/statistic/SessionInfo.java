/*
 * Keeps session and device details. Strings default to "" and screen sizes to 0. Device id, app
 * key and user account are also written to the shared Depository under keys "e", "f" and "g".
 * Their getters read that entry back when the field is empty and keep the result. The other fields
 * only have setters here.
 */
package com.taobao.statistic;

import com.taobao.statistic.library.Depository;
import com.taobao.statistic.util.StringUtils;

class SessionInfo
{
    private String deviceId;
    private String appKey;
    private String carrier;
    private String deviceModel;
    private String osVersion;
    private String resolution;
    private String imei;
    private String language;
    private String platform;
    private String brand;
    private String sdkVersion;
    private String timezone;
    private String userAccount;
    private String appName;
    private String packageName;
    private String appChannel;
    private String manufacturer;
    private String networkType;
    private int screenWidth;
    private int screenHeight;
    
    SessionInfo() {
        this.deviceId = "";
        this.appKey = "";
        this.carrier = "";
        this.deviceModel = "";
        this.osVersion = "";
        this.resolution = "";
        this.imei = "";
        this.language = "";
        this.platform = "";
        this.brand = "";
        this.sdkVersion = "";
        this.timezone = "";
        this.userAccount = "";
        this.appName = "";
        this.packageName = "";
        this.appChannel = "";
        this.manufacturer = "";
        this.networkType = "";
        this.screenWidth = 0;
        this.screenHeight = 0;
    }
    
    /**
     * Writes both the field and Depository, so getDeviceId can recover the value where the field
     * is still empty.
     */
    void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
        Depository.getInstance().put("e", deviceId);
    }
    
    void setScreenWidth(final int screenWidth) {
        this.screenWidth = screenWidth;
    }
    
    void setAppKey(final String appKey) {
        this.appKey = appKey;
        Depository.getInstance().put("f", appKey);
    }
    
    void setScreenHeight(final int screenHeight) {
        this.screenHeight = screenHeight;
    }
    
    void setCarrier(final String carrier) {
        this.carrier = carrier;
    }
    
    void setDeviceModel(final String deviceModel) {
        this.deviceModel = deviceModel;
    }
    
    void setOsVersion(final String osVersion) {
        this.osVersion = osVersion;
    }
    
    void setResolution(final String resolution) {
        this.resolution = resolution;
    }
    
    void setUserAccount(final String userAccount) {
        this.userAccount = userAccount;
        Depository.getInstance().put("g", userAccount);
    }
    
    void setPlatform(final String platform) {
        this.platform = platform;
    }
    
    void setBrand(final String brand) {
        this.brand = brand;
    }
    
    void setSdkVersion(final String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
    
    void setTimezone(final String timezone) {
        this.timezone = timezone;
    }
    
    /**
     * Example: on a fresh instance the field is "", so this reads Depository key "e" and caches
     * it. If that is also empty, the lookup repeats on the next call.
     */
    String getDeviceId() {
        if (StringUtils.isEmpty(this.deviceId)) {
            this.deviceId = Depository.getInstance().get("e");
        }
        return this.deviceId;
    }
    
    void setAppName(final String appName) {
        this.appName = appName;
    }
    
    /**
     * Same fallback as getDeviceId, using key "f".
     */
    String getAppKey() {
        if (StringUtils.isEmpty(this.appKey)) {
            this.appKey = Depository.getInstance().get("f");
        }
        return this.appKey;
    }
    
    void setPackageName(final String packageName) {
        this.packageName = packageName;
    }
    
    /**
     * Same fallback as getDeviceId, using key "g".
     */
    String getUserAccount() {
        if (StringUtils.isEmpty(this.userAccount)) {
            this.userAccount = Depository.getInstance().get("g");
        }
        return this.userAccount;
    }
    
    void setAppChannel(final String appChannel) {
        this.appChannel = appChannel;
    }
    
    void setManufacturer(final String manufacturer) {
        this.manufacturer = manufacturer;
    }
    
    void setNetworkType(final String networkType) {
        this.networkType = networkType;
    }
}
