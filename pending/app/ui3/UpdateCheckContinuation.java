/*
 * Holds the state of a suspended update check. invokeSuspend stores the resumed result and sets
 * the sign bit of state. It then re-enters runUpdateCheck with this object, so the check can
 * continue from the fields saved here.
 */
package app.ui3;

import app.telemetry.TelemetryUploader;

import com.valmetia.newime.app.UpdateViewModel;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UpdateCheckContinuation extends ContinuationImpl {
    public TelemetryUploader updateInfo;
    public Object payload;
    public Object result;
    public int state;
    public final UpdateViewModel viewModel;

    public UpdateCheckContinuation(UpdateViewModel updateViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.viewModel = updateViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells runUpdateCheck that it is resuming this continuation rather than
        // starting a new one.
        this.state |= Integer.MIN_VALUE;
        return UpdateViewModel.runUpdateCheck(this.viewModel, null, this);
    }
}
