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
 * One query per index. 0–10 are handled explicitly, and any other index reports whether the
 * feature is available and enabled.
 */
public final class ImeQueryCallback implements Function0 {
    public final int index;
    public final ComposeImeService service;

    public ImeQueryCallback(ComposeImeService service, int i) {
        this.index = i;
        this.service = service;
    }

    @Override
    public final Object invoke() {
        CharSequence selection = "";
        ComposeImeService service = this.service;
        switch (this.index) {
            case 0:
                return service.timestampState.getLongValue();
            case 1:
                return service.inputViewActive;
            case 2:
                return service.getUiState().previewText;
            case 3:
                // Composing text is returned only while a composition is active. Otherwise the
                // result is the empty string.
                return service.getCompositionState().active ? service.getUiState().composingText : selection;
            case 4:
                return CommonUtils.queryService(service);
            case 5:
                service.requestRefresh(true);
                return Unit.INSTANCE;
            case 6:
                {
                    InputConnection currentInputConnection = service.getCurrentInputConnection();
                    Object result = EditorTextUnavailable.INSTANCE;
                    if (currentInputConnection != null) {
                        Object extracted;
                        try {
                            ExtractedTextRequest request = new ExtractedTextRequest();
                            request.token = 0;
                            request.flags = 0;
                            // This is only a hint to the editor. The returned length is checked
                            // again below.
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
                            extracted = CommonUtils.createFailure(e);
                        }
                        ExtractedSnapshot snapshot = (ExtractedSnapshot) (extracted instanceof Result.Failure ? null : extracted);
                        EditorTextBlank blank = EditorTextBlank.INSTANCE;
                        CharSequence text;
                        // Use the full extracted text only when it is complete and not too long
                        if (snapshot != null && snapshot.startOffset == 0 && snapshot.partialStartOffset == -1
                                && snapshot.partialEndOffset == -1 && (text = snapshot.text) != null
                                && text.length() < 100000) {
                            if (!D3.s.b0(text)) {
                                return new EditorTextContent(text.toString());
                            }
                        } else {
                            // Otherwise the field is rebuilt from text before the cursor, the
                            // selection and text after the cursor, each side capped at 100000
                            // characters.
                            Object parts;
                            try {
                                parts = new Triple(currentInputConnection.getTextBeforeCursor(100000, 0),
                                        currentInputConnection.getSelectedText(0),
                                        currentInputConnection.getTextAfterCursor(100000, 0));
                            } catch (Throwable e) {
                                parts = CommonUtils.createFailure(e);
                            }
                            Triple triple = (Triple) (!(parts instanceof Result.Failure) ? parts : null);
                            if (triple == null) {
                                return result;
                            }
                            CharSequence before = (CharSequence) triple.getFirst();
                            CharSequence selected = (CharSequence) triple.getSecond();
                            CharSequence after = (CharSequence) triple.getThird();
                            // A null side means the editor could not answer, so nothing is
                            // reported. A null selection counts as empty.
                            if (before == null || after == null) {
                                return result;
                            }
                            if (selected != null) {
                                selection = selected;
                            }
                            // Summed as a long so three sides near the cap cannot overflow int.
                            // For example, 99999 + 0 + 1 = 100000 is already rejected.
                            long total = (long) before.length() + selection.length() + after.length();
                            if (total >= 100000) {
                                return result;
                            }
                            // The total is below 100000 here, so the int cast keeps its value.
                            String full = new StringBuilder((int) total).append(before).append(selection).append(after).toString();
                            if (!D3.s.b0(full)) {
                                return new EditorTextContent(full.toString());
                            }
                        }
                        result = blank;
                    }
                    return result;
                }
            case 7:
                service.restoreComposition(service.getCompositionState().snapshot());
                return Unit.INSTANCE;
            case 8:
                return service.getEditorSettings().featureState.value;
            case 9:
                service.showMessage(com.ggdfwl.imezmsrf.R.string.ai_trial_status_unavailable);
                return Unit.INSTANCE;
            case 10:
                service.setPendingRequest(null);
                return Unit.INSTANCE;
            default:
                return service.isFeatureAvailable() && service.getEditorSettings().featureState.enabled;
        }
    }
}
