/*
 * Carries the parsed app configuration: one TabInfo for each of the HC, MC, MO and WA blocks,
 * review and reservationDetail taken from the HC block, and a Common. Fields start null and
 * ConfigDeserializer fills them through the setters.
 */
package com.calnotix.dangjib.cleaner.common;

public class Config {
  /**
   * A tab stays null when its block is absent from the JSON, so callers of these getters must
   * handle null.
   */
  private TabInfo hcTab, mcTab, moTab, waTab;
  private String review, reservationDetail;
  private Common common;

  TabInfo getHcTab() { return hcTab; }

  TabInfo getMcTab() { return mcTab; }

  TabInfo getMoTab() { return moTab; }

  TabInfo getWaTab() { return waTab; }

  String getReview() { return review; }

  String getReservationDetail() { return reservationDetail; }

  public void setCommon(Common common) {
    this.common = common;
  }

  void setHcTab(TabInfo hcTab) {
    this.hcTab = hcTab;
  }

  void setMcTab(TabInfo mcTab) {
    this.mcTab = mcTab;
  }

  void setMoTab(TabInfo moTab) {
    this.moTab = moTab;
  }

  public void setReservationDetail(String reservationDetail) {
    this.reservationDetail = reservationDetail;
  }

  public void setReview(String review) {
    this.review = review;
  }

  void setWaTab(TabInfo waTab) {
    this.waTab = waTab;
  }
}
