/*
 * Holds routes in a LinkedHashSet, which drops duplicates and keeps insertion order.
 */
package app.net.call;

import java.util.LinkedHashSet;

public final class FailedRoutes {
    public final LinkedHashSet routes = new LinkedHashSet();
}
