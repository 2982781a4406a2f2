/*
 * Binding-level component that holds its parent ComponentRegistry and one provider, EngineFactory
 * wrapped by ProviderLazy.memoize, so every InputEngine request from this component goes through
 * that wrapper.
 */
package app.ui3;

import component.BindingComponent;
import component.BindingEntryPoint;
import di.ViewModelInjector;
import inject.InstanceProvider;
import inject.ProviderLazy;

public final class ComponentBinding implements BindingComponent, BindingEntryPoint, ViewModelInjector {
    public final ComponentRegistry component;
    public final InstanceProvider factory;
    public final ComponentBinding self;

    public ComponentBinding(ComponentRegistry component) {
        this.self = this;
        this.component = component;
        this.factory = ProviderLazy.memoize(new EngineFactory());
    }
}
