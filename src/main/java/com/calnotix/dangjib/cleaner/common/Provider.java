/*
 * Holds one service provider's profile as filled by ProviderDeserializer: identifiers, career and
 * agent text, review statistics, age, an acting-area list, a verified flag, an Introduce, and a
 * PopupContent for the linked user. The setters are package-private, so code outside this package
 * can read a Provider but cannot change it.
 */
package com.calnotix.dangjib.cleaner.common;

public class Provider {
  /**
   * serviceCount is kept as a string; a numeric JSON value arrives as its text, e.g. 12 becomes
   * "12".
   */
  private String className, objectId, career, agent, bestReview, serviceCount;
  /**
   * Split from the raw JSON array text, so each element keeps its JSON form, such as the quotes
   * around a string; see ProviderDeserializer.
   */
  private String[] actingArea;
  private int reviewCountSum, age;
  /**
   * Zero when the JSON has no reviewGradeAverage; reviewCountSum and age default to zero the same
   * way.
   */
  private float reviewGradeAverage;
  private boolean agentVerified;
  private Introduce introduce;
  /**
   * ProviderDeserializer stores an empty PopupContent here when user is absent, and likewise an
   * empty Introduce for introduce.
   */
  private PopupContent user;

  public int getAge() {
    return age;
  }

  public String getAgent() {
    return agent;
  }

  public String getBestReview() {
    return bestReview;
  }

  public String getCareer() {
    return career;
  }

  public String getClassName() {
    return className;
  }

  public Introduce getIntroduce() {
    return introduce;
  }

  public boolean isAgentVerified() {
    return agentVerified;
  }

  public String getObjectId() {
    return objectId;
  }

  public int getReviewCountSum() {
    return reviewCountSum;
  }

  public float getReviewGradeAverage() {
    return reviewGradeAverage;
  }

  public String getServiceCount() {
    return serviceCount;
  }

  public PopupContent getUser() {
    return user;
  }

  void setActingArea(String[] actingArea) {
    this.actingArea = actingArea;
  }

  void setAge(int age) {
    this.age = age;
  }

  void setAgent(String agent) {
    this.agent = agent;
  }

  void setBestReview(String bestReview) {
    this.bestReview = bestReview;
  }

  void setCareer(String career) {
    this.career = career;
  }

  void setClassName(String className) {
    this.className = className;
  }

  void setIntroduce(Introduce introduce) {
    this.introduce = introduce;
  }

  void setAgentVerified(boolean agentVerified) {
    this.agentVerified = agentVerified;
  }

  void setObjectId(String objectId) {
    this.objectId = objectId;
  }

  void setReviewCountSum(int reviewCountSum) {
    this.reviewCountSum = reviewCountSum;
  }

  void setReviewGradeAverage(float reviewGradeAverage) {
    this.reviewGradeAverage = reviewGradeAverage;
  }

  void setServiceCount(String serviceCount) {
    this.serviceCount = serviceCount;
  }

  void setUser(PopupContent ref) {
    this.user = ref;
  }

}
