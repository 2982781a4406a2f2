package com.alibaba.idst.nui;

/** Stand-in for the Alibaba NUI SDK's wake-word result (the SDK can't be had); the app only passes it on. */
public class KwsResult {
}
