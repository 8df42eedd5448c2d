package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.DeviceBackupOverView;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Reads a cloud's devices.
 */
@Repository
public class DeviceDao {

  @Autowired
  private JdbcTemplate jdbcTemplate;

  /**
   * The device's type and owner, with the owner's cloud-app policy names, or null when the cloud
   * has no device of that UUID.
   */
  public DeviceBackupOverView getDeviceBkpOverviewForDeviceUUID(int cloudId, String deviceUUID) {
    return DataAccessUtils.singleResult(jdbcTemplate.query(
        "SELECT d.device_type, d.user_name, u.one_drive_policy_name, u.exchange_policy_name,"
            + " u.sp_policy_name, u.gmail_policy_name, u.gdrive_policy_name FROM devices d"
            + " LEFT JOIN users u ON u.cloud_id = d.cloud_id AND u.user_name = d.user_name"
            + " WHERE d.cloud_id = ? AND d.device_uuid = ?",
        BeanPropertyRowMapper.newInstance(DeviceBackupOverView.class), cloudId, deviceUUID));
  }
}
