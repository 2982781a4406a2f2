package app.ui3;

import androidx.compose.runtime.Composer;

import com.valmetia.newime.app.PhotoReadActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The photo reading page's composable lambda that PhotoReadScreenContent (kind 1) shows under its announcement
 * handler: the page with the activity's state and actions (PhotoReadScreenContent(activity) of PhotoReadContent.kt).
 */
public final class PhotoReadContent implements Function2<Object, Object, Object> {
    public final PhotoReadActivity activity;
    public final int kind;

    public PhotoReadContent(PhotoReadActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int changed = ((Integer) obj2).intValue();
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            PhotoReadContentKt.PhotoReadScreenContent(this.activity, composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
