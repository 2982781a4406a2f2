/*
 * Login action that refreshes and notifies only when the view model's toggleLogin reports true.
 * kind is stored, but both branches run the same steps, so it does not change behavior.
 */
package feature.mine.ui;

import app.ui3.MainThreadHelper;
import com.valmetia.newime.feature.mine.MinePageViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ConditionalAction implements Function0 {
    public final int kind;
    public final MinePageViewModel viewModel;
    /**
     * Helper whose dispatchRefresh is the first follow-up after a successful toggle.
     */
    public final MainThreadHelper helper;
    public final Function0 callback;

    public ConditionalAction(MinePageViewModel minePageViewModel, MainThreadHelper mainThreadHelper, Function0 function0, int kind) {
        this.kind = kind;
        this.viewModel = minePageViewModel;
        this.helper = mainThreadHelper;
        this.callback = function0;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MinePageViewModel minePageViewModel = this.viewModel;
                MainThreadHelper mainThreadHelper = this.helper;
                Function0 function0 = this.callback;
                // toggleLogin is called on every invoke. On false, neither dispatchRefresh nor the
                // callback runs. On true, the refresh is dispatched first and the callback runs
                // after it.
                if (minePageViewModel.toggleLogin()) {
                    mainThreadHelper.dispatchRefresh();
                    function0.invoke();
                }
                return Unit.INSTANCE;
            default:
                MinePageViewModel minePageViewModel2 = this.viewModel;
                MainThreadHelper mainThreadHelper2 = this.helper;
                Function0 function02 = this.callback;
                if (minePageViewModel2.toggleLogin()) {
                    mainThreadHelper2.dispatchRefresh();
                    function02.invoke();
                }
                return Unit.INSTANCE;
        }
    }
}
