package com.zallavia.paracloud.element;

/**
 * A device as the rest of the back end names it.
 */
public class DeviceElement {

  /** The text a cloud-app device's name ends with. */
  public enum DeviceNameSuffix {
    MICROSOFT_EXCHANGE("-Exchange"),
    MICROSOFT_ONEDRIVE("-OneDrive"),
    MICROSOFT_SHAREPOINT("-SharePoint"),
    GMAIl("-Gmail"),
    GOOGLE_DRIVE("-GoogleDrive");

    private final String suffix;

    DeviceNameSuffix(String suffix) {
      this.suffix = suffix;
    }

    public String getSuffix() {
      return suffix;
    }
  }
}
