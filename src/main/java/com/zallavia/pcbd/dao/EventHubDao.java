package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.ApiGateWayProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Reads the client credentials by which a cloud reaches the API gateway.
 */
@Repository("eventHubDao")
public class EventHubDao {

  @Autowired
  private JdbcTemplate jdbcTemplate;

  /** The cloud's API gateway properties, or null. */
  public ApiGateWayProperties getApiGateWayProperties(int cloudId) {
    return DataAccessUtils.singleResult(jdbcTemplate.query(
        "SELECT client_id, client_secret, scope, tenant_id FROM api_gateway_properties"
            + " WHERE cloud_id = ?",
        BeanPropertyRowMapper.newInstance(ApiGateWayProperties.class), cloudId));
  }
}
