/*
 * Serves typed reads from an Android SparseArray keyed by int, as a ValueSet. Each getter looks up
 * the key and, when the entry is a Supplier that is not also a Function or ValueSet, calls its
 * get() first. It returns the result only when the runtime class matches, and otherwise the given
 * default. The kind field picks a switch branch in every method, but the branches run the same
 * steps. keys() rebuilds a key set and caches its size in keyCount, which size() and isEmpty()
 * read back after recounting.
 */
package app.valueset;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Wraps the passed SparseArray itself, not a copy, so changes made by the caller or through
 * sparseArray() show in later reads.
 */
public final class SparseValueSet implements ValueSet {
    public final int kind;         // variant selector; every branch behaves the same
    /**
     * Starts at -1 and is overwritten by each keys() call; size() always calls keys() first, so it
     * never returns the -1.
     */
    public int keyCount;           // negative means “not yet counted”
    /**
     * Holds either plain values or Supplier entries that the getters evaluate on each read.
     */
    public final SparseArray values;

    public SparseValueSet(SparseArray arr, int kindIdx) {
        this.kind      = kindIdx;
        this.keyCount  = -1;
        this.values    = arr;
    }

    /* ------------------------------------------------------------------ */
    /*  ValueSet API                                                      */
    /* ------------------------------------------------------------------ */

    @Override
    public boolean booleanValue(int key) {
        // Each one-argument getter delegates to its two-argument form with a fixed default: false
        // here, 0 for numbers, null for strings.
        switch (kind) {
            case 0:  return booleanValue(key, false);
            case 1:  return booleanValue(key, false);
            case 2:  return booleanValue(key, false);
            default: return booleanValue(key, false);
        }
    }

    @Override
    public float floatValue(int key) {
        switch (kind) {
            case 0:  return floatValue(key, 0f);
            case 1:  return floatValue(key, 0f);
            case 2:  return floatValue(key, 0f);
            default: return floatValue(key, 0f);
        }
    }

    @Override
    public int intValue(int key) {
        switch (kind) {
            case 0:  return intValue(key, 0);
            case 1:  return intValue(key, 0);
            case 2:  return intValue(key, 0);
            default: return intValue(key, 0);
        }
    }

    @Override
    public long longValue(int key) {
        switch (kind) {
            case 0:  return longValue(key, 0L);
            case 1:  return longValue(key, 0L);
            case 2:  return longValue(key, 0L);
            default: return longValue(key, 0L);
        }
    }

    @Override
    public String stringValue(int key) {
        switch (kind) {
            // A missing key, a non-String value or a Supplier result that is not a String all
            // yield null.
            case 0:  return stringValue(key, null);
            case 1:  return stringValue(key, null);
            case 2:  return stringValue(key, null);
            default: return stringValue(key, null);
        }
    }
    @Override
    public boolean booleanValue(int key, boolean defVal) {
        switch (kind) {
            case 0: {
                // SparseArray.get returns null for an absent key, and null fails every instanceof
                // below, so an absent key ends at defVal.
                Object v = values.get(key);
                // A Supplier is called on every read and its result is not stored back; a Supplier
                // that returns another Supplier is not unwrapped a second time.
                if (isFactory(v)) v = ((Supplier<?>) v).get();
                // Only a Boolean passes; a stored string such as "true" returns defVal.
                return v instanceof Boolean ? (Boolean) v : defVal;
            }
            case 1: {
                Object v = values.get(key);
                if (isProvider(v)) v = ((Supplier<?>) v).get();
                return v instanceof Boolean ? (Boolean) v : defVal;
            }
            case 2: {
                Object v = values.get(key);
                if (isLazySupplier(v)) v = ((Supplier<?>) v).get();
                return v instanceof Boolean ? (Boolean) v : defVal;
            }
            default: {
                Object v = values.get(key);
                if (isDeferredSupplier(v)) v = ((Supplier<?>) v).get();
                return v instanceof Boolean ? (Boolean) v : defVal;
            }
        }
    }

    @Override
    public float floatValue(int key, float defVal) {
        switch (kind) {
            case 0: {
                Object v = values.get(key);
                if (isFactory(v)) v = ((Supplier<?>) v).get();
                // Matching is by exact boxed type with no widening: a Double 1.5 stored under the
                // key gives defVal here.
                return v instanceof Float ? (Float) v : defVal;
            }
            case 1: {
                Object v = values.get(key);
                if (isProvider(v)) v = ((Supplier<?>) v).get();
                return v instanceof Float ? (Float) v : defVal;
            }
            case 2: {
                Object v = values.get(key);
                if (isLazySupplier(v)) v = ((Supplier<?>) v).get();
                return v instanceof Float ? (Float) v : defVal;
            }
            default: {
                Object v = values.get(key);
                if (isDeferredSupplier(v)) v = ((Supplier<?>) v).get();
                return v instanceof Float ? (Float) v : defVal;
            }
        }
    }

