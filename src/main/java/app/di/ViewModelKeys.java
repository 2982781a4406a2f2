package app.di;

import java.util.Map;

/** The view-model class names the activity component can create, each mapped to true. */
public final class ViewModelKeys {
    public final Map<String, Boolean> keys;

    public ViewModelKeys(Map<String, Boolean> keys) {
        this.keys = keys;
    }
}
