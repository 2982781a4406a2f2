package com.iflytek.sparkchain.core;

import android.content.Context;

/**
 * Stand-in for the iFlytek SparkChain SDK's entry point (the SDK and its cloud service can't be had
 * here): init keeps the app's credentials, and answers success when all three are given; unInit
 * drops them. No server is reached: the engines report the failure the SDK reports without it.
 */
public class SparkChain {
    private static final SparkChain INSTANCE = new SparkChain();
    private volatile SparkChainConfig config;

    public static SparkChain getInst() {
        return INSTANCE;
    }

    /** 0 on success; -1 without an app id, key or secret. */
    public int init(Context context, SparkChainConfig config) {
        if (context == null || config == null || config.appId == null || config.appId.isEmpty()
                || config.apiKey == null || config.apiKey.isEmpty() || config.apiSecret == null || config.apiSecret.isEmpty()) {
            return -1;
        }
        this.config = config;
        return 0;
    }

    public int unInit() {
        config = null;
        return 0;
    }

    public boolean isInitialized() {
        return config != null;
    }
}
