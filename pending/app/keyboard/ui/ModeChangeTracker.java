/*
 * Coroutine body that brings two input-mode states in line with the current keyboard mode. invoke
 * builds a fresh copy bound to the given completion and runs its body once; the body derives the
 * remembered primary mode and the language return mode from mode.keyboardMode and the states'
 * current values, marks a trace section when either differs, then writes both results back.
 */
package app.keyboard.ui;

import android.os.Trace;

import androidx.compose.runtime.MutableState;

import app.dispatch.InputMethod;
import app.dispatch.InputMode2;
import app.ui3.CommonUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ModeChangeTracker extends SuspendLambda implements Function2 {
   public final InputMode2 mode;
   public final MutableState primaryMode;
   public final MutableState languageMode;

   public ModeChangeTracker(InputMode2 mode, MutableState primaryMode, MutableState languageMode, Continuation completion) {
      super(2, completion);
      this.mode = mode;
      this.primaryMode = primaryMode;
      this.languageMode = languageMode;
   }

   /**
    * Copies the three captured values into a new instance; the scope argument is not kept.
    */
   @Override
   public final Continuation create(Object value, Continuation completion) {
      MutableState primaryMode = this.primaryMode;
      MutableState languageMode = this.languageMode;
      return new ModeChangeTracker(this.mode, primaryMode, languageMode, completion);
   }

   @Override
   public final Object invoke(Object value, Object completion) {
      ModeChangeTracker tracker = (ModeChangeTracker)this.create((CoroutineScope) value, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      tracker.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object value) {
      CoroutineSingletons label = CoroutineSingletons.COROUTINE_SUSPENDED;
      CommonUtils.throwIfFailed(value);
      MutableState primaryMode = this.primaryMode;
      InputMethod primaryValue = (InputMethod) this.primaryMode.getValue();
      InputMode2 imeState = this.mode;
      // Derived before any write, so both trace checks compare against the values the states held
      // on entry.
      InputMethod rememberedMode = KeyboardInputModes.rememberedModeFor(imeState.keyboardMode, (InputMethod) this.primaryMode.getValue());
      // Empty trace sections only mark the change for profiling.
      if (primaryValue != rememberedMode) {
         Trace.beginSection("IME.PrimaryModeChanged");
         Trace.endSection();
      }

      MutableState languageMode = this.languageMode;
      InputMethod value1 = (InputMethod) this.languageMode.getValue();
      InputMethod returnMode = KeyboardInputModes.currentModeOrDefault(imeState.keyboardMode, (InputMethod) this.languageMode.getValue());
      if (value1 != returnMode) {
         Trace.beginSection("IME.LanguageReturnModeChanged");
         Trace.endSection();
      }

      // Both states are written on every run, whether or not a marker was traced, and each helper
      // is called again here with the same inputs as in its check.
      primaryMode.setValue(KeyboardInputModes.rememberedModeFor(imeState.keyboardMode, (InputMethod) this.primaryMode.getValue()));
      languageMode.setValue(KeyboardInputModes.currentModeOrDefault(imeState.keyboardMode, (InputMethod) this.languageMode.getValue()));
      return Unit.INSTANCE;
   }
}
