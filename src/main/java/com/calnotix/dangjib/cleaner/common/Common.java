/*
 * Holds the review and navBar strings of the common config block, each "" until set.
 */
package com.calnotix.dangjib.cleaner.common;

public class Common {
  private String review = "";
  private String navBar = "";

  Common() {}

  void setNavBar(String navBar) {
    this.navBar = navBar;
  }

  public void setReview(String review) {
    this.review = review;
  }
}
