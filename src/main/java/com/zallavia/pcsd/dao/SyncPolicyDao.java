package com.zallavia.pcsd.dao;

import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcsd.domain.SyncPolicy;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Reads a cloud's sync policies, stored beside the backup policies under the type SYNC.
 */
@Repository
public class SyncPolicyDao {

  @Autowired
  private JdbcTemplate jdbcTemplate;

  /** The sync policy of that name, or null. The cloud is found by its id alone. */
  public SyncPolicy getSyncPolicy(int cloudId, String cloudName, String policyName) {
    Map<String, String> emailsRestriction =
        BackupPolicyDao.getEmailsRestriction(jdbcTemplate, cloudId, "SYNC", policyName);
    if (emailsRestriction == null) {
      return null;
    }
    SyncPolicy syncPolicy = new SyncPolicy();
    syncPolicy.setPolicyName(policyName);
    syncPolicy.setEmailsRestriction(emailsRestriction);
    return syncPolicy;
  }
}
