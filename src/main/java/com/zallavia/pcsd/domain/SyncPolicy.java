package com.zallavia.pcsd.domain;

import java.util.Map;

/**
 * A sync policy. emailsRestriction maps a template key to the comma separated kinds of recipient
 * it notifies.
 */
public class SyncPolicy {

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
