/*
 * Reports a failed save by passing one fixed message string to the stored StateSetterLambda; ids
 * 0, 1 and every other value send the same text.
 */
package app.ui3;

import app.ui2.StateSetterLambda;

import kotlin.jvm.functions.Function0;

public final class SaveFailedNotice implements Function0 {
    /**
     * Chosen by callers, such as 2 from NavigateBackOrRetry; it does not change the message.
     */
    public final int $r8$classId;
    public final StateSetterLambda $started;

    public SaveFailedNotice(StateSetterLambda arg1, int $r8$classId2) {
        this.$r8$classId = $r8$classId2;
        this.$started = arg1;
    }

    @Override
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0:
                $started.invoke("保存失败，请重试");
                return f3.z_2.a;
            case 1:
                $started.invoke("保存失败，请重试");
                return f3.z_2.a;
            default:
                $started.invoke("保存失败，请重试");
                return f3.z_2.a;
        }
    }
}
