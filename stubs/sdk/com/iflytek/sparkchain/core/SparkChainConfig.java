/*
 * Each setter stores one credential and returns this, so calls chain.
 */
package com.iflytek.sparkchain.core;

/** Stand-in for the SparkChain SDK's init configuration: the app's credentials. */
public class SparkChainConfig {
    String appId;
    String apiKey;
    String apiSecret;

    public static SparkChainConfig builder() {
        return new SparkChainConfig();
    }

    public SparkChainConfig appID(String appId) {
        this.appId = appId;
        return this;
    }

    public SparkChainConfig apiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public SparkChainConfig apiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
        return this;
    }
}