    @Override
    public int intValue(int key, int defVal) {
        switch (kind) {
            case 0: {
                Object v = values.get(key);
                if (isFactory(v)) v = ((Supplier<?>) v).get();
                // For example, key 5 mapped to Integer 7 gives 7 here, but longValue(5, -1L) gives
                // -1 because an Integer is not a Long.
                return v instanceof Integer ? (Integer) v : defVal;
            }
            case 1: {
                Object v = values.get(key);
                if (isProvider(v)) v = ((Supplier<?>) v).get();
                return v instanceof Integer ? (Integer) v : defVal;
            }
            case 2: {
                Object v = values.get(key);
                if (isLazySupplier(v)) v = ((Supplier<?>) v).get();
                return v instanceof Integer ? (Integer) v : defVal;
            }
            default: {
                Object v = values.get(key);
                if (isDeferredSupplier(v)) v = ((Supplier<?>) v).get();
                return v instanceof Integer ? (Integer) v : defVal;
            }
        }
    }

    @Override
    public long longValue(int key, long defVal) {
        switch (kind) {
            case 0: {
                Object v = values.get(key);
                if (isFactory(v)) v = ((Supplier<?>) v).get();
                return v instanceof Long ? (Long) v : defVal;
            }
            case 1: {
                Object v = values.get(key);
                if (isProvider(v)) v = ((Supplier<?>) v).get();
                return v instanceof Long ? (Long) v : defVal;
            }
            case 2: {
                Object v = values.get(key);
                if (isLazySupplier(v)) v = ((Supplier<?>) v).get();
                return v instanceof Long ? (Long) v : defVal;
            }
            default: {
                Object v = values.get(key);
                if (isDeferredSupplier(v)) v = ((Supplier<?>) v).get();
                return v instanceof Long ? (Long) v : defVal;
            }
        }
    }

    @Override
    public String stringValue(int key, String defVal) {
        switch (kind) {
            case 0: {
                Object v = values.get(key);
                if (isFactory(v)) v = ((Supplier<?>) v).get();
                // toString() on a String returns that same string, so this is the stored or
                // supplied value itself.
                return v instanceof String ? v.toString() : defVal;
            }
            case 1: {
                Object v = values.get(key);
                if (isProvider(v)) v = ((Supplier<?>) v).get();
                return v instanceof String ? v.toString() : defVal;
            }
            case 2: {
                Object v = values.get(key);
                if (isLazySupplier(v)) v = ((Supplier<?>) v).get();
                return v instanceof String ? v.toString() : defVal;
            }
            default: {
                Object v = values.get(key);
                if (isDeferredSupplier(v)) v = ((Supplier<?>) v).get();
                return v instanceof String ? v.toString() : defVal;
            }
        }
    }
    @Override
    public double doubleValue(int key) {
        switch (kind) {
            case 0: {
                Object v = values.get(key);
                if (isFactory(v)) {
                    v = ((Supplier<?>) v).get();          // force evaluation
                }
                // Unlike the other two-argument getters there is no caller default: a missing or
                // non-Double value yields 0.0, the int 0 widened to double.
                return v instanceof Double ? (Double) v : 0;
            }
            case 1: {
                Object v = values.get(key);
                if (isProvider(v)) {
                    v = ((Supplier<?>) v).get();          // force evaluation
                }
                return v instanceof Double ? (Double) v : 0;
            }
            case 2: {
                Object v = values.get(key);
                if (isLazySupplier(v)) {
                    v = ((Supplier<?>) v).get();          // force evaluation
                }
                return v instanceof Double ? (Double) v : 0;
            }
            default: {
                Object v = values.get(key);
                if (isDeferredSupplier(v)) {
                    v = ((Supplier<?>) v).get();          // force evaluation
                }
                return v instanceof Double ? (Double) v : 0;
            }
        }
    }

    @Override
    public boolean containsKey(int key) {
        switch (kind) {
            case 0:
            case 1:
            case 2:
            default:
                // indexOfKey finds any mapping, so a key stored with a null value counts as
                // present even though the getters treat it as absent.
                return values.indexOfKey(key) >= 0;
        }
    }

    @Override
    public boolean isEmpty() {
        switch (kind) {
            case 0:
            case 1:
            case 2:
            default:
                // size() rebuilds the full key set, so this check takes time in proportion to the
                // number of entries.
                return size() <= 0;
        }
    }

    @Override
    public Set keys() {
        switch (kind) {
            case 0:
            case 1:
            case 2:
            default: {
                SparseArray arr = values;
                int size        = arr.size();

                // Keys are boxed to Integer into a new set, so changing the returned set leaves
                // the array untouched.
                Set result = new HashSet();
                for (int i = 0; i < size; ++i) {
                    result.add(arr.keyAt(i));
                }

                // SparseArray keys are unique, so this equals the entry count; storing it lets
                // size() return the count just taken.
                keyCount = result.size();
                return result;
            }
        }
    }
    /* ------------------------------------------------------------------ */
    /*  object-typed helpers                                              */
    /* ------------------------------------------------------------------ */
// === 1. Object-typed value fetch ======================================

