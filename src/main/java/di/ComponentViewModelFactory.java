/*
 * A factory that ignores the requested class and the stored context and always returns a new
 * ExtrasViewModel, cast unchecked to the caller's type.
 */
package di;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/** Creates the retained ExtrasViewModel of an activity. */
public final class ComponentViewModelFactory implements ViewModelProvider.Factory {
    public final Context context;

    public ComponentViewModelFactory(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new ExtrasViewModel();
    }
}
