package com.calnotix.dangjib.cleaner.common;

/**
 * Holder for the configure response, filled by InitResponseDeserializer as registered in
 * InstallationRepository. Its setters are package-private, so only classes in this package can
 * populate it. Every field stays null until it is set.
 */
public class ResultPayload {
    private ConnectionInfo user;
    private ServerResponse device;
    private Provider settings;
    private String token;
    private String title;
    private String message;
    private String code;
    private String imageUrl;
    private Config location;
    private String status;

    String getTitle() {
        return title;
    }

    String getMessage() {
        return message;
    }

    String getImageUrl() {
        return imageUrl;
    }

    String getCode() {
        return code;
    }

    Config getLocation() {
        return location;
    }

    /**
     * Public, unlike the other getters, so code outside this package can read settings and device.
     */
    public Provider getSettings() {
        return settings;
    }

    String getToken() {
        return token;
    }

    ConnectionInfo getUser() {
        return user;
    }

    public ServerResponse getDevice() {
        return device;
    }

    String getStatus() {
        return status;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setMessage(String message) {
        this.message = message;
    }

    void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    void setCode(String code) {
        this.code = code;
    }

    void setLocation(Config location) {
        this.location = location;
    }

    void setSettings(Provider settings) {
        this.settings = settings;
    }

    void setToken(String token) {
        this.token = token;
    }

    void setUser(ConnectionInfo user) {
        this.user = user;
    }

    void setDevice(ServerResponse device) {
        this.device = device;
    }

    void setStatus(String status) {
        this.status = status;
    }
}
