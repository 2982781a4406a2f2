/*
 * Holds the SavedStateHandle for one view-model scope and seven ViewModelSupplier instances, one
 * per screen. Each supplier is bound to the shared ComponentRegistry, to this holder and to its
 * own fixed index.
 */
package app.ui3;

import androidx.lifecycle.SavedStateHandle;

public final class ViewModelHolder extends HiltViewModelFactoryBase {

    /**
     * Read by the mine-page supplier, index 2, when it builds MinePageViewModel.
     */
    public final SavedStateHandle savedState;

    public final ViewModelSupplier homeProvider;

    public final ViewModelSupplier memberProvider;

    public final ViewModelSupplier minePageProvider;

    public final ViewModelSupplier mineProvider;

    public final ViewModelSupplier personalProfileProvider;

    public final ViewModelSupplier settingsProvider;

    public final ViewModelSupplier tutorialProvider;

    public ViewModelHolder(ComponentRegistry componentRegistry, ActivityModule activityRetainedCImpl, SavedStateHandle savedStateHandle) {
        this.savedState = savedStateHandle;
        // These indexes must match the switch in ViewModelSupplier.get(). Swapping two of them
        // here changes which view model a field returns.
        this.homeProvider = new ViewModelSupplier(componentRegistry, this, 0);
        this.memberProvider = new ViewModelSupplier(componentRegistry, this, 1);
        this.minePageProvider = new ViewModelSupplier(componentRegistry, this, 2);
        this.mineProvider = new ViewModelSupplier(componentRegistry, this, 3);
        this.personalProfileProvider = new ViewModelSupplier(componentRegistry, this, 4);
        this.settingsProvider = new ViewModelSupplier(componentRegistry, this, 5);
        this.tutorialProvider = new ViewModelSupplier(componentRegistry, this, 6);
    }
}
