/*
 * Routes SparseArray messages, decoded into a ValueSet and switched on the integer under key
 * -99999987, into the AdLoader2 owned by a StartFailureListener source. One code reports a load
 * failure. Another wraps each raw Function in a FunctionWrapper feed item, launches all but the
 * first as self-rendered MediationAds, and starts the first with the callback, taking the ad type
 * from its mediation manager. handle returns null on every path.
 */
package com.lorradex.bridge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import android.util.SparseArray;

import app.util.FeedItem;
import app.util.FeedSource;
import app.ads.AdLoader2;
import app.ads.AdType;
import app.ads.MediationAd;
import app.ads.StartFailureListener;
import mediation.MediationManager;
import app.coroutines.scope.AdSlotInfo;
import app.ime.util2.ListUtils;

import com.lorradex.annotation.CodeVersion;
import com.lorradex.values.SparseArrayParser;
import com.lorradex.wrappers.FunctionWrapper;
import com.bykv.vk.openvk.api.proto.ValueSet;

@CodeVersion(version = {0, 1, 187, 18})
public class FeedBridge implements Function {
   // Null makes handle a no-op; otherwise it must be a StartFailureListener, since both branches
   // cast it and read its owner and callback.
   public final FeedSource source;

   public FeedBridge(FeedSource source) {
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
         List raws;
         ValueSet value = SparseArrayParser.parse(array).toValueSet();
         // Codes other than the two below leave the switch with no effect.
         switch(value.intValue(-99999987)) {
            case 164101:
               int code = value.intValue(0);
               Integer i = code;
               StartFailureListener listener = (StartFailureListener) this.source;
               AdLoader2.reportError(listener.owner, listener.callback, i, value.stringValue(1));
               break;
            case 164102:
               raws = value.objectValue(0, List.class);
               if (raws == null) {
                  raws = new ArrayList(0);
               }

               List<FeedItem> items = new ArrayList<>();
               Iterator rawIterator = raws.iterator();
               
               while(rawIterator.hasNext()) {
                  // Each element must be a Function, or the cast throws ClassCastException; a null
                  // list was already replaced by an empty one.
                  items.add(new FunctionWrapper((Function) rawIterator.next()));
               }

               StartFailureListener starter = (StartFailureListener) this.source;
               AdLoader2 owner = starter.owner;
               FeedItem first = (FeedItem) ListUtils.first(items);
               Iterator rest = ListUtils.drop(items, 1).iterator();

               while(rest.hasNext()) {
                  FeedItem item = (FeedItem)rest.next();
                  AdLoader2 loader = starter.owner;
                  loader.launchAd(new MediationAd(AdLoader2.nextAdId(loader), item, AdType.SelfRender));
               }

               AdSlotInfo callback = starter.callback;
               // The first item decides the callback outcome: none gives an empty_feed_list error;
               // a null manager still launches it as SelfRender but reports
               // feed_mediation_unavailable to the callback; a non-express manager starts it as
               // SelfRender and an express one as Template.
               if (first == null) {
                  AdLoader2.reportError(owner, callback, null, "empty_feed_list");
               } else {
                  MediationManager manager = first.getMediationManager();
                  if (manager == null) {
                     owner.launchAd(new MediationAd(AdLoader2.nextAdId(owner), first, AdType.SelfRender));
                     AdLoader2.reportError(owner, callback, null, "feed_mediation_unavailable");
                  } else if (!manager.isExpress()) {
                     AdLoader2.startAd(owner, callback, new MediationAd(AdLoader2.nextAdId(owner), first, AdType.SelfRender));
                  } else {
                     AdLoader2.startAd(owner, callback, new MediationAd(AdLoader2.nextAdId(owner), first, AdType.Template));
                  }
               }
         }

         return null;
      }
   }
}
