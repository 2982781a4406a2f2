/*
 * Handles a click at a character offset in the captured AnnotatedString. It looks up the first
 * string annotation tagged "privacy-agreement" that covers the offset. If one exists, it reports
 * ButtonEmphasis.MEDIUM and then passes the annotation's item to $onPrivacySelected. Both
 * discriminator branches do the same work.
 */
package app.ui2;

import androidx.compose.ui.text.AnnotatedString;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.ime.util2.ListUtils;

public final class PrivacyAnnotationClickHandler implements Function1 {
    public final int discriminator$0;
    public final Function1<ButtonEmphasis, Unit> $onAnnotationClick;
    public final Function1 $onPrivacySelected;
    public final AnnotatedString $text;

    public PrivacyAnnotationClickHandler(AnnotatedString annotatedString, Function1 onAnnotationClick, Function1 onPrivacySelected, int i) {
        this.discriminator$0 = i;
        this.$text = annotatedString;
        this.$onAnnotationClick = onAnnotationClick;
        this.$onPrivacySelected = onPrivacySelected;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.discriminator$0;
        // The argument must be a non-null Integer. It serves as both the start and the end of the
        // annotation query, so only annotations that span that single offset match.
        int intValue = ((Integer) obj).intValue();
        switch (i) {
            case 0:
                // When no annotation matches, neither callback runs.
                AnnotatedString.Range range = (AnnotatedString.Range) ListUtils.firstOrNull(this.$text.getStringAnnotations("privacy-agreement", intValue, intValue));
                if (range != null) {
                    // Within a match, the emphasis callback runs before the selection callback.
                    this.$onAnnotationClick.invoke(ButtonEmphasis.MEDIUM);
                    this.$onPrivacySelected.invoke(range.getItem());
                }
                return Unit.INSTANCE;
            default:
                AnnotatedString.Range range2 = (AnnotatedString.Range) ListUtils.firstOrNull(this.$text.getStringAnnotations("privacy-agreement", intValue, intValue));
                if (range2 != null) {
                    this.$onAnnotationClick.invoke(ButtonEmphasis.MEDIUM);
                    this.$onPrivacySelected.invoke(range2.getItem());
                }
                return Unit.INSTANCE;
        }
    }
}
