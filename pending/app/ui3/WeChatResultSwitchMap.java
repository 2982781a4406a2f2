/*
 * Lookup tables that turn enum ordinals into small case numbers, one for DialogChoice and one for
 * the WeChat share launch result. Each write sits in its own try block, so a missing constant
 * leaves that slot at 0 instead of failing class setup.
 */
package app.ui3;

import com.valmetia.newime.core.utils.wechat.WeChatShareLaunchResult;

public abstract class WeChatResultSwitchMap {
    public static final int[] $SwitchMap$app$ui3$DialogChoice;
    public static final int[] $SwitchMap$com$valmetia$newime$core$utils$wechat$WeChatShareLaunchResult;

    static {
        int[] choiceMap = new int[DialogChoice.values().length];
        try {
            DialogChoice confirm = DialogChoice.CONFIRM;
            // Only slot 3 is set, to 1. Every other DialogChoice slot stays 0.
            choiceMap[3] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$ui3$DialogChoice = choiceMap;
        int[] resultMap = new int[WeChatShareLaunchResult.values().length];
        try {
            // Case numbers 1 to 6 follow the order of the writes below. Any result constant not
            // listed maps to 0.
            resultMap[WeChatShareLaunchResult.LAUNCHED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            resultMap[WeChatShareLaunchResult.NOT_CONFIGURED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            resultMap[WeChatShareLaunchResult.WECHAT_NOT_INSTALLED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            resultMap[WeChatShareLaunchResult.TIMELINE_UNSUPPORTED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            resultMap[WeChatShareLaunchResult.INVALID_REQUEST.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            resultMap[WeChatShareLaunchResult.SEND_FAILED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$valmetia$newime$core$utils$wechat$WeChatShareLaunchResult = resultMap;
    }
}
