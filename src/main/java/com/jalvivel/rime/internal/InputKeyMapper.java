package com.jalvivel.rime.internal;

/// 外部输入键到 Rime 原生键序列的转换器。
public interface InputKeyMapper {
  /// 返回 Rime 原生输入序列。
  String map(String inputKeys);
}
