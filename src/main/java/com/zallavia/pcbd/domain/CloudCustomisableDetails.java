package com.zallavia.pcbd.domain;

/**
 * One customisable detail of a cloud, such as a licence it holds.
 */
public class CloudCustomisableDetails {

  private String name;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
