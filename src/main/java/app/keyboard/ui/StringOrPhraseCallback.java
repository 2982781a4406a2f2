/*
 * Callback that sends a string to onEdit in one of two forms, chosen by kind: the bare string, or
 * a CommitTextEvent tagged with KeyType.PHRASE.
 */
package app.keyboard.ui;

import app.dispatch.CommitTextEvent;
import app.dispatch.KeyType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class StringOrPhraseCallback implements Function0 {
    /**
     * 0 passes the string itself. Any other value wraps it in a CommitTextEvent.
     */
    private final int kind;
    public final /* synthetic */ String $value;

    public final /* synthetic */ Function1 $onEdit;

    public StringOrPhraseCallback(int kind, String value, Function1 onEdit) {
        this.kind = kind;
        this.$onEdit = onEdit;
        this.$value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
        case 0: {
            this.$onEdit.invoke(this.$value);
            return Unit.INSTANCE;
        }
        default: {
            KeyType phrase = KeyType.PHRASE;
            String str = this.$value;
            CommitTextEvent event = new CommitTextEvent(str, phrase);
            // onEdit receives different types depending on kind, so the function behind it must
            // accept both a String and a CommitTextEvent.
            this.$onEdit.invoke(event);
            return Unit.INSTANCE;
        }
        }
    }
}
