/*
 * Five-argument suspend function. Each call to invoke casts its four values and stores them on a
 * fresh instance along with the continuation, then runs invokeSuspend straight away, so no
 * instance is shared between calls. invokeSuspend reads only those fields and returns the snapshot
 * directly, without suspending.
 */
package app.ui3;

import app.settings.backup.UserSettings;
import app.config2.NordeVexAppConfig;
import app.nordevex.NordeVexState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function5;

/**
 * Combines four upstream values into a OneClickLoginRuntimeSnapshot. Despite the names, state
 * holds the app config and config holds the NordeVex state.
 */
public final class ImeStateCombiner extends SuspendLambda implements Function5 {
    public boolean enabled;
    public UserSettings settings;
    public NordeVexAppConfig state;
    public NordeVexState config;

    public ImeStateCombiner(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5) {
        UserSettings userSettings = (UserSettings) obj;
        NordeVexAppConfig nordeVexAppConfig = (NordeVexAppConfig) obj2;
        // The third argument must be a non-null Boolean; anything else fails the cast or the
        // unboxing before any field is set.
        boolean enabled = ((Boolean) obj3).booleanValue();
        NordeVexState nordeVexState = (NordeVexState) obj4;
        Continuation continuation = (Continuation) obj5;
        ImeStateCombiner imeStateCombiner = new ImeStateCombiner(5, continuation);
        imeStateCombiner.settings = userSettings;
        imeStateCombiner.state = nordeVexAppConfig;
        imeStateCombiner.enabled = enabled;
        imeStateCombiner.config = nordeVexState;
        return imeStateCombiner.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        UserSettings userSettings = this.settings;
        NordeVexAppConfig nordeVexAppConfig = this.state;
        boolean enabled = this.enabled;
        NordeVexState nordeVexState = this.config;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(obj);
        // The first snapshot flag is true only when the state has parametersLoaded and no
        // errorMessage, so a loaded state that carries an error message gives false. The remaining
        // values are read from settings, the config's feature flags and login config, and the
        // enabled argument, in the snapshot constructor's order.
        return new OneClickLoginRuntimeSnapshot(nordeVexState.parametersLoaded && nordeVexState.errorMessage == null, userSettings.isPrivacyAgreementAcceptedCurrent(), nordeVexAppConfig.featureFlags.oneClickLoginEnabled, nordeVexAppConfig.oneClickLoginConfig.businessId, nordeVexAppConfig.oneClickLoginConfig.agreementInitiallyChecked, enabled);
    }
}
