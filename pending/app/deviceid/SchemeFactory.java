/*
 * Holds a kind number and turns it into a new StreamCallback on every createScheme call,
 * alternating between StructScheme and AltScheme.
 */
package app.deviceid;

public final class SchemeFactory {
    public final int kind;

    public SchemeFactory(int kind) {
        this.kind = kind;
    }

    /**
     * Even kinds 0 to 12 give StructScheme(kind / 2) and odd kinds 1 to 11 give AltScheme((kind -
     * 1) / 2). Kind 13, and any value outside 0 to 13 including negatives, falls to AltScheme(6).
     * So kind 7 yields AltScheme(3) and kind 12 yields StructScheme(6).
     */
    public final StreamCallback createScheme() {
        switch (kind) {
            case 0:
                return new StructScheme(0);
            case 1:
                return new AltScheme(0);
            case 2:
                return new StructScheme(1);
            case 3:
                return new AltScheme(1);
            case 4:
                return new StructScheme(2);
            case 5:
                return new AltScheme(2);
            case 6:
                return new StructScheme(3);
            case 7:
                return new AltScheme(3);
            case 8:
                return new StructScheme(4);
            case 9:
                return new AltScheme(4);
            case 10:
                return new StructScheme(5);
            case 11:
                return new AltScheme(5);
            case 12:
                return new StructScheme(6);
            default:
                return new AltScheme(6);
        }
    }
}
