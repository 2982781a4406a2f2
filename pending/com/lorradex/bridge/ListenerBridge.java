/*
 * Routes SparseArray messages, decoded into a ValueSet and switched on the integer under key
 * -99999987, into the ResultDispatcher that an AdListenerAdapter source keeps as its loader. The
 * codes report a failure, offer or submit an object wrapped as AdSource, or submit null; handle
 * returns null on every path.
 */
package com.lorradex.bridge;

import java.util.function.Function;

import android.util.SparseArray;

import app.util.AdVideoListener;
import app.ads.ResultDispatcher;
import ad.gdt.AdListenerAdapter;

import com.lorradex.annotation.CodeVersion;
import com.lorradex.values.SparseArrayParser;
import com.lorradex.wrappers.AdSource;
import com.lorradex.wrappers.ObjectWrapper;
import com.bykv.vk.openvk.api.proto.ValueSet;

@CodeVersion(version = {0, 1, 187, 74})
public class ListenerBridge implements Function {
   // Null makes handle a no-op; otherwise the casts require an AdListenerAdapter whose loader is a
   // ResultDispatcher.
   public final AdVideoListener source;

   public ListenerBridge(AdVideoListener source) {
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
         // A null ValueSet returns null before the switch reads from it.
         if (value == null) {
            return null;
         } else {
            // This local shadows the field, so the adapter is reached through this.source.
            AdSource source;
            switch(value.intValue(-99999987)) {
               case 124101:
                  int code = value.intValue(0);
                  String message = value.stringValue(1);
                  Integer i = Integer.valueOf(code);
                  ((ResultDispatcher) ((AdListenerAdapter) this.source).loader).fail(i, message);
                  break;
               case 124102:
                  Object adObj = value.objectValue(0, Object.class);
                  source = new AdSource(ObjectWrapper.wrap(adObj));
                  ResultDispatcher listener = (ResultDispatcher)((AdListenerAdapter) this.source).loader;
                  // Only offer is called under the dispatcher's monitor; submit in the next case
                  // is not synchronized here.
                  synchronized(listener) {
                  	listener.offer(source);
                  }
                  break;
               case 124103:
                  Object target = value.objectValue(0, Object.class);
                  source = new AdSource(ObjectWrapper.wrap(target));
                  ((ResultDispatcher) ((AdListenerAdapter) this.source).loader).submit(source);
                  break;
               case 124104:
                  ((ResultDispatcher) ((AdListenerAdapter) this.source).loader).submit(null);
            }

            return null;
         }
      }
   }
}
