/*
 * Routes SparseArray messages, decoded into a ValueSet and switched on the integer under key
 * -99999987, into the ResultDispatcher held by an AdCallbackAdapter. The codes cover a failure
 * with a code and message, offering or submitting a Function wrapped in CallbackWrapper, and
 * submitting null; handle returns null on every path.
 */
package com.lorradex.bridge;

import java.util.function.Function;

import android.util.SparseArray;

import app.util.AdStateListener;
import app.ads.ResultDispatcher;
import app.ui3.AdCallbackAdapter;

import com.lorradex.annotation.CodeVersion;
import com.lorradex.values.SparseArrayParser;
import com.lorradex.wrappers.CallbackWrapper;
import com.bykv.vk.openvk.api.proto.ValueSet;

@CodeVersion(version = {0, 1, 187, 27})
public class CallbackBridge implements Function {
   // Null turns handle into a no-op; otherwise it must be an AdCallbackAdapter whose holder is a
   // ResultDispatcher, or the casts throw ClassCastException.
   public final AdStateListener source;

   public CallbackBridge(AdStateListener source) {
      this.source = source;
   }

   @Override
   public Object apply(Object input) {
      return this.handle((SparseArray) input);
   }

   public Object handle(SparseArray<Object> array) {
      if (this.source == null) {
         return null;
      } else {
         ValueSet value = SparseArrayParser.parse(array).toValueSet();
         switch(value.intValue(-99999987)) {
            case 132101:
               int code = value.intValue(0);
               String message = value.stringValue(1);
               Integer i = code;
               ((ResultDispatcher) ((AdCallbackAdapter) this.source).holder).fail(i, message);
               return null;
            case 132102:
               Function func = value.objectValue(0, Function.class);
               CallbackWrapper callback = new CallbackWrapper(func);
               ResultDispatcher dispatch = (ResultDispatcher) ((AdCallbackAdapter) this.source).holder;
               // offer runs under the dispatcher's monitor, unlike submit in the next case, so it
               // is serialized with other code that synchronizes on the same dispatcher.
               synchronized(dispatch) {
               	dispatch.offer(callback);
               }
               return null;
            case 132103:
               Function func2 = value.objectValue(0, Function.class);
               CallbackWrapper callback2 = new CallbackWrapper(func2);
               ((ResultDispatcher) ((AdCallbackAdapter) this.source).holder).submit(callback2);
               return null;
            case 132104:
               ((ResultDispatcher) ((AdCallbackAdapter) this.source).holder).submit(null);
            default:
               return null;
         }
      }
   }
}
