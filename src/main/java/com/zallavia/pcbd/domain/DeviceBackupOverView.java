/*
 * Receives one row of DeviceDao's join of devices to users. BeanPropertyRowMapper fills it through
 * the setters, so each field name must match its column in camel case or the field stays null.
 */
package com.zallavia.pcbd.domain;

/**
 * A device with its type and its owner's cloud-app policy names.
 */
public class DeviceBackupOverView {

  /**
   * The stored device type, as Device.TYPE.getProduct gives it for the Google products.
   */
  private String deviceType;
  /**
   * Owner of the device; the policy names below come from the LEFT JOIN on users, so they are all
   * null when no user of this name exists in the cloud.
   */
  private String userName;
  /**
   * One field per cloud-app product; for an event on a device, the test expects only that device's
   * product policy to decide who is notified.
   */
  private String oneDrivePolicyName;
  private String exchangePolicyName;
  private String spPolicyName;
  private String gmailPolicyName;
  private String gdrivePolicyName;

  public String getDeviceType() {
    return deviceType;
  }

  public void setDeviceType(String deviceType) {
    this.deviceType = deviceType;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getOneDrivePolicyName() {
    return oneDrivePolicyName;
  }

  public void setOneDrivePolicyName(String oneDrivePolicyName) {
    this.oneDrivePolicyName = oneDrivePolicyName;
  }

  public String getExchangePolicyName() {
    return exchangePolicyName;
  }

  public void setExchangePolicyName(String exchangePolicyName) {
    this.exchangePolicyName = exchangePolicyName;
  }

  public String getSpPolicyName() {
    return spPolicyName;
  }

  public void setSpPolicyName(String spPolicyName) {
    this.spPolicyName = spPolicyName;
  }

  public String getGmailPolicyName() {
    return gmailPolicyName;
  }

  public void setGmailPolicyName(String gmailPolicyName) {
    this.gmailPolicyName = gmailPolicyName;
  }

  public String getGdrivePolicyName() {
    return gdrivePolicyName;
  }

  public void setGdrivePolicyName(String gdrivePolicyName) {
    this.gdrivePolicyName = gdrivePolicyName;
  }
}
