/*
 * Action that restarts a tracked job. It cancels the Job held in jobState, if there is one, then
 * hands a new RestartJobBody to G3.C_2.x with the scope and stores the returned value in jobState,
 * where the next invoke reads it back as a Job. The repositories, states, membership manager, flag
 * and toast state are only passed through to the body. invoke always returns Boolean.TRUE.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;

import app.remote.AuthRepository;
import app.settings.backup.SettingsRepository;
import app.ui2.ToastState;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import reward.MembershipManager;

import kotlin.jvm.functions.Function0;

public final class RestartJobAction implements Function0 {

    public final CoroutineScope scope;

    public final MutableState jobState;

    public final SettingsRepository settingsRepository;

    public final AuthRepository authRepository;

    public final MutableState loginState;

    public final MembershipManager membershipManager;

    public final boolean enabled;

    public final ToastState toastState;

    public final MutableState resultState;

    public RestartJobAction(CoroutineScope scope, MutableState jobState, SettingsRepository settingsRepository, AuthRepository authRepository, MutableState loginState, MembershipManager membershipManager, boolean enabled, ToastState toastState, MutableState resultState) {
        this.scope = scope;
        this.jobState = jobState;
        this.settingsRepository = settingsRepository;
        this.authRepository = authRepository;
        this.loginState = loginState;
        this.membershipManager = membershipManager;
        this.enabled = enabled;
        this.toastState = toastState;
        this.resultState = resultState;
    }

    @Override
    public final Object invoke() {
        // Cancelling before replacing keeps only the latest job tracked; on the first call the
        // state is null and cancellation is skipped.
        Job job = (Job) this.jobState.getValue();
        if (job != null) {
            job.cancel(null);
        }
        CoroutineScope coroutineScope = this.scope;
        SettingsRepository settingsRepository = this.settingsRepository;
        AuthRepository authRepository = this.authRepository;
        MutableState loginState = this.loginState;
        MembershipManager membershipManager = this.membershipManager;
        boolean enabled = this.enabled;
        ToastState toastState = this.toastState;
        MutableState resultState = this.resultState;
        RestartJobBody body = new RestartJobBody(settingsRepository, authRepository, loginState, membershipManager, enabled, toastState, resultState, null);
        this.jobState.setValue(G3.C_2.x(coroutineScope, null, null, body, 3));
        return Boolean.TRUE;
    }
}
