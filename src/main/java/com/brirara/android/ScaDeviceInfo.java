/*
 * Holds device-related data as a plain bean of getters and setters. The prompt and webauthn
 * setters do not store their arguments directly; each builds a new nested map from them.
 */
package com.brirara.android;

import java.util.HashMap;
import java.util.Map;

public class ScaDeviceInfo {

    private String deviceAngle;

    private String deviceCookie;

    private LocalBioAuth localBioAuth;

    /**
     * Filled only by setUsdkPrompt, with the keys "input" and "typing".
     */
    private Map<String, String> usdkPrompt;

    /**
     * Shaped as {"login": {"loginId", "credential"}} by setWebauthn.
     */
    private Map<String, Object> webauthn;

    public String getDeviceAngle() {
        return this.deviceAngle;
    }

    public String getDeviceCookie() {
        return this.deviceCookie;
    }

    public LocalBioAuth getLocalBioAuth() {
        return this.localBioAuth;
    }

    public Map<String, String> getUsdkPrompt() {
        return this.usdkPrompt;
    }

    public Map<String, Object> getWebauthn() {
        return this.webauthn;
    }

    public void setDeviceAngle(String deviceAngle) {
        this.deviceAngle = deviceAngle;
    }

    public void setDeviceCookie(String deviceCookie) {
        this.deviceCookie = deviceCookie;
    }

    public void setLocalBioAuth(LocalBioAuth localBioAuth) {
        this.localBioAuth = localBioAuth;
    }

    public void setUsdkPrompt(String input, String typing) {
        // Every call replaces the map instead of updating the old one.
        this.usdkPrompt = new HashMap<String, String>();

        this.usdkPrompt.put("input", input);
        this.usdkPrompt.put("typing", typing);
    }

    public void setWebauthn(String loginId, String credential) {
        Map<String, Object> login = new HashMap<>();

        login.put("loginId", loginId);
        // The credential string goes through fromJson with Map.class, and the result is stored as
        // an object value.
        login.put("credential", BitmapUtils.getInstance().fromJson(credential, Map.class));

        this.webauthn = new HashMap<>();
        this.webauthn.put("login", login);
    }
}
