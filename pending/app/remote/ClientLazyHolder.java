/*
 * Holds a single static config value, created once when the class initialises, from a
 * ConfigLambda(28).
 */
package app.remote;

import app.ui3.ConfigLambda;

public abstract class ClientLazyHolder {
    public static final V3.s config = app.ime.util2.L.a(new ConfigLambda(28));
}
