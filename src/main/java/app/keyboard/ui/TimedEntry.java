/*
 * Mutable pair of a timestamp and a StrokeToken, with no constructor of its own.
 */
package app.keyboard.ui;

import app.dispatch.StrokeToken;

public final class TimedEntry {

    public long timestamp;

    public StrokeToken entry;
}
