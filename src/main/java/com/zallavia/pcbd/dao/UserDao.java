package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.User;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Reads a cloud's users, admins and read-only admins.
 */
@Repository
public class UserDao {

  @Autowired
  private JdbcTemplate jdbcTemplate;

  /** The user of that name, or null. */
  public User getUserByName(int cloudId, String userName) {
    return DataAccessUtils.singleResult(jdbcTemplate.query(
        "SELECT * FROM users WHERE cloud_id = ? AND user_name = ?",
        BeanPropertyRowMapper.newInstance(User.class), cloudId, userName));
  }

  /** Every admin of the cloud, active or not. The cloud is found by its id alone. */
  public List<User> getAllAdmins(int cloudId, String cloudName) {
    return jdbcTemplate.query("SELECT * FROM users WHERE cloud_id = ? AND is_admin = ?",
        BeanPropertyRowMapper.newInstance(User.class), cloudId, true);
  }

  /** The read-only admins assigned to any of those policies, active or not. */
  public List<User> getAllReadOnlyAdminsForPolicyName(int cloudId, List<String> policyNames) {
    return new NamedParameterJdbcTemplate(jdbcTemplate).query(
        "SELECT * FROM users WHERE cloud_id = :cloudId AND user_name IN (SELECT user_name FROM"
            + " readonly_admin_policies WHERE cloud_id = :cloudId AND policy_name IN (:policyNames))",
        Map.of("cloudId", cloudId, "policyNames", policyNames),
        BeanPropertyRowMapper.newInstance(User.class));
  }
}
