/*
 * Root dependency component that builds all of its providers in its constructor from a
 * ContextModule. Twenty-five providers come from ProviderFactory.create with this registry and an
 * integer id. Four more wrap ServiceFactory objects in ProviderLazy.memoize. Every provider is
 * given this registry as its first argument.
 */
package app.ui3;

import component.RegistryComponent;
import component.RegistryEntryPoint;
import di.ViewModelInjector;
import inject.InstanceProvider;
import inject.ProviderLazy;
import modules.ContextModule;
import providers.ProviderFactory;

public final class ComponentRegistry implements Marker, RegistryComponent, RegistryEntryPoint, ViewModelInjector {
    public final ContextModule config;
    public final InstanceProvider provider1;
    public final InstanceProvider provider2;
    public final InstanceProvider provider3;
    public final InstanceProvider provider4;
    public final InstanceProvider provider5;
    public final InstanceProvider provider6;
    public final InstanceProvider provider7;
    public final InstanceProvider provider8;
    public final InstanceProvider provider9;
    public final InstanceProvider provider10;
    public final InstanceProvider provider11;
    public final InstanceProvider provider12;
    public final InstanceProvider provider13;
    public final InstanceProvider provider14;
    public final InstanceProvider provider15;
    public final InstanceProvider provider16;
    public final InstanceProvider provider17;
    public final InstanceProvider provider18;
    public final InstanceProvider provider19;
    public final InstanceProvider provider20;
    public final InstanceProvider provider21;
    public final InstanceProvider provider22;
    public final InstanceProvider provider23;
    public final InstanceProvider provider24;
    public final InstanceProvider provider25;
    public final InstanceProvider provider26;
    public final InstanceProvider provider27;
    public final InstanceProvider provider28;
    public final InstanceProvider provider29;
    public final ComponentRegistry self;

    /**
     * The ids passed in are 0 through 28, each used exactly once, but they do not follow field
     * order: provider1 gets id 1, provider2 gets id 0, and provider20 through provider25 get 21,
     * 23, 22, 24, 20 and 19. When tracing which provider a field holds, look up its id rather than
     * its field number.
     */
    public ComponentRegistry(ContextModule config) {
        // self and config are assigned before any provider is created, so the registry handed to
        // each factory already has both set.
        this.self = this;
        this.config = config;
        this.provider1 = ProviderFactory.create(this, 1);
        this.provider2 = ProviderFactory.create(this, 0);
        this.provider3 = ProviderFactory.create(this, 2);
        this.provider4 = ProviderFactory.create(this, 3);
        this.provider5 = ProviderFactory.create(this, 6);
        this.provider6 = ProviderFactory.create(this, 7);
        this.provider7 = ProviderFactory.create(this, 5);
        this.provider8 = ProviderFactory.create(this, 4);
        this.provider9 = ProviderFactory.create(this, 8);
        this.provider10 = ProviderFactory.create(this, 9);
        this.provider11 = ProviderFactory.create(this, 10);
        this.provider12 = ProviderFactory.create(this, 11);
        this.provider13 = ProviderFactory.create(this, 12);
        this.provider14 = ProviderFactory.create(this, 13);
        this.provider15 = ProviderFactory.create(this, 14);
        this.provider16 = ProviderFactory.create(this, 15);
        this.provider17 = ProviderFactory.create(this, 16);
        this.provider18 = ProviderFactory.create(this, 18);
        this.provider19 = ProviderFactory.create(this, 17);
        this.provider20 = ProviderFactory.create(this, 21);
        this.provider21 = ProviderFactory.create(this, 23);
        this.provider22 = ProviderFactory.create(this, 22);
        this.provider23 = ProviderFactory.create(this, 24);
        this.provider24 = ProviderFactory.create(this, 20);
        this.provider25 = ProviderFactory.create(this, 19);
        // Ids 25 to 28 go through ServiceFactory wrapped in ProviderLazy.memoize instead of
        // ProviderFactory.create, so moving an id between the two groups changes the path used to
        // build it.
        this.provider26 = ProviderLazy.memoize(new ServiceFactory(this, 25));
        this.provider27 = ProviderLazy.memoize(new ServiceFactory(this, 26));
        this.provider28 = ProviderLazy.memoize(new ServiceFactory(this, 27));
        this.provider29 = ProviderLazy.memoize(new ServiceFactory(this, 28));
    }
}
