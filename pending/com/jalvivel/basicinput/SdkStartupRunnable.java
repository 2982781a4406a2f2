/*
 * Runnable whose run() makes a single call to BasicInputSdk.doNothing and holds no state.
 */
package com.jalvivel.basicinput;

public final class SdkStartupRunnable implements Runnable {
  @Override
  public void run() {
    BasicInputSdk.doNothing();
  }
}
