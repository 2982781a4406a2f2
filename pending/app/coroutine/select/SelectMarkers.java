/*
 * Defines shared sentinel markers for the no-result, cancelled, completed and registered states of
 * a select.
 */
package app.coroutine.select;

import app.coroutines.internal.SelectMarker;

public abstract class SelectMarkers {
   public static final SelectMarker noResult = new SelectMarker("NO_RESULT");
   public static final SelectMarker stateCancelled = new SelectMarker("STATE_CANCELLED");
   public static final SelectMarker stateCompleted = new SelectMarker("STATE_COMPLETED");
   public static final SelectMarker stateReg = new SelectMarker("STATE_REG");

   static {
      // Builds one more marker without keeping it in any field.
      new SelectMarker("PARAM_CLAUSE_0");
   }
}
