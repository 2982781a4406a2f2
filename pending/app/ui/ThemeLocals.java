package app.ui;

import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;

public abstract class ThemeLocals {

    /**
     * Static local: reading it with no provider throws through DefaultsSupplier(0). A changed
     * value recomposes the whole provided subtree.
     */
    public static final ProvidableCompositionLocal LocalTheme = CompositionLocalKt.staticCompositionLocalOf(new DefaultsSupplier(0));
}
