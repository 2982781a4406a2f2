/*
 * Wraps one search for a target node as a no-argument function. The constructor captures the node,
 * text, index, flag, service and result handler, and invoke passes them to AdUtils.findTargetNode
 * together with whether the service's package rules match the text.
 */
package app.ui3;

import android.view.accessibility.AccessibilityNodeInfo;

import ads.support.AdUtils;
import com.valmetia.newime.app.AccessibilityReadingService;

import kotlin.jvm.functions.Function0;

public final class AccessibilityNodeTask implements Function0 {
    public final AccessibilityNodeInfo node;
    public final AccessibilityReadingService service;
    public final PointReadingEvent resultHandler;
    public final String text;
    public final int index;
    public final boolean retryFlag;

    public AccessibilityNodeTask(AccessibilityNodeInfo node, String text, int index, boolean retryFlag, AccessibilityReadingService accessibilityReadingService, PointReadingEvent pointReadingEvent) {
        this.node = node;
        this.text = text;
        this.index = index;
        this.retryFlag = retryFlag;
        this.service = accessibilityReadingService;
        this.resultHandler = pointReadingEvent;
    }

    @Override
    public final Object invoke() {
        // The package-rule check runs inside the try, so a RuntimeException from it or from the
        // search yields the NODE_UNAVAILABLE result instead of propagating.
        try {
            return AdUtils.findTargetNode(this.node, this.text, this.index, this.retryFlag, this.service.packageRules.matchesPackage(this.text), this.resultHandler);
        } catch (RuntimeException unused) {
            return new PointReadingClickResult(ErrorCode.NODE_UNAVAILABLE, null, 6);
        }
    }
}
