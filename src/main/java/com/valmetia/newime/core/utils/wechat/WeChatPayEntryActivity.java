package com.valmetia.newime.core.utils.wechat;

/**
 * 微信支付回调入口，实现直接沿用 {@link WeChatEntryActivity}。
 */
public final class WeChatPayEntryActivity extends WeChatEntryActivity {}
