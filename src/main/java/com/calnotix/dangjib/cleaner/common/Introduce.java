/*
 * Holds a short and a long introduction text, each "" by default; IntroduceDeserializer fills them
 * from the JSON keys short and long.
 */
package com.calnotix.dangjib.cleaner.common;

public class Introduce {
  //service provider introduce
  private String shortText = "";
  private String longText = "";

  Introduce() {}

  public String getLongText() { return longText; }

  public String getShortText() { return shortText; }

  void setLongText(String longText) {
    this.longText =longText;
  }

  void setShortText(String shortText) {
    this.shortText = shortText;
  }
}
