package com.zallavia.pcbd.domain;

/**
 * A Microsoft 365 backup policy of one type.
 */
public class OfficeBackupPolicy extends BackupPolicy {

  /** The policy's type, as stored. */
  public enum TYPE {
    ODB, EXCHANGE, SHAREPOINT
  }
}
