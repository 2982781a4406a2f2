/*
 * Value object for one top-level navigation entry: a route, a display label and an icon resource
 * id, with equality and hashing over all three fields.
 */
package app.ui3;

public final class TopLevelDestination {

    public final String route;
    public final String label;
    public final int iconRes;

    public TopLevelDestination(String route, String label, int iconRes) {
        this.route = route;
        this.label = label;
        this.iconRes = iconRes;
    }

    public String getRoute() {
        return this.route;
    }

    /**
     * route and label must be non-null, because equals and hashCode call methods on them without a
     * check.
     */
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TopLevelDestination)) return false;
        TopLevelDestination that = (TopLevelDestination) other;
        return route.equals(that.route) && label.equals(that.label) && iconRes == that.iconRes;
    }

    /**
     * Uses the usual 31-multiplier chain in field order, so it agrees with equals.
     */
    public int hashCode() {
        int result = route.hashCode();
        result = 31 * result + label.hashCode();
        result = 31 * result + Integer.hashCode(iconRes);
        return result;
    }

    public String toString() {
        return "TopLevelDestination(route=" + route + ", label=" + label + ", iconRes=" + iconRes + ")";
    }
}
