/*
 * An immutable value that pairs a text with an error flag and is compared by both fields.
 */
package feature.mine.ui;

public final class PersonalProfileNotice {
    public final String text;
    public final boolean isError;

    public PersonalProfileNotice(String text, boolean isError) {
        this.text = text;
        this.isError = isError;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PersonalProfileNotice)) {
            return false;
        }
        PersonalProfileNotice personalProfileNotice = (PersonalProfileNotice) obj;
        // Both equals and hashCode call methods on text, so text must not be null.
        return this.text.equals(personalProfileNotice.text) && this.isError == personalProfileNotice.isError;
    }

    @Override
    public final int hashCode() {
        // The hash is the text's hash times 31 plus the Boolean's hash, so equal notices always
        // hash alike.
        return Boolean.hashCode(this.isError) + (this.text.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return new StringBuilder("PersonalProfileNotice(text=").append(this.text).append(", isError=").append(this.isError).append(")").toString();
    }
}
