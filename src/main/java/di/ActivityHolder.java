package di;

import android.content.Context;

import androidx.activity.ComponentActivity;

/** The activity whose view-model store keeps the retained injection state, and its context. */
public final class ActivityHolder {
    public final ComponentActivity activity;
    public final Context context;

    public ActivityHolder(ComponentActivity activity) {
        this.activity = activity;
        this.context = activity;
    }
}
