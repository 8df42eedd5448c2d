package com.zallavia.unified.client.token;

import com.zallavia.httpclient.util.HttpClientUtil;

import java.util.Map;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Gets a token from Azure AD by the OAuth2 client-credentials grant. The authority it asks is the
 * system property azure.authority, by default Microsoft's login host.
 */
public class AzureTokenGenerator {

  private static final String DEFAULT_AUTHORITY = "https://login.microsoftonline.com";

  /** Asks the authority for a new token for that client, scope and tenant. */
  public Token requestToken(String clientId, String clientSecret, String scope, String tenantId) {
    MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
    form.add("grant_type", "client_credentials");
    form.add("client_id", clientId);
    form.add("client_secret", clientSecret);
    form.add("scope", scope);
    String url = System.getProperty("azure.authority", DEFAULT_AUTHORITY) + "/" + tenantId
        + "/oauth2/v2.0/token";
    Map<?, ?> answer = new RestTemplate(HttpClientUtil.getHttpRequestFactory())
        .postForObject(url, form, Map.class);
    long expiresIn = ((Number) answer.get("expires_in")).longValue();
    return new Token((String) answer.get("access_token"),
        System.currentTimeMillis() + expiresIn * 1000);
  }

  /** An access token and the time it expires, in milliseconds since the epoch. */
  public record Token(String accessToken, long expiresAt) {
  }
}
