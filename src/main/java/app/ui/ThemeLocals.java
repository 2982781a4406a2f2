package app.ui;

import androidx.compose.runtime.ProvidableCompositionLocal;

import app.ime.util.ImeMathKt;

public abstract class ThemeLocals {

    /**
     * The theme local of ValmetiaNewTheme (ImeMath.kt): reading it with no provider throws. A changed
     * value recomposes the whole provided subtree.
     */
    public static final ProvidableCompositionLocal LocalTheme = ImeMathKt.getLocalAppTheme();
}
