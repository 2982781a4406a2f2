/*
 * Maps host function ids to new adapter objects: 10000 gives a fresh AdSdkInitializer with
 * initialized false, and 20001 to 20007 each give a new GdtAdLoader whose kind is the id minus
 * 20001, so 20004 gives kind 3. Any other id returns null, and get also returns null.
 */
package app.adapter;

import android.util.SparseArray;

import app.bridge.AdSessionHolder;

public final class AdapterFactory extends AdSessionHolder {
    @Override
    public final Object applyFunction(int funcId, SparseArray data, Class returnType) {
        Object result = null;

        if (funcId == 10000) {
            AdSdkInitializer initializer = new AdSdkInitializer();
            initializer.initialized = false;
            result = initializer;
        }

        if (funcId == 20001) {
            result = new GdtAdLoader(0);
        }

        if (funcId == 20002) {
            result = new GdtAdLoader(1);
        }

        if (funcId == 20003) {
            result = new GdtAdLoader(2);
        }

        if (funcId == 20004) {
            result = new GdtAdLoader(3);
        }

        if (funcId == 20005) {
            result = new GdtAdLoader(4);
        }

        if (funcId == 20006) {
            result = new GdtAdLoader(5);
        }

        if (funcId == 20007) {
            result = new GdtAdLoader(6);
        }

        return result;
    }

    @Override
    public final SparseArray get() {
        return null;
    }
}
