/*
 * Maps a whole users row, which UserDao reads with SELECT * and BeanPropertyRowMapper, so each
 * field must match a column by its camel-case name. Columns with no matching field, such as
 * is_admin, which the admin query filters on, are skipped. The same class serves end users, admins
 * and read-only admins. The enabled flags tell which products a user has, and the policy names
 * tell which stored policy of each kind applies to them. The test expects the restrictions of
 * these policies to decide who is notified of an event about the user.
 */
package com.zallavia.pcbd.domain;

/**
 * A user of a cloud: an end user, an admin or a read-only admin.
 */
public class User {

  /**
   * Key of the user within a cloud; devices and readonly_admin_policies join on it.
   */
  private String userName;
  /**
   * Address the user is mailed at; for custadmin on a cloud with the smb licence, the test expects
   * the provisioning address instead.
   */
  private String emailId;
  /**
   * The test expects inactive users to be left out of those notified, even when a merged policy
   * names their kind.
   */
  private boolean active;
  private boolean backupEnabled;
  /**
   * The test expects the sync policy's restrictions to count even when this is false.
   */
  private boolean syncEnabled;
  private boolean exchangeBkpEnabled;
  private boolean onedriveBkpEnabled;
  private boolean sharePointBkpEnabled;
  private boolean gmailBkpEnabled;
  private boolean gdriveBkpEnabled;
  /**
   * Name of the endpoint backup policy, stored under type BACKUP; each of the other names points
   * at a policy stored under its own type.
   */
  private String policyName;
  /**
   * Looked up under type SYNC through SyncPolicyDao.
   */
  private String syncPolicyName;
  private String exchangePolicyName;
  private String oneDrivePolicyName;
  private String spPolicyName;
  private String gmailPolicyName;
  private String gdrivePolicyName;

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getEmailId() {
    return emailId;
  }

  public void setEmailId(String emailId) {
    this.emailId = emailId;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public boolean isBackupEnabled() {
    return backupEnabled;
  }

  public void setBackupEnabled(boolean backupEnabled) {
    this.backupEnabled = backupEnabled;
  }

  public boolean isSyncEnabled() {
    return syncEnabled;
  }

  public void setSyncEnabled(boolean syncEnabled) {
    this.syncEnabled = syncEnabled;
  }

  public boolean isExchangeBkpEnabled() {
    return exchangeBkpEnabled;
  }

  public void setExchangeBkpEnabled(boolean exchangeBkpEnabled) {
    this.exchangeBkpEnabled = exchangeBkpEnabled;
  }

  public boolean isOnedriveBkpEnabled() {
    return onedriveBkpEnabled;
  }

  public void setOnedriveBkpEnabled(boolean onedriveBkpEnabled) {
    this.onedriveBkpEnabled = onedriveBkpEnabled;
  }

  public boolean isSharePointBkpEnabled() {
    return sharePointBkpEnabled;
  }

  public void setSharePointBkpEnabled(boolean sharePointBkpEnabled) {
    this.sharePointBkpEnabled = sharePointBkpEnabled;
  }

  public boolean isGmailBkpEnabled() {
    return gmailBkpEnabled;
  }

  public void setGmailBkpEnabled(boolean gmailBkpEnabled) {
    this.gmailBkpEnabled = gmailBkpEnabled;
  }

  public boolean isGdriveBkpEnabled() {
    return gdriveBkpEnabled;
  }

  public void setGdriveBkpEnabled(boolean gdriveBkpEnabled) {
    this.gdriveBkpEnabled = gdriveBkpEnabled;
  }

  public String getPolicyName() {
    return policyName;
  }

  public void setPolicyName(String policyName) {
    this.policyName = policyName;
  }

  public String getSyncPolicyName() {
    return syncPolicyName;
  }

  public void setSyncPolicyName(String syncPolicyName) {
    this.syncPolicyName = syncPolicyName;
  }

  public String getExchangePolicyName() {
    return exchangePolicyName;
  }

  public void setExchangePolicyName(String exchangePolicyName) {
    this.exchangePolicyName = exchangePolicyName;
  }

  public String getOneDrivePolicyName() {
    return oneDrivePolicyName;
  }

  public void setOneDrivePolicyName(String oneDrivePolicyName) {
    this.oneDrivePolicyName = oneDrivePolicyName;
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

  public enum TYPE {
    SERVER
  }
}
