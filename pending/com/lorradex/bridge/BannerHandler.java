/*
 * Receives SparseArray messages through apply, turns them into a ValueSet and routes them by the
 * integer under key -99999987 into the ad loader owned by the adapter. One code reports a load
 * failure with a code and message. Another turns a list of raw objects into AdItem-backed
 * TemplateAds, launches all but the first directly and hands the first to the start callback.
 * Every path returns null.
 */
package com.lorradex.bridge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import android.util.SparseArray;

import app.util.BannerSource;
import app.ads.AdLoader2;
import app.ads.StartFailureListener;
import app.ads.TemplateAd;
import app.coroutines.scope.AdSlotInfo;
import app.ime.util2.ListUtils;

import com.lorradex.annotation.CodeVersion;
import com.lorradex.values.SparseArrayParser;
import com.lorradex.wrappers.AdItem;
import com.lorradex.wrappers.ObjectWrapper;
import com.bykv.vk.openvk.api.proto.ValueSet;

@CodeVersion(version = {0, 1, 187, 3})
public class BannerHandler implements Function {
   // When null, handle does nothing; otherwise it must be a StartFailureListener at runtime, since
   // both branches cast it and read its owner and callback.
   public final BannerSource adapter;

   public BannerHandler(BannerSource adapter) {
      this.adapter = adapter;
   }

   @Override
   public Object apply(Object input) {
      return this.handle((SparseArray) input);
   }

   public Object handle(SparseArray<Object> array) {
      if (this.adapter == null) {
         return null;
      } else {
         ValueSet value = SparseArrayParser.parse(array).toValueSet();
         // Codes other than the two below return null with no side effect.
         switch(value.intValue(-99999987)) {
            case 153101:
               int code = value.intValue(0);
               String message = value.stringValue(1);
               StartFailureListener listener = (StartFailureListener) this.adapter;
               Integer i = Integer.valueOf(code);
               AdLoader2.reportError(listener.owner, listener.callback, i, message);
               return null;
            case 153102:
               // A null list is treated as empty rather than failing on iterator().
               List raws = value.objectValue(0, List.class);
               if (raws == null) {
                  raws = new ArrayList(0);
               }

               List<AdItem> items = new ArrayList<>();
               Iterator rawIterator = raws.iterator();
               
               while(rawIterator.hasNext()) {
                  Object raw = rawIterator.next();
                  items.add(new AdItem(ObjectWrapper.wrap(raw)));
               }

               StartFailureListener starter = (StartFailureListener) this.adapter;
               AdLoader2 owner = starter.owner;
               AdItem first = (AdItem) ListUtils.first(items);
               // Items after the first are launched here before the first is checked: with three
               // items, the second and third each get a fresh id from nextAdId and go to launchAd,
               // and only the first reaches startAd with the callback.
               Iterator rest = ListUtils.drop(items, 1).iterator();

               while(rest.hasNext()) {
                  AdItem item = (AdItem)rest.next();
                  AdLoader2 loader = starter.owner;
                  loader.launchAd(new TemplateAd(AdLoader2.nextAdId(loader), item));
               }

               AdSlotInfo callback = starter.callback;
               if (first == null) {
                  AdLoader2.reportError(owner, callback, null, "empty_banner_list");
                  return null;
               }

               AdLoader2.startAd(owner, callback, new TemplateAd(AdLoader2.nextAdId(owner), first));
               return null;
            default:
               return null;
         }
      }
   }
}
