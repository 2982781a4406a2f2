/*
 * Callbacks a select clause uses to register a value, attach a disposable, and try to select a
 * result.
 */
package app.coroutine.select;

import app.coroutines.scope.CompletionHandle;
import app.coroutines.scope.Disposable;

public interface SelectRegistration extends CompletionHandle {
   void disposeOnSelect(Disposable handle);

   void onRegistered(Object value);

   boolean trySelect(Object clause, Object result);
}
