/*
 * Holds a popup's title and body; both start empty, and only this package can set them.
 */
package com.calnotix.dangjib.cleaner.common;

public class PopupContent {

  private String title = "", body = "";

  PopupContent() {}

  public String getTitle() {
    return title;
  }

  public String getBody() {
    return body;
  }

  void setTitle(String title) {
    this.title = title;
  }

  void setBody(String body) {
    this.body = body;
  }

}
