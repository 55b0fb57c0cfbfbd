/*
 * Empty class with only a no-argument constructor; it holds no state.
 */
package com.alibaba.netspeed.network;

public class Policy {
  public Policy() {
  }
}
