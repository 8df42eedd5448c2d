package com.zallavia.pcbd.domain;

/**
 * A device backed up for a user: an endpoint or a cloud app's account.
 */
public class Device {

  public enum TYPE {
    GMAIL, GOOGLEDRIVE;

    /** The device type stored for a device of this product. */
    public String getProduct() {
      return name();
    }
  }
}
