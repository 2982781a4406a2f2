/*
 * Immutable pair of a byte tag and an int value, both fixed at construction.
 */
package app.deviceid;

public final class ByteIntHolder {

    public final byte tag;
    public final int value;

    public ByteIntHolder(final byte tag, final int value) {
        this.tag = tag;
        this.value = value;
    }
}
