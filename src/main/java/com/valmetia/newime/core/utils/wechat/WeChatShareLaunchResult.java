/*
 * Outcomes of trying to send a WeChat share request, with one constant per result.
 */
package com.valmetia.newime.core.utils.wechat;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

/**
 * 微信分享发送结果。
 */
public enum WeChatShareLaunchResult {
    LAUNCHED,
    NOT_CONFIGURED,
    WECHAT_NOT_INSTALLED,
    TIMELINE_UNSUPPORTED,
    INVALID_REQUEST,
    SEND_FAILED;

    /**
     * Built once from values(), so getEntries returns the same list in declaration order on every
     * call.
     */
    private static final EnumEntries<WeChatShareLaunchResult> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<WeChatShareLaunchResult> getEntries() {
        return $ENTRIES;
    }
}
