package app.keyboard.ui;

/**
 * Pairs a LoadedSkinVisualAssets with a long, and equality needs both to match. value must not be null,
 * because equals and hashCode call its methods.
 */
public final class SizedValue {
    public final LoadedSkinVisualAssets value;
    public final long bytes;

    public SizedValue(LoadedSkinVisualAssets value, long bytes) {
        this.value = value;
        this.bytes = bytes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            return (other instanceof SizedValue) && this.value.equals(((SizedValue) other).value) && this.bytes == ((SizedValue) other).bytes;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return (this.value.hashCode() * 31) + Long.hashCode(this.bytes);
    }

    @Override
    public final String toString() {
        // The output uses the name Value.
        StringBuilder builder = new StringBuilder("Value(value=").append(this.value).append(", bytes=");
        return builder.append(this.bytes).append(")").toString();
    }
}