    @Override
    public Object objectValue(int key, Class clazz) {
        switch (kind) {
            case 0:
                Object v = values.get(key);
                // Returns null before any Supplier check, so a null entry and an absent key look
                // the same to the caller.
                if (v == null) {
                    return null;
                }
                if (isFactory(v)) v = ((Supplier<?>) v).get();   // resolve lazily
                // isInstance accepts subclasses and interfaces, unlike the exact-type tests of the
                // primitive getters; asking for Number.class returns a stored Integer.
                return clazz.isInstance(v) ? v : null;

            case 1:
                v = values.get(key);
                if (v == null) {
                    return null;
                }
                if (isProvider(v)) v = ((Supplier<?>) v).get();
                return clazz.isInstance(v) ? v : null;

            case 2:
                v = values.get(key);
                if (v == null) {
                    return null;
                }
                if (isLazySupplier(v)) v = ((Supplier<?>) v).get();
                return clazz.isInstance(v) ? v : null;

            default:
                v = values.get(key);
                if (v == null) {
                    return null;
                }
                if (isDeferredSupplier(v)) v = ((Supplier<?>) v).get();
                return clazz.isInstance(v) ? v : null;
        }
    }


    // === 2. Helper supplier tests =========================================


    public static boolean isLazySupplier(Object value) {
        // All four predicates below run the same test: a Supplier that is neither a Function nor a
        // ValueSet. A value that is also a Function or ValueSet is therefore read as it is stored,
        // not called. This one is used by the kind 2 branches.
        return value instanceof Supplier
                && !(value instanceof Function)
                && !(value instanceof ValueSet);
    }

    /**
     * Same test as isLazySupplier; used by the default branches.
     */
    public static boolean isDeferredSupplier(Object value) {
        return value instanceof Supplier
                && !(value instanceof Function)
                && !(value instanceof ValueSet);
    }

    /**
     * Same test as isLazySupplier; used by the kind 0 branches.
     */
    public static boolean isFactory(Object value) {
        return value instanceof Supplier
                && !(value instanceof Function)
                && !(value instanceof ValueSet);
    }

    /**
     * Same test as isLazySupplier; used by the kind 1 branches.
     */
    public static boolean isProvider(Object value) {
        return value instanceof Supplier
                && !(value instanceof Function)
                && !(value instanceof ValueSet);
    }

    // === 3. Array accessor ================================================
    @Override
    public Object[] arrayValue(int key, Class componentType) {

        switch (kind) {
            case 0:
                // Array entries skip the Supplier step, so a Supplier stored under the key is not
                // an array and gives null.
                Object v = values.get(key);
                if (v != null) {
                    Class<?> cObj = v.getClass();
                    // isAssignableFrom checks the array's declared component class, not its
                    // elements: a String[] is returned for Object.class or CharSequence.class but
                    // gives null for Integer.class, and an Object[] holding only strings gives
                    // null for String.class.
                    if (cObj.isArray()
                            && componentType.isAssignableFrom(cObj.getComponentType())) {
                        return (Object[]) v;
                    }
                }
                return null;

            case 1:
                v = values.get(key);
                if (v != null) {
                    Class<?> cObj = v.getClass();
                    if (cObj.isArray()
                            && componentType.isAssignableFrom(cObj.getComponentType())) {
                        return (Object[]) v;
                    }
                }
                return null;

            case 2:
                v = values.get(key);
                if (v != null) {
                    Class<?> cObj = v.getClass();
                    if (cObj.isArray()
                            && componentType.isAssignableFrom(cObj.getComponentType())) {
                        return (Object[]) v;
                    }
                }
                return null;

            default:
                v = values.get(key);
                if (v != null) {
                    Class<?> cObj = v.getClass();
                    if (cObj.isArray()
                            && componentType.isAssignableFrom(cObj.getComponentType())) {
                        return (Object[]) v;
                    }
                }
                return null;
        }
    }

    @Override
    public void remove(int key) {
        switch (kind) {
            case 0:
            case 1:
            case 2:
            default:
                // SparseArray.remove leaves the array unchanged when the key is absent; the next
                // size() call recounts either way.
                values.remove(key);
                break;
        }
    }

    @Override
    public int size() {
        switch (kind) {
            case 0:
                // Recounts the keys on every call, so removals and outside changes are seen.
                keys();
                return keyCount;

            case 1:
                keys();
                return keyCount;

            case 2:
                keys();
                return keyCount;

            default:
                keys();
                return keyCount;
        }
    }

    @Override
    public SparseArray sparseArray() {
        switch (kind) {
            case 0: {
                SparseArray a = values;
                // A non-null array is returned live, so writes to it change this set; a null field
                // yields a new empty array on each call, which is not stored back.
                return a == null ? new SparseArray() : a;
            }
            case 1: {
                SparseArray a = values;
                return a == null ? new SparseArray() : a;
            }
            case 2: {
                SparseArray a = values;
                return a == null ? new SparseArray() : a;
            }
            default: {
                SparseArray a = values;
                return a == null ? new SparseArray() : a;
            }
        }
    }
}
