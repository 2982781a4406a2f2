/*
 * Empty abstract base type with no members of its own.
 */
package app.speech;

public abstract class RecognizerBase {
}
