package com.calnotix.dangjib.cleaner.common;

/**
 * Holds marketUri, marketUrl and directUpdate. Only classes in this package can read or change
 * them.
 */
class ConnectionInfo {

  private DirectUpdate directUpdate;
  private String marketUri, marketUrl;

  DirectUpdate getDirectUpdate() {
    return directUpdate;
  }

  String getMarketUri() {
    return marketUri;
  }

  String getMarketUrl() {
    return marketUrl;
  }

  void setDirectUpdate(DirectUpdate directUpdate) {
    this.directUpdate = directUpdate;
  }

  void setMarketUri(String marketUri) {
    this.marketUri = marketUri;
  }

  void setMarketUrl(String marketUrl) {
    this.marketUrl = marketUrl;
  }

}
