/*
 * Holds the configuration reply that syncInstallation's "get" request passes to onSuccess: update
 * and user information, provider, config, several string values and a splash title. Its setters
 * and most getters are package-private, so only code in this package can fill those fields or read
 * most of them.
 */
package com.calnotix.dangjib.cleaner.common;

/**
 * Every field starts as null, so a getter returns null for anything that was never set.
 */
public class ResultPayload {
    private ConnectionInfo update;
    private ServerResponse user;
    private Provider provider;
    private String token;
    private String applicantToken;
    private String direct;
    private String code;
    private String hit;
    private Config config;
    private String splashTitle;

    String getApplicantToken() {
        return applicantToken;
    }

    String getDirect() {
        return direct;
    }

    String getHit() {
        return hit;
    }

    String getCode() {
        return code;
    }

    Config getConfig() {
        return config;
    }

    /**
     * Public, unlike the other getters, so code outside this package can read provider and user.
     */
    public Provider getProvider() {
        return provider;
    }

    String getToken() {
        return token;
    }

    ConnectionInfo getUpdate() {
        return update;
    }

    public ServerResponse getUser() {
        return user;
    }

    String getSplashTitle() {
        return splashTitle;
    }

    /**
     * Setters store the value as given, null included, with no checks.
     */
    void setApplicantToken(String applicantToken) {
        this.applicantToken = applicantToken;
    }

    void setDirect(String direct) {
        this.direct = direct;
    }

    void setHit(String hit) {
        this.hit = hit;
    }

    void setCode(String code) {
        this.code = code;
    }

    void setConfig(Config config) {
        this.config = config;
    }

    void setProvider(Provider provider) {
        this.provider = provider;
    }

    void setToken(String token) {
        this.token = token;
    }

    void setUpdate(ConnectionInfo update) {
        this.update = update;
    }

    void setUser(ServerResponse user) {
        this.user = user;
    }

    void setSplashTitle(String splashTitle) {
        this.splashTitle = splashTitle;
    }
}
