/*
 * Holds the text for each tab of one service block. All eight strings are "" by default, so a
 * TabInfo made without a tab object reads as empty. Only reservation and schedule have getters;
 * tier is a public field that is read and written directly.
 */
package com.calnotix.dangjib.cleaner.common;

public class TabInfo {
  private String reservation = "";
  private String schedule = "";
  private String messenger = "";
  private String invitation = "";
  private String bonus = "";
  private String income = "";
  private String more = "";
  public String tier = "";

  TabInfo() {}

  public String getReservation() { return reservation; }

  public String getSchedule() { return schedule; }

  void setBonus(String bonus) {
    this.bonus = bonus;
  }

  void setIncome(String income) {
    this.income = income;
  }

  void setInvitation(String invitation) {
    this.invitation = invitation;
  }

  public void setMessenger(String messenger) {
    this.messenger = messenger;
  }

  public void setMore(String more) {
    this.more = more;
  }

  public void setReservation(String reservation) {
    this.reservation = reservation;
  }

  public void setSchedule(String schedule) {
    this.schedule = schedule;
  }
}
