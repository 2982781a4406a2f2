package di;

import android.app.Service;

import dagger.hilt.internal.GeneratedComponentManager;

/** A service's component: the application's component, whose providers hold the app's single instances. */
public final class ComponentManager implements GeneratedComponentManager<Object> {
    public final Service service;

    public ComponentManager(Service service) {
        this.service = service;
    }

    @Override
    public Object generatedComponent() {
        return ((GeneratedComponentManager<?>) service.getApplication()).generatedComponent();
    }
}
