package com.calnotix.dangjib.cleaner.common;

/**
 * Holds endpoint, access key and credentials. Only classes in this package can read or change
 * them.
 */
class ConnectionInfo {

  private DirectUpdate credentials;
  private String endpoint, accessKey;

  DirectUpdate getCredentials() {
    return credentials;
  }

  String getEndpoint() {
    return endpoint;
  }

  String getAccessKey() {
    return accessKey;
  }

  void setCredentials(DirectUpdate credentials) {
    this.credentials = credentials;
  }

  void setEndpoint(String endpoint) {
    this.endpoint = endpoint;
  }

  void setAccessKey(String accessKey) {
    this.accessKey = accessKey;
  }

}
