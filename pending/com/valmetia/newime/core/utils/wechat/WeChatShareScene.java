package com.valmetia.newime.core.utils.wechat;

import util.MathUtils;

import enums.EnumEntryList;

/**
 * 微信分享场景。
 *
 * - {@link #SESSION}：分享到聊天（好友）
 * - {@link #TIMELINE}：分享到朋友圈
 */
public enum WeChatShareScene {
    SESSION,
    TIMELINE;

    /**
     * Created once at class load; getEntries never rebuilds the list.
     */
    private static final EnumEntryList $ENTRIES = MathUtils.entriesOf(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
