/*
 * Holds a direct-update url and guide, both "" by default, so an instance made with the default
 * constructor reads as empty.
 */
package com.calnotix.dangjib.cleaner.common;

public class DirectUpdate {
  private String url = "";
  private String guide = "";

  DirectUpdate() {}

  String getGuide() { return guide; }

  public String getUrl() { return url; }

  void setGuide(String guide) { this.guide = guide; }

  public void setUrl(String url) { this.url = url; }
}
