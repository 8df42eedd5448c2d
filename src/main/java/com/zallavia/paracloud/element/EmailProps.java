/*
 * Carries one notification mail as a plain bean that Jackson reads and writes through its getters
 * and setters, both when the back end builds it and when the test reads back the JSON that
 * ParaMail received. recipents and notifyRecipents hold EmailRecipent entries. toUser, token and
 * cloudName are the fields the test expects to be set on the mail that arrives.
 */
package com.zallavia.paracloud.element;

import java.util.List;

/**
 * A notification mail as ParaMail receives it, as JSON: the event, who it is about, the recipients and
 * who else is notified.
 */
public class EmailProps {

  private String action;
  private String actionOn;
  private String actionOnUserType;
  private String deviceUUID;
  private String deviceName;
  /**
   * Who the mail is addressed to; the test expects this to come back empty, not null, for an event
   * on an Exchange or Gmail device, where the named user is dropped.
   */
  private List<EmailRecipent> recipents;
  /**
   * Others told of the event, such as admins; the test expects null when none are added, as for
   * quota-changed, and an empty list for password-reset.
   */
  private List<EmailRecipent> notifyRecipents;
  /**
   * Whether the mail goes to the user it is about; a primitive, so JSON without the field reads as
   * false.
   */
  private boolean toUser;
  /**
   * Azure AD access token, expected only for a cloud whose settings ask for one.
   */
  private String token;
  private String cloudName;

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public String getActionOn() {
    return actionOn;
  }

  public void setActionOn(String actionOn) {
    this.actionOn = actionOn;
  }

  public String getActionOnUserType() {
    return actionOnUserType;
  }

  public void setActionOnUserType(String actionOnUserType) {
    this.actionOnUserType = actionOnUserType;
  }

  public String getDeviceUUID() {
    return deviceUUID;
  }

  public void setDeviceUUID(String deviceUUID) {
    this.deviceUUID = deviceUUID;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }

  public List<EmailRecipent> getRecipents() {
    return recipents;
  }

  public void setRecipents(List<EmailRecipent> recipents) {
    this.recipents = recipents;
  }

  public List<EmailRecipent> getNotifyRecipents() {
    return notifyRecipents;
  }

  public void setNotifyRecipents(List<EmailRecipent> notifyRecipents) {
    this.notifyRecipents = notifyRecipents;
  }

  public boolean isToUser() {
    return toUser;
  }

  public void setToUser(boolean toUser) {
    this.toUser = toUser;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getCloudName() {
    return cloudName;
  }

  public void setCloudName(String cloudName) {
    this.cloudName = cloudName;
  }
}
