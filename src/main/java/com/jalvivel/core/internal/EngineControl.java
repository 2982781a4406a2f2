/*
 * Low-level engine handle; close is redeclared without a checked exception.
 */
package com.jalvivel.core.internal;

/** 低层引擎句柄的内部控制接口。 */
public interface EngineControl extends AutoCloseable {
  /** 返回版本。 */
  String getVersion();

  /** 清除用户数据。 */
  void clearUserData();

  @Override
  void close();
}
