/*
 * The two share destinations, exposed through a cached entries list.
 */
package com.valmetia.newime.core.utils.wechat;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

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
     * Created once when the class loads from values(). Entries keep declaration order, with
     * SESSION first.
     */
    private static final EnumEntries<WeChatShareScene> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<WeChatShareScene> getEntries() {
        return $ENTRIES;
    }
}
