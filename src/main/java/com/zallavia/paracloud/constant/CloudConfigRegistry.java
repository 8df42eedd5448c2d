package com.zallavia.paracloud.constant;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Each cloud's ParaMail settings, read from the properties cloud.CLOUD_ID.paracloud.url,
 * cloud.CLOUD_ID.http.enabled and cloud.CLOUD_ID.validate.auth.token.
 */
@Component
public class CloudConfigRegistry {

  @Autowired
  private Environment environment;

  public CloudConfig get(int cloudId) {
    String prefix = "cloud." + cloudId + ".";
    return new CloudConfig(environment.getProperty(prefix + "paracloud.url"),
        environment.getProperty(prefix + "http.enabled", Boolean.class, false),
        environment.getProperty(prefix + "validate.auth.token", Boolean.class, false));
  }

  /** One cloud's ParaMail settings. */
  public static class CloudConfig {

    private final String propertyFileValueParacloudUrl;
    private final boolean httpEnabled;
    private final boolean validateAuthToken;

    CloudConfig(String propertyFileValueParacloudUrl, boolean httpEnabled,
        boolean validateAuthToken) {
      this.propertyFileValueParacloudUrl = propertyFileValueParacloudUrl;
      this.httpEnabled = httpEnabled;
      this.validateAuthToken = validateAuthToken;
    }

    /** The URL of the cloud's ParaCloud server, which serves ParaMail. */
    public String getPropertyFileValueParacloudUrl() {
      return propertyFileValueParacloudUrl;
    }

    /** Whether ParaMail is reached over plain http. */
    public boolean isHttpEnabled() {
      return httpEnabled;
    }

    /** Whether ParaMail wants an Azure AD token with each mail. */
    public boolean isValidateAuthToken() {
      return validateAuthToken;
    }
  }
}
