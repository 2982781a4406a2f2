/*
 * Provider that returns a new InputEngine on each get call.
 */
package app.ui3;

import engine.InputEngine;
import inject.InstanceProvider;

public final class EngineFactory implements InstanceProvider {
    @Override
    public final Object get() {
        return new InputEngine();
    }
}
