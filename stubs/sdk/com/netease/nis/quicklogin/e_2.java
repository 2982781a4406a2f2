// Stand-in for NetEase Yidun one-click login's pre-check callback (obfuscated name).
package com.netease.nis.quicklogin;

public interface e_2 {
    void onSuccess(String body);

    void onError(String message, int code);
}
