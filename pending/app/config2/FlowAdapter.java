/*
 * A flow that wraps an upstream flow: when collected, it puts a ConfigCacheFlow between the
 * upstream and the downstream collector, which carries the repository, key and config object. The
 * kind value fixes which config class the config object is cast to, and also the type number
 * passed to ConfigCacheFlow. Upstream items therefore reach the downstream collector through that
 * ConfigCacheFlow, and the adapter itself keeps no state between collections.
 */
package app.config2;

import app.config.ConfigCacheFlow;

public final class FlowAdapter implements J3.i_2 {
    /**
     * Selects the branch in collect: 0 to 7 each choose one config class, and any other value,
     * negatives included, takes the default branch.
     */
    public final int kind;
    public final String key;
    /**
     * Must be an instance of the class that kind selects, or the cast in collect throws
     * ClassCastException.
     */
    public final Object config;
    public final J3.i_2 upstream;
    public final AppConfigRepository repository;

    public FlowAdapter(J3.i_2 upstream, AppConfigRepository repository, String key, Object config, int kind) {
        this.kind = kind;
        this.upstream = upstream;
        this.repository = repository;
        this.key = key;
        this.config = config;
    }

    /**
     * Makes a new ConfigCacheFlow on each call, so separate collections share only the repository,
     * key and config that were passed in.
     */
    @Override
    public final Object collect(J3.j flowCollector, l3.c_2 continuation) {
        switch (this.kind) {
            case 0:
                // The ConfigCacheFlow type number is always kind plus one; for example, kind 3
                // casts config to EmojiTabsConfig and passes 4.
                ConfigCacheFlow configCacheFlow = new ConfigCacheFlow(flowCollector, this.repository, this.key, (AboutConfig) this.config, 1);
                Object collect = this.upstream.collect(configCacheFlow, continuation);
                // If the upstream suspends, the suspension marker is passed up so the caller
                // suspends too; otherwise f3.z_2.a is returned once upstream collection is
                // finished.
                return collect == m3.a_2.COROUTINE_SUSPENDED ? collect : f3.z_2.a;
            case 1:
                ConfigCacheFlow configCacheFlow2 = new ConfigCacheFlow(flowCollector, this.repository, this.key, (AppAnnouncementConfig) this.config, 2);
                Object collect2 = this.upstream.collect(configCacheFlow2, continuation);
                return collect2 == m3.a_2.COROUTINE_SUSPENDED ? collect2 : f3.z_2.a;
            case 2:
                ConfigCacheFlow configCacheFlow3 = new ConfigCacheFlow(flowCollector, this.repository, this.key, (CustomerServiceConfig) this.config, 3);
                Object collect3 = this.upstream.collect(configCacheFlow3, continuation);
                return collect3 == m3.a_2.COROUTINE_SUSPENDED ? collect3 : f3.z_2.a;
            case 3:
                ConfigCacheFlow configCacheFlow4 = new ConfigCacheFlow(flowCollector, this.repository, this.key, (EmojiTabsConfig) this.config, 4);
                Object collect4 = this.upstream.collect(configCacheFlow4, continuation);
                return collect4 == m3.a_2.COROUTINE_SUSPENDED ? collect4 : f3.z_2.a;
            case 4:
                ConfigCacheFlow configCacheFlow5 = new ConfigCacheFlow(flowCollector, this.repository, this.key, (KeyboardSettingsMenuConfig) this.config, 5);
                Object collect5 = this.upstream.collect(configCacheFlow5, continuation);
                return collect5 == m3.a_2.COROUTINE_SUSPENDED ? collect5 : f3.z_2.a;
            case 5:
                ConfigCacheFlow configCacheFlow6 = new ConfigCacheFlow(flowCollector, this.repository, this.key, (MemberPageConfig) this.config, 6);
                Object collect6 = this.upstream.collect(configCacheFlow6, continuation);
                return collect6 == m3.a_2.COROUTINE_SUSPENDED ? collect6 : f3.z_2.a;
            case 6:
                ConfigCacheFlow configCacheFlow7 = new ConfigCacheFlow(flowCollector, this.repository, this.key, (MemberPurchaseConfig) this.config, 7);
                Object collect7 = this.upstream.collect(configCacheFlow7, continuation);
                return collect7 == m3.a_2.COROUTINE_SUSPENDED ? collect7 : f3.z_2.a;
            case 7:
                ConfigCacheFlow configCacheFlow8 = new ConfigCacheFlow(flowCollector, this.repository, this.key, (PointReadingAppRulesConfig) this.config, 8);
                Object collect8 = this.upstream.collect(configCacheFlow8, continuation);
                return collect8 == m3.a_2.COROUTINE_SUSPENDED ? collect8 : f3.z_2.a;
            // Handles kind 8 as well as any value outside 0 to 8; config is cast to
            // VoiceInputLanguagesConfig and the type number is 9.
            default:
                ConfigCacheFlow configCacheFlow9 = new ConfigCacheFlow(flowCollector, this.repository, this.key, (VoiceInputLanguagesConfig) this.config, 9);
                Object collect9 = this.upstream.collect(configCacheFlow9, continuation);
                return collect9 == m3.a_2.COROUTINE_SUSPENDED ? collect9 : f3.z_2.a;
        }
    }
}
