/*
 * Carries a server reply's state, error code, message, title, image URL and popup content. Every
 * field is readable from anywhere; message and title can be set publicly, while state, error code,
 * popup and image URL are set only within this package. Fields that are never set stay null.
 */
package com.calnotix.dangjib.cleaner.common;

public class ServerResponse {

  private String state, errorCode, message, title, imageUrl;
  private PopupContent popup;

  public String getState() {
    return state;
  }

  public String getErrorCode() {
    return errorCode;
  }

  public String getMessage() {
    return message;
  }

  public String getTitle() {
    return title;
  }

  public PopupContent getPopup() {
    return popup;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  void setState(String state) {
    this.state = state;
  }

  void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  void setPopup(PopupContent popup) {
    this.popup = popup;
  }

  void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }
}
