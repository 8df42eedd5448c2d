package com.zallavia.pcbd.domain;

/**
 * A Google Workspace backup policy of one product.
 */
public class GmailBackupPolicy extends BackupPolicy {

  public enum TYPE {
    GMAIL, GOOGLEDRIVE;

    /** The product type the policy is stored under. */
    public String getProductType() {
      return name();
    }
  }
}
