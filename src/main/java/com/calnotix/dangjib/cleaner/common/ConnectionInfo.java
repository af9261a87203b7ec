package com.calnotix.dangjib.cleaner.common;

/**
 * Holds endpoint, access key and credentials. Only classes in this package can read or change
 * them.
 */
class ConnectionInfo {

  private UserCredentials credentials;
  private String endpoint, accessKey;

  UserCredentials getCredentials() {
    return credentials;
  }

  String getEndpoint() {
    return endpoint;
  }

  String getAccessKey() {
    return accessKey;
  }

  void setCredentials(UserCredentials credentials) {
    this.credentials = credentials;
  }

  void setEndpoint(String endpoint) {
    this.endpoint = endpoint;
  }

  void setAccessKey(String accessKey) {
    this.accessKey = accessKey;
  }

}
