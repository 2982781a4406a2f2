/*
 * Holds one suspended run of ValmetiaNewApplication.loadRemoteSettings, keeping the value it
 * resumes with and the label of where it stopped, and on resume hands itself back to that method.
 */
package app.ui3;

import com.valmetia.newime.app.ValmetiaNewApplication;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension frame for ValmetiaNewApplication.loadRemoteSettings, holding its result and resume
 * label.
 */
public final class AppInitContinuation extends ContinuationImpl {
    public final ValmetiaNewApplication application;
    public Object result;
    public int label;
    public AppInitContinuation(ValmetiaNewApplication application, ContinuationImpl continuation) {
        super(continuation);
        this.application = application;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this frame as being resumed, so the re-entered method can
        // tell it apart from a fresh call.
        this.label |= 0x80000000;
        return this.application.loadRemoteSettings(this);
    }
}
