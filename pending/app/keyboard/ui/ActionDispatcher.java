/*
 * Maps an integer kind, fixed at construction, to one constant action: invoke calls the stored
 * one-argument callback with a value chosen by the kind, which is an event singleton, a new
 * OpenAppEvent, a flag, an enum value or a string. Both fields are final, so repeated calls on one
 * instance always send the same value.
 */
package app.keyboard.ui;

import app.dispatch.Chat;
import app.dispatch.Dismiss;
import app.dispatch.Navigation;
import app.dispatch.OpenAppEvent;
import app.dispatch.SidebarKind;
import app.settings.backup.Gender;
import app.ui3.TriggerSource;

import com.valmetia.newime.core.utils.wechat.WeChatManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ActionDispatcher implements Function0 {
   public final int kind;
   public final Function1 callback;

   public ActionDispatcher(Function1 callback, int kind) {
      this.kind = kind;
      this.callback = callback;
   }

   // Each kind passes a fixed value to the callback.
   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0: {
            Dismiss dismiss = Dismiss.INSTANCE;
            this.callback.invoke(dismiss);
            return Unit.INSTANCE;
         }
         case 1: {
            Boolean value = Boolean.TRUE;
            this.callback.invoke(value);
            return Unit.INSTANCE;
         }
         case 2: {
            Chat chat = Chat.INSTANCE;
            this.callback.invoke(chat);
            return Unit.INSTANCE;
         }
         // Kinds 2, 3, 5 and 6 all send the identical Chat singleton.
         case 3: {
            Chat chat = Chat.INSTANCE;
            this.callback.invoke(chat);
            return Unit.INSTANCE;
         }
         case 4: {
            // A new OpenAppEvent with SidebarKind.Login and a null second argument is built on
            // every call, unlike the shared singletons sent by other kinds.
            OpenAppEvent event = new OpenAppEvent(SidebarKind.Login, null);
            this.callback.invoke(event);
            return Unit.INSTANCE;
         }
         case 5: {
            Chat chat = Chat.INSTANCE;
            this.callback.invoke(chat);
            return Unit.INSTANCE;
         }
         case 6: {
            Chat chat = Chat.INSTANCE;
            this.callback.invoke(chat);
            return Unit.INSTANCE;
         }
         case 7: {
            Navigation navigation = Navigation.INSTANCE;
            this.callback.invoke(navigation);
            return Unit.INSTANCE;
         }
         case 8: {
            Gender gender = Gender.UNKNOWN;
            this.callback.invoke(gender);
            return Unit.INSTANCE;
         }
         case 9:
            this.callback.invoke("member");
            return Unit.INSTANCE;
         case 10:
            this.callback.invoke("message");
            return Unit.INSTANCE;
         case 11:
            this.callback.invoke("login");
            return Unit.INSTANCE;
         // Kinds 11 and 12 send the same string.
         case 12:
            this.callback.invoke("login");
            return Unit.INSTANCE;
         case 13:
            // Kind 13 never invokes the callback: it hands the callback itself to
            // unregisterListener and returns that call's result instead of Unit.
            return WeChatManager.unregisterListener(this.callback);
         case 14: {
            TriggerSource trigger = TriggerSource.PASSIVE;
            this.callback.invoke(trigger);
            return Unit.INSTANCE;
         }
         // Any kind outside 0 to 14, such as 15 or -1, lands here and sends EXPLICIT, while 14
         // sends PASSIVE.
         default: {
            TriggerSource trigger = TriggerSource.EXPLICIT;
            this.callback.invoke(trigger);
            return Unit.INSTANCE;
         }
      }
   }
}
