// Stand-in for NetEase Yidun one-click login's internal holder of the current page configuration (obfuscated name).
package x1;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;

public final class b {
    public static final b a = new b();
    public UnifyUiConfig d;
    public String b_3;
}
