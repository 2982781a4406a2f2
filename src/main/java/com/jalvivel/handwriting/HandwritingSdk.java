/*
 * Builds the library's handwriting recognizer from an Android context by passing the application
 * context, or the given context when that is null, to the bundled offline recognizer, which
 * verifies installed payloads first.
 */
package com.jalvivel.handwriting;

import android.content.Context;

import com.jalvivel.contracts.HandwritingRecognizer;
import com.jalvivel.handwriting.runtime.internal.GoogleOfflineHandwritingRecognizer;

import java.util.Objects;

public final class HandwritingSdk {
  public static final String VERSION = "2.5.0";

  private HandwritingSdk() {}

  /** Creates a verified offline Chinese handwriting recognizer from the installed assets. */
  public static HandwritingRecognizer create(Context context) {
    Objects.requireNonNull(context, "context");
    // The application context outlives any activity and is the one the recognizer keeps; some
    // contexts return null here, hence the fallback.
    Context applicationContext = context.getApplicationContext();
    return GoogleOfflineHandwritingRecognizer.create(
        applicationContext != null ? applicationContext : context);
  }
}
