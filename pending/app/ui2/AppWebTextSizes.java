/*
 * Holds three float text sizes (body, supporting, title) as an immutable value whose equals,
 * hashCode and toString each cover all three fields in the same order.
 */
package app.ui2;

public final class AppWebTextSizes {
    public final float body;
    public final float supporting;
    public final float title;

    public AppWebTextSizes(float body, float supporting, float title) {
        this.body = body;
        this.supporting = supporting;
        this.title = title;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        boolean isSameType = other instanceof AppWebTextSizes;
        boolean result = false;
        if (!isSameType) {
            return false;
        }
        AppWebTextSizes appWebTextSizes = (AppWebTextSizes)other;
        // Float.compare is used instead of == so NaN equals NaN and 0.0f differs from -0.0f; equal
        // floats then also have equal Float.hashCode values, which keeps equals and hashCode
        // consistent.
        if (Float.compare(this.body, appWebTextSizes.body) != 0) {
            return false;
        }
        if (Float.compare(this.supporting, appWebTextSizes.supporting) != 0) {
            return false;
        }
        if (Float.compare(this.title, appWebTextSizes.title) == 0) {
            result = true;
        }
        return result;
    }

    public final int hashCode() {
        // Seeds with Float.hashCode(body) * 31, passes it with supporting and 31 to the helper,
        // then adds Float.hashCode(title).
        return Float.hashCode(this.title) + a0.a_2.b(this.supporting, Float.hashCode(this.body) * 31, 31);
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("AppWebTextSizes(body=");
        stringBuilder.append(this.body);
        stringBuilder.append(", supporting=");
        stringBuilder.append(this.supporting);
        stringBuilder.append(", title=");
        stringBuilder.append(this.title);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
