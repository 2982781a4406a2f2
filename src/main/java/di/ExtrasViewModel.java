package di;

import androidx.lifecycle.ViewModel;

/** Keeps the extras holder across configuration changes. */
public final class ExtrasViewModel extends ViewModel {
    public final ExtrasHolder holder = new ExtrasHolder();
}
