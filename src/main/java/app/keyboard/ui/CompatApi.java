/*
 * Static one-line bridges to Android framework APIs for hour cycles, line-break settings,
 * boring-text layout, accessibility listeners, editor bounds and back handling. Each method only
 * creates, casts or forwards to one framework call and keeps no state.
 */
package app.keyboard.ui;

import android.graphics.text.LineBreakConfig;
import android.icu.text.DateFormat;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorBoundsInfo;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class CompatApi {
   public static int hourCycle() {
      // Returns the enum position of HOUR_CYCLE_11, not a locale-derived value.
      return DateFormat.HourCycle.HOUR_CYCLE_11.ordinal();
   }

   public static LineBreakConfig.Builder newLineBreakConfigBuilder() {
      return new LineBreakConfig.Builder();
   }

   public static BoringLayout.Metrics isBoringMetrics(CharSequence text, TextPaint paint, TextDirectionHeuristic dir) {
      // Passes true for fallback line spacing and no metrics to reuse, so a fresh Metrics comes
      // back when the text is boring and null otherwise.
      return BoringLayout.isBoring(text, paint, dir, true, null);
   }

   public static BoringLayout newBoringLayout(
         CharSequence text,
         TextPaint paint,
         int outerWidth,
         Layout.Alignment align,
         float spacingMult,
         float spacingAdd,
         BoringLayout.Metrics metrics,
         boolean includePad,
         boolean fallbackLineSpacing,
         TextUtils.TruncateAt ellipsize,
         int ellipsizedWidth
   ) {
      // The constructor takes fallbackLineSpacing last, after ellipsize and ellipsizedWidth, so
      // the argument order differs from this method's parameter list.
      return new BoringLayout(
            text,
            paint,
            outerWidth,
            align,
            spacingMult,
            spacingAdd,
            metrics,
            includePad,
            ellipsize,
            ellipsizedWidth,
            fallbackLineSpacing
      );
   }

   public static AccessibilityManager.AccessibilityServicesStateChangeListener asAccessibilityListener(Object listener) {
      // A plain cast: an object of any other type throws ClassCastException, and null passes
      // through as null.
      return (AccessibilityManager.AccessibilityServicesStateChangeListener) listener;
   }

   public static EditorBoundsInfo.Builder newEditorBoundsInfoBuilder() {
      return new EditorBoundsInfo.Builder();
   }

   public static OnBackInvokedCallback asBackCallback(Object callback) {
      return (OnBackInvokedCallback) callback;
   }

   public static void setLineBreakConfig(StaticLayout.Builder builder, LineBreakConfig lineBreakConfig) {
      builder.setLineBreakConfig(lineBreakConfig);
   }

   public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
      // Higher priorities are asked first, so 1000000 puts this callback ahead of those registered
      // at the default priority 0.
      dispatcher.registerOnBackInvokedCallback(1000000, callback);
   }
}
