package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.BackupPolicy;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Reads a cloud's endpoint backup policies. Every kind of policy is stored in the same two
 * tables, under its type, so the other policy DAOs read through this one's static methods.
 */
@Repository
public class BackupPolicyDao {

  @Autowired
  private JdbcTemplate jdbcTemplate;

  /** The backup policy of that name, or null. The cloud is found by its id alone. */
  public BackupPolicy getBackupPolicy(int cloudId, String cloudName, String policyName) {
    return getPolicy(jdbcTemplate, cloudId, "BACKUP", policyName, BackupPolicy::new);
  }

  /** A new policy with the name and restrictions of the stored one, or null when there is none. */
  static <T extends BackupPolicy> T getPolicy(JdbcTemplate jdbcTemplate, int cloudId,
      String policyType, String policyName, Supplier<T> newPolicy) {
    Map<String, String> emailsRestriction =
        getEmailsRestriction(jdbcTemplate, cloudId, policyType, policyName);
    if (emailsRestriction == null) {
      return null;
    }
    T policy = newPolicy.get();
    policy.setPolicyName(policyName);
    policy.setEmailsRestriction(emailsRestriction);
    return policy;
  }

  /**
   * The full restriction map of the policy of that type and name, empty when it has none, or null
   * when there is no such policy.
   */
  public static Map<String, String> getEmailsRestriction(JdbcTemplate jdbcTemplate, int cloudId,
      String policyType, String policyName) {
    return jdbcTemplate.query("SELECT r.template_name, r.recipients FROM policies p"
        + " LEFT JOIN policy_emails_restrictions r ON r.cloud_id = p.cloud_id"
        + " AND r.policy_type = p.policy_type AND r.policy_name = p.policy_name"
        + " WHERE p.cloud_id = ? AND p.policy_type = ? AND p.policy_name = ?", resultSet -> {
          Map<String, String> emailsRestriction = null;
          while (resultSet.next()) {
            if (emailsRestriction == null) {
              emailsRestriction = new HashMap<>();
            }
            if (resultSet.getString(1) != null) {
              emailsRestriction.put(resultSet.getString(1), resultSet.getString(2));
            }
          }
          return emailsRestriction;
        }, cloudId, policyType, policyName);
  }
}
