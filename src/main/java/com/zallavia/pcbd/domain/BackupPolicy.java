package com.zallavia.pcbd.domain;

import java.util.Map;

/**
 * An endpoint backup policy. emailsRestriction maps a template key to the comma separated kinds
 * of recipient it notifies.
 */
public class BackupPolicy {

  private String policyName;
  private Map<String, String> emailsRestriction;

  public String getPolicyName() {
    return policyName;
  }

  public void setPolicyName(String policyName) {
    this.policyName = policyName;
  }

  public Map<String, String> getEmailsRestriction() {
    return emailsRestriction;
  }

  public void setEmailsRestriction(Map<String, String> emailsRestriction) {
    this.emailsRestriction = emailsRestriction;
  }
}
