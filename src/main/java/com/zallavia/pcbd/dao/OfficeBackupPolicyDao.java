package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Reads a cloud's Microsoft 365 and Google Workspace backup policies.
 */
@Repository
public class OfficeBackupPolicyDao {

  @Autowired
  private JdbcTemplate jdbcTemplate;

  /** The policy of that name and OfficeBackupPolicy.TYPE, or null. */
  public OfficeBackupPolicy getOfficeBackupPolicy(int cloudId, String policyName, String type) {
    return BackupPolicyDao.getPolicy(jdbcTemplate, cloudId, type, policyName,
        OfficeBackupPolicy::new);
  }

  /** The policy of that name and GmailBackupPolicy product type, or null. */
  public GmailBackupPolicy getGmailBackupPolicy(int cloudId, String policyName,
      String productType) {
    return BackupPolicyDao.getPolicy(jdbcTemplate, cloudId, productType, policyName,
        GmailBackupPolicy::new);
  }
}
