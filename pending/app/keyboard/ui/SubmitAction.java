/*
 * Click action that submits a member plan. It either stores a built request in the panel state or,
 * in session mode, builds a session payload stamped with the current time and hands it to
 * onSession. Shared MutableState values stop repeats: a non-null panel blocks further requests,
 * and the submitted flag, which is set only after a session payload is sent, blocks further sends.
 */
package app.keyboard.ui;

import androidx.compose.runtime.MutableState;
import androidx.lifecycle.Lifecycle;

import app.config2.Document;
import app.config2.MemberPlan;
import app.dispatch.SessionPayload;
import app.ime.util2.ImeUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SubmitAction implements Function0 {
    public final boolean ready;
    public final Lifecycle lifecycle;
    public final KeyboardMemberState memberState;
    public final MemberPlan memberPlan;
    public final Document firstDocument;
    public final Document secondDocument;
    public final MutableState submitted;
    public final MutableState panelState;
    public final MutableState sessionMode;
    public final Function1 onSession;

    public SubmitAction(boolean ready, Lifecycle lifecycle, KeyboardMemberState memberState, MemberPlan memberPlan, Document firstDocument, Document secondDocument, MutableState submitted, MutableState panelState, MutableState sessionMode, Function1 onSession) {
        this.ready = ready;
        this.lifecycle = lifecycle;
        this.memberState = memberState;
        this.memberPlan = memberPlan;
        this.firstDocument = firstDocument;
        this.secondDocument = secondDocument;
        this.submitted = submitted;
        this.panelState = panelState;
        this.sessionMode = sessionMode;
        this.onSession = onSession;
    }

    @Override
    public final Object invoke() {
        if (this.ready) {
            MutableState mutableState = this.submitted;
            // Requires ready, no earlier session submission and a lifecycle of at least STARTED;
            // otherwise the call does nothing.
            if (!((Boolean) mutableState.getValue()).booleanValue() && this.lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                MutableState panel = this.panelState;
                // A panel that is already stored means a request was built, so nothing more is
                // built.
                if (((KeyboardWeeklyPanel) panel.getValue()) == null) {
                    boolean isSessionMode = ((Boolean) this.sessionMode.getValue()).booleanValue();
                    Document document2 = this.secondDocument;
                    MemberPlan memberPlan = this.memberPlan;
                    Document document3 = this.firstDocument;
                    KeyboardMemberState keyboardMemberState = this.memberState;
                    if (!isSessionMode) {
                        // A missing document or a null version becomes an empty string, so both
                        // builders always get non-null version strings.
                        String firstVersion = document3 != null ? document3.version : null;
                        if (firstVersion == null) {
                            firstVersion = "";
                        }
                        String secondVersion = document2 != null ? document2.version : null;
                        // The request goes straight into panelState, which makes the null check
                        // above fail on later clicks; submitted is not touched here.
                        panel.setValue(ImeUtils.buildRequest(keyboardMemberState, memberPlan, firstVersion, secondVersion != null ? secondVersion : ""));
                    } else {
                        String str = document3 != null ? document3.version : null;
                        if (str == null) {
                            str = "";
                        }
                        String str2 = document2 != null ? document2.version : null;
                        String str3 = str2 != null ? str2 : "";
                        long currentTimeMillis = System.currentTimeMillis();
                        SessionPayload sessionPayload = ImeUtils.buildSessionPayload(keyboardMemberState, memberPlan, str, str3, currentTimeMillis);
                        // A null payload leaves submitted false, so a later click can try again.
                        if (sessionPayload != null) {
                            // submitted is set before onSession runs, so a click that arrives
                            // again during the callback is already blocked.
                            mutableState.setValue(Boolean.TRUE);
                            this.onSession.invoke(sessionPayload);
                        }
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }
}
