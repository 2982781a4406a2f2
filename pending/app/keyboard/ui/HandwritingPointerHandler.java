/*
 * Starts the handwriting pointer-input loop. Each run marks a trace point, then hands all of the
 * captured stroke state to a new DragGestureLambda, and awaitEachGesture runs that lambda once per
 * gesture. The handler keeps no state of its own. The map, StrokeSession, holder and Compose
 * states are passed by reference, so changes made during one gesture are visible to the next and
 * to other code holding the same objects.
 */
package app.keyboard.ui;

import android.os.Trace;

import androidx.compose.foundation.gestures.ForEachGestureKt;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.input.pointer.PointerInputScope;

import app.dispatch.StrokeSession;

import java.util.LinkedHashMap;

public final class HandwritingPointerHandler implements PointerInputEventHandler {
    public final MutableIntState $strokeOrdinalByToken;
    public final State $cancelStateCallback;
    public final MutableLongState $strokeToken;
    public final State $invokeStateCallback;
    public final State $needsRemeasureObserver;
    public final State $removeStateCallback;
    public final StrokeSession $state;
    public final MutableState $strokeTokenCounter$delegate;
    public final MutableState $selectedItems$delegate;
    public final State $startCallbacks;
    /**
     * The same map instance reaches every gesture lambda, so strokes recorded by one gesture stay
     * visible to later ones.
     */
    public final LinkedHashMap $strokeMap;
    /**
     * Shared holder whose started field the stroke code reads and resets. It is passed on as-is.
     */
    public final StartedHolder $started;

    public HandwritingPointerHandler(LinkedHashMap strokeMap, StrokeSession state, State startCallbacks, State needsRemeasureObserver, State cancelCallbacks, State invokeManager, StartedHolder started, MutableIntState strokeOrdinalByToken, State removeStateCallback, MutableState selectedItems$delegate, MutableState strokeTokenCounter$delegate, MutableLongState strokeToken) {
        this.$strokeMap = strokeMap;
        this.$state = state;
        this.$startCallbacks = startCallbacks;
        this.$needsRemeasureObserver = needsRemeasureObserver;
        this.$cancelStateCallback = cancelCallbacks;
        this.$invokeStateCallback = invokeManager;
        this.$started = started;
        this.$strokeOrdinalByToken = strokeOrdinalByToken;
        this.$removeStateCallback = removeStateCallback;
        this.$selectedItems$delegate = selectedItems$delegate;
        this.$strokeTokenCounter$delegate = strokeTokenCounter$delegate;
        this.$strokeToken = strokeToken;
    }

    @Override
    public final Object invoke(PointerInputScope $this$pointerInput, l3.c_2 $completion) {
        // The section is begun and ended at once. It marks the moment the handler starts rather
        // than timing any work.
        Trace.beginSection("IME.HandwritingPointerStarted");
        Trace.endSection();
        MutableLongState mutableLongState = $strokeToken;
        LinkedHashMap linkedHashMap = $strokeMap;
        StrokeSession sS = $state;
        State startCallbacks = $startCallbacks;
        State needsRemeasureObserver = $needsRemeasureObserver;
        State cancelCallbacks = $cancelStateCallback;
        State invokeManager = $invokeStateCallback;
        StartedHolder started = $started;
        MutableIntState mutableIntState = $strokeOrdinalByToken;
        State removeStateCallback = $removeStateCallback;
        MutableState selectedItems = $selectedItems$delegate;
        MutableState strokeTokenCounter = $strokeTokenCounter$delegate;
        // Arguments follow this class's constructor order, plus a trailing null. Reordering either
        // constructor means updating this call.
        Object result = ForEachGestureKt.awaitEachGesture($this$pointerInput, new DragGestureLambda(linkedHashMap, sS, startCallbacks, needsRemeasureObserver, cancelCallbacks, invokeManager, started, mutableIntState, removeStateCallback, selectedItems, strokeTokenCounter, mutableLongState, null), $completion);
        // A suspension marker is passed up unchanged so the caller can resume later. Any other
        // result becomes the plain completion value.
        return result == m3.a_2.COROUTINE_SUSPENDED ? result : f3.z_2.a;
    }
}
