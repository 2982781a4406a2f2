/*
 * Declares no members; it only combines its two interfaces under one supertype.
 */
package app.ui3;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;

public abstract class HiltViewModelFactoryBase implements HiltViewModelFactory.b, Z2.a_2 {
}
