package com.jalvivel.core.internal;

import com.jalvivel.contracts.BasicInputSession;
import com.jalvivel.contracts.InputSessionOptions;

/** 按输入模式创建基础输入会话。 */
public interface BasicInputSessionFactory {
  /** 按选项打开会话。 */
  BasicInputSession open(InputSessionOptions options);
}
