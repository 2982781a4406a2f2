package speech;

import kotlin.Lazy;

import app.ui.DefaultsSupplier;
import app.ui3.UrlUtils;

public abstract class SharedStateHolder {
    /**
     * Built on first access, not when the class loads.
     */
    public static final Lazy sharedFlow = UrlUtils.lazy(new DefaultsSupplier(15));
}
