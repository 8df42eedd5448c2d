/*
 * Identifies the cloud a mail is sent for; the example reads it from JSON and the test builds it
 * directly.
 */
package com.zallavia.pcbd.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A cloud: one customer's installation of the back end.
 */
public class Cloud {

  /**
   * Keys every database lookup and the cloud.ID. property names; the test expects the name on the
   * sent mail.
   */
  private int cloudId;
  private String cloudName;
  /**
   * Starts as an empty list so details can be added without a null check, as the test's cloud
   * helper does.
   */
  private List<CloudCustomisableDetails> cloudCustomisableDetails = new ArrayList<>();

  public int getCloudId() {
    return cloudId;
  }

  public void setCloudId(int cloudId) {
    this.cloudId = cloudId;
  }

  public String getCloudName() {
    return cloudName;
  }

  public void setCloudName(String cloudName) {
    this.cloudName = cloudName;
  }

  public List<CloudCustomisableDetails> getCloudCustomisableDetails() {
    return cloudCustomisableDetails;
  }

  public void setCloudCustomisableDetails(List<CloudCustomisableDetails> cloudCustomisableDetails) {
    this.cloudCustomisableDetails = cloudCustomisableDetails;
  }
}
