/*
 * Filters an IME clipboard payload down to text it may return. The payload must hold one non-blank
 * item of at most 4096 characters, every MIME type must be plain text or HTML, and it must carry
 * no URI, no intent and no sensitive mark. Anything else yields null.
 */
package app.ui3;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.text.StringsKt;

public abstract class ClipTextExtractor {
    public static final Set textMimeTypes = kotlin.collections.SetsKt.setOf(new String[]{"text/plain", "text/html"});
    /**
     * Matches a whole string of 4 to 8 ASCII digits. Text that matches once trimmed is rejected.
     */
    public static final kotlin.text.Regex digitCodePattern = new kotlin.text.Regex("[0-9]{4,8}");

    public static final String extractText(ImeClipboardPayload imeClipboardPayload) {
        String str = imeClipboardPayload.text;
        if (str != null) {
            if (imeClipboardPayload.itemCount == 1) {
                LinkedHashSet linkedHashSet = imeClipboardPayload.mimeTypes;
                if (!linkedHashSet.isEmpty()) {
                    // A single MIME type outside textMimeTypes rejects the whole payload. An empty
                    // MIME set never reaches this loop and also yields null.
                    if (!linkedHashSet.isEmpty()) {
                        Iterator it = linkedHashSet.iterator();
                        while (it.hasNext()) {
                            String mimeType = (String) it.next();

                            if (!textMimeTypes.contains(mimeType)) {
                                return null;
                            }
                        }
                    }
                    if (!imeClipboardPayload.hasUri && !imeClipboardPayload.hasIntent && !imeClipboardPayload.isSensitive && str.length() <= 4096 && !StringsKt.isBlank(str)) {
                        String obj = StringsKt.trim(str).toString();

                        // The trimmed copy is used only for the digit test, and the untrimmed text
                        // is what gets returned. So " 123456 " is rejected, while " ab12 " comes
                        // back with its spaces.
                        if (!digitCodePattern.matches(obj)) {
                            return str;
                        }
                    }
                }
            }
        }
        return null;
    }
}
