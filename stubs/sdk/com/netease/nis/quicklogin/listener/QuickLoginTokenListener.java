// Stand-in for NetEase Yidun one-click login's token listener (the carrier sign-in SDK).
package com.netease.nis.quicklogin.listener;

public abstract class QuickLoginTokenListener {
    public abstract void onGetTokenSuccess(String callbackId, String accessCode);

    public abstract void onGetTokenError(String callbackId, int code, String message);
}
