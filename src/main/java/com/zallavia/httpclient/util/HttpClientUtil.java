package com.zallavia.httpclient.util;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

/**
 * Gives the request factory, over Apache HttpClient 5, through which the service reaches other
 * servers. One factory, and so one connection pool, serves every call.
 */
public final class HttpClientUtil {

  private static final HttpComponentsClientHttpRequestFactory REQUEST_FACTORY =
      new HttpComponentsClientHttpRequestFactory();

  private HttpClientUtil() {
  }

  public static HttpComponentsClientHttpRequestFactory getHttpRequestFactory() {
    return REQUEST_FACTORY;
  }
}
