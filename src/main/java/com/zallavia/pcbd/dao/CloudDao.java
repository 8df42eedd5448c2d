/*
 * Looks up one cloud's provisioning address by its id and maps the single column onto
 * CloudProperties.
 */
package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.CloudProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Reads a cloud's stored properties.
 */
@Repository
public class CloudDao {

  @Autowired
  private JdbcTemplate jdbcTemplate;

  /** The cloud's properties, or null. */
  public CloudProperties getCloudProperties(int cloudId) {
    // The mapper matches cpp_provisioning_email_id to cppProvisioningEmailId; singleResult gives
    // null for no row and throws when more than one row comes back.
    return DataAccessUtils.singleResult(jdbcTemplate.query(
        "SELECT cpp_provisioning_email_id FROM cloud_properties WHERE cloud_id = ?",
        BeanPropertyRowMapper.newInstance(CloudProperties.class), cloudId));
  }
}
