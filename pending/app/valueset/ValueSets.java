/*
 * Supplies a shared empty value set and turns any object into a SparseArray. A SparseArray is
 * returned as is, a ValueSet gives its own sparseArray(), and anything else, null included, gives
 * a new empty array.
 */
package app.valueset;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;

public abstract class ValueSets {
    public static final SparseValueSet DEFAULT = new SparseValueSet(new SparseArray(0), 0);

    public static SparseArray toSparseArray(Object data) {
        SparseArray result;
        if (data instanceof SparseArray) {
            result = (SparseArray) data;
        } else if (data instanceof ValueSet) {
            result = ((ValueSet) data).sparseArray();
        } else {
            result = new SparseArray();
        }

        return result;
    }
}
