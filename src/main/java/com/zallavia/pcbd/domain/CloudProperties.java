/*
 * Holds the provisioning address that CloudDao reads; the test expects it to replace custadmin's
 * address on smb-licensed clouds.
 */
package com.zallavia.pcbd.domain;

/**
 * A cloud's stored properties.
 */
public class CloudProperties {

  private String cppProvisioningEmailId;

  public String getCppProvisioningEmailId() {
    return cppProvisioningEmailId;
  }

  public void setCppProvisioningEmailId(String cppProvisioningEmailId) {
    this.cppProvisioningEmailId = cppProvisioningEmailId;
  }
}
