/*
 * Collects flow values into an AccessibilityReadingService, and kind chooses which flow it serves.
 * Kind 0 stores the package rules. Kind 1 stores the capable flag. Kind 2 stops point reading on
 * every set it receives. Any other kind reads three Booleans to switch the screen receiver. Kinds
 * 1, 2 and the default then call refreshReadingState(null). Each emit returns Unit without
 * suspending.
 */
package app.ui3;

import com.valmetia.newime.app.AccessibilityReadingService;

import app.config2.PointReadingAppRulesConfig;

import feature.mine.ui.ActionReference;

import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class ServiceStateCollector2 implements FlowCollector {
    public final int kind;
    public final AccessibilityReadingService service;
    public ServiceStateCollector2(AccessibilityReadingService accessibilityReadingService, int i) {
        this.kind = i;

        this.service = accessibilityReadingService;

    }

    public final Object emit(Object obj, Continuation continuation) {
        AccessibilityReadingService accessibilityReadingService = service;
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0:
                accessibilityReadingService.packageRules = (PointReadingAppRulesConfig) obj;
                break;
            case 1:
                accessibilityReadingService.capable = (Boolean) obj;
                accessibilityReadingService.refreshReadingState(null);
                break;
            case 2:
                Set set = (Set) obj;
                accessibilityReadingService.stopPointReading();
                accessibilityReadingService.refreshReadingState(null);
                break;
            default:
                f3.p_2 readingChannel = (f3.p_2) obj;
                Boolean bool = (Boolean) readingChannel.a;
                Boolean bool2 = (Boolean) readingChannel.b;
                Boolean bool3 = (Boolean) readingChannel.c;
                // z stays true only when the emitted value's a, b and c are all true. For example,
                // a=true, b=true, c=false gives false, so the screen receiver is disabled.
                boolean z = true;
                if (!bool.booleanValue() || !bool2.booleanValue()) {
                    z = false;
                }
                if (!z || !bool3.booleanValue()) {
                    z = false;
                }
                accessibilityReadingService.setScreenReceiverEnabled(z);
                accessibilityReadingService.refreshReadingState(null);
                // When a or b is false, whatever c holds, the reading state is reset with true and
                // disableSelf is invoked through an ActionReference. A false c on its own only
                // disables the receiver and keeps the service running.
                if (!bool.booleanValue() || !bool2.booleanValue()) {
                    accessibilityReadingService.resetReadingState(true);
                    new ActionReference(0, accessibilityReadingService, AccessibilityReadingService.class, "disableSelf", "disableSelf()V", 0, 22).invoke();
                    break;
                }
        }
        return unit;
    }
}
