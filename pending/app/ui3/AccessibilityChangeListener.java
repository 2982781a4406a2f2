/*
 * Adapts an ActionFunction to Android's accessibility state callback: every change, whether
 * accessibility turns on or off, runs the callback with no arguments, so the enabled flag is
 * dropped.
 */
package app.ui3;

import android.view.accessibility.AccessibilityManager;

public final class AccessibilityChangeListener implements AccessibilityManager.AccessibilityStateChangeListener {

    public final ActionFunction callback;

    public AccessibilityChangeListener(ActionFunction callback) {
        this.callback = callback;
    }

    @Override
    public final void onAccessibilityStateChanged(boolean enabled) {
        this.callback.invoke();
    }
}
