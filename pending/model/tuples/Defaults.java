/*
 * Exposes SharedInstance.INSTANCE as the static constant defaultValue.
 */
package model.tuples;

import singletons.SharedInstance;

public abstract class Defaults {
    public static final SharedInstance defaultValue = SharedInstance.INSTANCE;
}
