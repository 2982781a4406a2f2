/*
 * Builds one component per activity on first use: the first generatedComponent call wraps the
 * application's component in a ViewModelModule, and later calls return that same object.
 */
package di;

import androidx.activity.ComponentActivity;

import app.ui3.RecomposeModifier0;
import app.ui3.ViewModelModule;
import dagger.hilt.internal.GeneratedComponentManager;

/** Creates an activity's component on the first request, from the application's component. */
public final class ActivityComponents implements GeneratedComponentManager<Object> {
    public final ComponentActivity activity;
    public final ActivityHolder activityHolder;
    /**
     * Volatile, so a thread that finds it non-null also sees a fully built component.
     */
    public volatile Object component;
    public final Object componentLock = new Object();

    public ActivityComponents(ComponentActivity activity) {
        this.activity = activity;
        this.activityHolder = new ActivityHolder(activity);
    }

    @Override
    public Object generatedComponent() {
        if (component == null) {
            synchronized (componentLock) {
                // Checked again under the lock, so two concurrent first calls build only one
                // component.
                if (component == null) {
                    // The application must implement GeneratedComponentManager and return a
                    // RecomposeModifier0, or the casts throw.
                    Object app = ((GeneratedComponentManager<?>) activity.getApplication()).generatedComponent();
                    component = new ViewModelModule((RecomposeModifier0) app);
                }
            }
        }
        return component;
    }
}
