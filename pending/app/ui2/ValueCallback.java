/*
 * Turns a zero-argument callback into a call of a one-argument callback with a fixed value chosen
 * by kind. Values include booleans, panel types, keyboard switches, committed text, a raw string
 * and singleton navigation, settings, voice and chat events. Several kinds send identical values,
 * so callers can choose any of them. The value returned from invoke is separate from the one sent
 * and is set per branch.
 */
package app.ui2;

import app.dispatch.Chat;
import app.dispatch.CommitTextEvent;
import app.dispatch.InputMethod;
import app.dispatch.KeyType;
import app.dispatch.Navigation;
import app.dispatch.OpenAppEvent;
import app.dispatch.PanelType;
import app.dispatch.Settings2;
import app.dispatch.SidebarKind;
import app.dispatch.SwitchKeyboard;
import app.dispatch.Voice2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ValueCallback implements Function0 {
    /**
     * Picks the branch in invoke; 0 to 28 have their own cases, and every other value falls to the
     * default, which sends Boolean.TRUE.
     */
    public final int kind;
    public final Function1 onResult;

    public ValueCallback(Function1 onResult, int kind) {
        this.kind = kind;
        this.onResult = onResult;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                // Sends FALSE to the callback but returns TRUE, so a caller that reads the result
                // sees true whatever value was reported.
                Boolean value = Boolean.FALSE;
                onResult.invoke(value);
                return Boolean.TRUE;
            }
            case 1: {
                // Both sends and returns TRUE, unlike kind 0, where the two differ.
                Boolean value = Boolean.TRUE;
                onResult.invoke(value);
                return value;
            }
            case 2: {
                Boolean value = Boolean.FALSE;
                onResult.invoke(value);
                // Same value sent as kind 0, but returns the shared result object instead of a
                // Boolean, for callers that ignore the return.
                return f3.z_2.a;
            }
            case 3: {
                // Kinds 3 to 6 each open a different panel by sending one PanelType constant:
                // Phrases, AiReply, Settings and Voice in turn.
                PanelType panel = PanelType.Phrases;
                onResult.invoke(panel);
                return f3.z_2.a;
            }
            case 4: {
                PanelType panel = PanelType.AiReply;
                onResult.invoke(panel);
                return f3.z_2.a;
            }
            case 5: {
                PanelType panel = PanelType.Settings;
                onResult.invoke(panel);
                return f3.z_2.a;
            }
            case 6: {
                PanelType panel = PanelType.Voice;
                onResult.invoke(panel);
                return f3.z_2.a;
            }
            case 7: {
                // Kinds 7 and 10 both request the Symbols method and kinds 8 and 14 the Number
                // method; each call allocates a new SwitchKeyboard with false as its second
                // argument.
                SwitchKeyboard keyboard = new SwitchKeyboard(InputMethod.Symbols, false);
                onResult.invoke(keyboard);
                return f3.z_2.a;
            }
            case 8: {
                SwitchKeyboard keyboard = new SwitchKeyboard(InputMethod.Number, false);
                onResult.invoke(keyboard);
                return f3.z_2.a;
            }
            case 9: {
                Settings2 settings = Settings2.INSTANCE;
                onResult.invoke(settings);
                return f3.z_2.a;
            }
            case 10: {
                SwitchKeyboard keyboard = new SwitchKeyboard(InputMethod.Symbols, false);
                onResult.invoke(keyboard);
                return f3.z_2.a;
            }
            case 11: {
                // Kinds 11 and 24 both commit "0" as a NUMBER key, and kind 12 commits "." the
                // same way.
                CommitTextEvent event = new CommitTextEvent("0", KeyType.NUMBER);
                onResult.invoke(event);
                return f3.z_2.a;
            }
            case 12: {
                CommitTextEvent event = new CommitTextEvent(".", KeyType.NUMBER);
                onResult.invoke(event);
                return f3.z_2.a;
            }
            case 13: {
                // A newline is committed with SYMBOL as its key type, not NUMBER.
                CommitTextEvent event = new CommitTextEvent("\n", KeyType.SYMBOL);
                onResult.invoke(event);
                return f3.z_2.a;
            }
            case 14: {
                SwitchKeyboard keyboard = new SwitchKeyboard(InputMethod.Number, false);
                onResult.invoke(keyboard);
                return f3.z_2.a;
            }
            case 15: {
                // Kinds 15, 16, 20, 21 and 26 all send the same Navigation singleton, so no
                // per-call object is created.
                Navigation navigation = Navigation.INSTANCE;
                onResult.invoke(navigation);
                return f3.z_2.a;
            }
            case 16: {
                Navigation navigation = Navigation.INSTANCE;
                onResult.invoke(navigation);
                return f3.z_2.a;
            }
            case 17: {
                // Kinds 17, 18, 22 and 23 each build a new OpenAppEvent for the sidebar settings
                // with null as its second argument.
                OpenAppEvent openApp = new OpenAppEvent(SidebarKind.SidebarSettings, null);
                onResult.invoke(openApp);
                return f3.z_2.a;
            }
            case 18: {
                OpenAppEvent openApp = new OpenAppEvent(SidebarKind.SidebarSettings, null);
                onResult.invoke(openApp);
                return f3.z_2.a;
            }
            case 19: {
                // Kinds 9 and 19 send the same Settings2 singleton.
                Settings2 settings = Settings2.INSTANCE;
                onResult.invoke(settings);
                return f3.z_2.a;
            }
            case 20: {
                Navigation navigation = Navigation.INSTANCE;
                onResult.invoke(navigation);
                return f3.z_2.a;
            }
            case 21: {
                Navigation navigation = Navigation.INSTANCE;
                onResult.invoke(navigation);
                return f3.z_2.a;
            }
            case 22: {
                OpenAppEvent openApp = new OpenAppEvent(SidebarKind.SidebarSettings, null);
                onResult.invoke(openApp);
                return f3.z_2.a;
            }
            case 23: {
                OpenAppEvent openApp = new OpenAppEvent(SidebarKind.SidebarSettings, null);
                onResult.invoke(openApp);
                return f3.z_2.a;
            }
            case 24: {
                CommitTextEvent event = new CommitTextEvent("0", KeyType.NUMBER);
                onResult.invoke(event);
                return f3.z_2.a;
            }
            case 25: {
                // Sends the bare string "0" rather than a CommitTextEvent, so the receiving
                // callback must accept a String for this kind.
                onResult.invoke("0");
                return f3.z_2.a;
            }
            case 26: {
                Navigation navigation = Navigation.INSTANCE;
                onResult.invoke(navigation);
                return f3.z_2.a;
            }
            case 27: {
                Voice2 voice = Voice2.INSTANCE;
                onResult.invoke(voice);
                return f3.z_2.a;
            }
            case 28: {
                Chat chat = Chat.INSTANCE;
                onResult.invoke(chat);
                return f3.z_2.a;
            }
            default: {
                // Reached by any kind above 28 or below 0; it sends TRUE but, unlike kind 1,
                // returns the shared result object.
                Boolean value = Boolean.TRUE;
                onResult.invoke(value);
                return f3.z_2.a;
            }
        }
    }
}
