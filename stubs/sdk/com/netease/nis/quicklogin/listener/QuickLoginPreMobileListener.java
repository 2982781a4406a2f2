// Stand-in for NetEase Yidun one-click login's number-prefetch listener (the carrier sign-in SDK).
package com.netease.nis.quicklogin.listener;

public abstract class QuickLoginPreMobileListener {
    public abstract void onGetMobileNumberSuccess(String token, String mobileNumber);

    public abstract void onGetMobileNumberError(String token, int code, String message);
}
