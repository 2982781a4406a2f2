/*
 * Value object that names the route to navigate to. The saveState, launchSingleTop and
 * restoreState options are always true, so only the route varies between instances.
 */
package app.ui3;

public final class TopLevelNavigationDecision {

    public final String route;

    public TopLevelNavigationDecision(String route) {
        this.route = route;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TopLevelNavigationDecision)) return false;
        TopLevelNavigationDecision that = (TopLevelNavigationDecision) other;
        return this.route.equals(that.route);
    }

    @Override
    public int hashCode() {
        int result = route.hashCode();
        // Each of these lines folds in Boolean.hashCode(true), which is 1231, for one fixed
        // option. They add the same amount to every instance, so equality on the route alone stays
        // consistent with the hash.
        result = 31 * result + (true ? 1231 : 1237);
        result = 31 * result + (true ? 1231 : 1237);
        result = 31 * result + (true ? 1231 : 1237);
        return result;
    }

    public String toString() {
        return "TopLevelNavigationDecision(route=" + route
                + ", saveState=true, launchSingleTop=true, restoreState=true)";
    }
}
