package di;

import androidx.lifecycle.viewmodel.CreationExtras;

/** The default view-model creation extras of the activity that currently owns the store. */
public final class ExtrasHolder {
    public CreationExtras extras;
    public boolean fromComponentActivity = true;
}
