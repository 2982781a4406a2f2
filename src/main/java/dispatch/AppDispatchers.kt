/*
 * A second name for CoroutineDispatchers: both name one type.
 */
package dispatch

typealias AppDispatchers = app.coroutines.CoroutineDispatchers
