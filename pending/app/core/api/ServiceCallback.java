/*
 * Declares a callback type that extends ServiceBase and adds no members of its own.
 */
package app.core.api;

public interface ServiceCallback extends ServiceBase {
}
