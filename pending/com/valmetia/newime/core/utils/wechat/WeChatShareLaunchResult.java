package com.valmetia.newime.core.utils.wechat;

import util.MathUtils;

import enums.EnumEntryList;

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
     * Built once from values(), so getEntries returns the same list, in declaration order, on
     * every call.
     */
    private static final EnumEntryList $ENTRIES = MathUtils.entriesOf(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
