/*
 * Adapter-level component that only holds the ComponentRegistry it was built from and adds no
 * state or methods of its own.
 */
package app.ui3;

import di.ViewModelInjector;
import lifecycle.AdapterComponent;

public final class ComponentAdapter implements AdapterComponent, AdapterEntryPoint, ViewModelInjector {
    public final ComponentRegistry component;

    public ComponentAdapter(ComponentRegistry component) {
        this.component = component;
    }
}
