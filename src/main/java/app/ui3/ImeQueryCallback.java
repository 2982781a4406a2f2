/*
 * Answers queries from the keyboard service, chosen by the index fixed at construction; any other
 * index throws IllegalArgumentException. The editor-text query reads through the service's current
 * InputConnection in two ways: first a one-shot extracted-text snapshot, then the text before the
 * cursor, the selection and the text after it, joined. Failures, missing pieces and text that is
 * too long all give EditorTextUnavailable.
 */
package app.ui3;

import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.valmetia.newime.app.ComposeImeService;

import kotlin.Result;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One query per index: 1 whether the input view is active, 6 the editor's whole text for read-aloud
 * (its content, blank, or unavailable).
 */
public final class ImeQueryCallback implements Function0 {
    public final int index;
    public final ComposeImeService service;

    public ImeQueryCallback(ComposeImeService service, int index) {
        this.index = index;
        this.service = service;
    }

    @Override
    public final Object invoke() {
        // Stands in for a null selection, so the length sum and the StringBuilder never receive
        // null.
        CharSequence selection = "";
        ComposeImeService service = this.service;
        switch (this.index) {
            case 1:
                return service.isInputActive();
            case 6:
                {
                    InputConnection currentInputConnection = service.getCurrentInputConnection();
                    // Stays Unavailable when there is no input connection. It becomes Blank only
                    // when text was read but is all whitespace.
                    Object result = EditorTextUnavailable.INSTANCE;
                    if (currentInputConnection != null) {
                        Object extracted;
                        try {
                            ExtractedTextRequest request = new ExtractedTextRequest();
                            request.token = 0;
                            request.flags = 0;
                            // The hint is one above the 100000 limit tested below. A returned text
                            // of 100000 or more characters fails that test and moves the query to
                            // the cursor-based path.
                            request.hintMaxChars = 100001;
                            request.hintMaxLines = 0;
                            ExtractedText extractedText = currentInputConnection.getExtractedText(request, 0);
                            if (extractedText == null) {
                                extracted = null;
                            } else {
                                extracted = new ExtractedSnapshot(extractedText.text, extractedText.startOffset,
                                        extractedText.partialStartOffset, extractedText.partialEndOffset);
                            }
                        } catch (Throwable e) {
                            // A throw is turned into a Result.Failure, and the next line treats
                            // that the same as a null snapshot.
                            extracted = kotlin.ResultKt.createFailure(e);
                        }
                        ExtractedSnapshot snapshot = (ExtractedSnapshot) (extracted instanceof Result.Failure ? null : extracted);
                        EditorTextBlank blank = EditorTextBlank.INSTANCE;
                        CharSequence text;
                        // Use the full extracted text only when it is complete and not too long
                        if (snapshot != null && snapshot.startOffset == 0 && snapshot.partialStartOffset == -1
                                && snapshot.partialEndOffset == -1 && (text = snapshot.text) != null
                                && text.length() < 100000) {
                            // A complete but whitespace-only snapshot does not try the cursor
                            // path; it falls through to the Blank result.
                            if (!kotlin.text.StringsKt.isBlank(text)) {
                                return new EditorTextContent(text.toString());
                            }
                        } else {
                            Object parts;
                            try {
                                // Each side is capped at 100000 characters. A side that reaches
                                // the cap already fails the total check, so a silently cut-off
                                // text is never returned.
                                parts = new Triple(currentInputConnection.getTextBeforeCursor(100000, 0),
                                        currentInputConnection.getSelectedText(0),
                                        currentInputConnection.getTextAfterCursor(100000, 0));
                            } catch (Throwable e) {
                                parts = kotlin.ResultKt.createFailure(e);
                            }
                            Triple triple = (Triple) (!(parts instanceof Result.Failure) ? parts : null);
                            if (triple == null) {
                                return result;
                            }
                            CharSequence before = (CharSequence) triple.getFirst();
                            CharSequence selected = (CharSequence) triple.getSecond();
                            CharSequence after = (CharSequence) triple.getThird();
                            // A missing side means the editor could not answer, so the result is
                            // Unavailable. A missing selection only means nothing is selected.
                            if (before == null || after == null) {
                                return result;
                            }
                            if (selected != null) {
                                selection = selected;
                            }
                            // The lengths are summed as a long so they cannot overflow. Example:
                            // 60000 before, 0 selected and 40000 after gives 100000 and is
                            // rejected, while 59999 before would pass.
                            long total = (long) before.length() + selection.length() + after.length();
                            if (total >= 100000) {
                                return result;
                            }
                            // The total is below 100000 here, so the int cast is exact and the
                            // builder never has to grow.
                            String full = new StringBuilder((int) total).append(before).append(selection).append(after).toString();
                            if (!kotlin.text.StringsKt.isBlank(full)) {
                                return new EditorTextContent(full.toString());
                            }
                        }
                        result = blank;
                    }
                    return result;
                }
            default:
                // Queries 0, 2-5, 7-10 and the feature check are split out to pending/app/ui3/ImeQueryCallbackQueries.java.
                throw new IllegalArgumentException("query " + this.index);
        }
    }
}
