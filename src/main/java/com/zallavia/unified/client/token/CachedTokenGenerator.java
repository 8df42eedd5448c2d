package com.zallavia.unified.client.token;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the token held for a client, scope and tenant while it is still valid, else asks the
 * generator it wraps and holds the new token until it expires. What it holds is shared by all
 * instances, since the service makes a new one for every mail.
 */
public class CachedTokenGenerator {

  private static final Map<List<String>, AzureTokenGenerator.Token> TOKENS =
      new ConcurrentHashMap<>();

  private final AzureTokenGenerator generator;

  public CachedTokenGenerator(AzureTokenGenerator generator) {
    this.generator = generator;
  }

  public String getToken(String clientId, String clientSecret, String scope, String tenantId) {
    List<String> key = Arrays.asList(clientId, scope, tenantId);
    AzureTokenGenerator.Token token = TOKENS.get(key);
    if (token == null || token.expiresAt() <= System.currentTimeMillis()) {
      token = generator.requestToken(clientId, clientSecret, scope, tenantId);
      TOKENS.put(key, token);
    }
    return token.accessToken();
  }
}
