/*
 * Holds one stored record and keeps process-wide totals built from records in a CacheStore.
 * insertRecord writes a row of kind 1, 2 or 3 stamped with the current AttemptManager key and
 * session. refresh reads the rows for the current key, sorts them with compareTo, and rebuilds
 * totalTime, accumulatedTime and cachedSize. The static readers add live spans from
 * AttemptManager's start and end marks to those totals.
 */
package com.lorradex.cache;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import com.lorradex.annotation.CodeVersion;

@CodeVersion(version = {0, 1, 1557, 25})
public class CacheEntry implements Comparable {
   public static int kindLast = 2;
   public static int kindTwo = 2;
   public static long accumulatedTime = 0;
   public static int kindOne = 1;
   public static long totalTime = 0;
   public static int kindDefault = 1;
   public static int pending = 0;
   public static int kindThree = 3;
   public static int cachedSize = 0;
   public long loadedAt;
   public long pageKey;
   public long entryId;
   public long loadTime;
   public long updatedAt;
   public long checkedAt;
   public long expireTime;
   public int state;

   public static int sizeOrOne() {
      // A zero cachedSize, as when refresh finds no matching kind-1 rows, is reported as 1.
      int size = cachedSize;
      return size == 0 ? 1 : size;
   }

   public static long totalAge() {
      long age = currentAge();
      return totalTime + age;
   }

   // The checks run in order. An end mark later than start gives 0. Otherwise a start of 0
   // measures from the session value, and any other start measures from start; with start 0 and
   // end 0 the result is now minus session.
   public static long elapsedSinceLoad() {
      long ts = AttemptManager.current().start();
      long diff = System.currentTimeMillis() - ts;
      long end = AttemptManager.current().end();
      if (end > ts) {
         return 0L;
      }
      if (ts == 0L) {
         return System.currentTimeMillis() - AttemptManager.current().session();
      }
      return diff;
   }

   public static long accumulatedSpan() {
      long elapsed = elapsedSinceLoad();
      return accumulatedTime + elapsed;
   }

   // Returns 0 when start is after end or when end is 0; otherwise the time since end, so an end
   // mark set 5000 ms ago gives 5000.
   public static long currentAge() {
      long end = AttemptManager.current().end();
      long start = AttemptManager.current().start();
      if (start > end) {
         return 0L;
      }
      long age = System.currentTimeMillis() - end;
      return end == 0L ? 0L : age;
   }

   public long getLoadTime() {
      return this.loadTime;
   }

   public long getPageKey() {
      return this.pageKey;
   }

   public void setLoadedAt(long loadedAt) {
      this.loadedAt = loadedAt;
   }

   public void setLoadTime(long loadTime) {
      this.loadTime = loadTime;
   }

   public void setPageKey(long pageKey) {
      this.pageKey = pageKey;
   }

   public static void refresh(int mode) {
      CacheStore store = new CacheStore();
      try {
      long key = AttemptManager.current().key();
      List list = store.query(key);
      Collections.sort(list);
      HashSet set = new HashSet<>();
      // Totals are reset only when rows exist; with no rows, totalTime and accumulatedTime keep
      // their previous values while cachedSize drops to 0 below.
      if (list != null && !list.isEmpty()) {
         accumulatedTime = 0L;
         totalTime = 0L;
         cachedSize = 0;
         for (CacheEntry entry : (List<CacheEntry>) list) {
            if (entry.getState() == kindTwo) {
               totalTime += clampedAge(entry, key);
               continue;
            }
            if (entry.getState() == kindThree) {
               long accumulated = accumulatedTime;
               accumulatedTime = entry.getPageKey() + accumulated;
               continue;
            }
            // Kind-1 rows count only when stamped with the current key, and duplicate loadedAt
            // values count once, so cachedSize is the number of distinct session values.
            if (entry.getState() == kindDefault && entry.expireTime == key) {
               set.add(entry.getLoadedAt());
            }
         }
      }
      cachedSize = set.size();
      // Mode kindOne overrides the count with 1 whatever rows were found.
      if (mode == kindOne) {
         cachedSize = 1;
      }
      } finally {
         store.close();
      }
   }

   public void setExpireTime(long expireTime) {
      this.expireTime = expireTime;
   }

   public void setUpdatedAt(long updatedAt) {
      this.updatedAt = updatedAt;
   }

   public void setState(int state) {
      this.state = state;
   }

   public void setEntryId(long entryId) {
      this.entryId = entryId;
   }

   public void setCheckedAt(long checkedAt) {
      this.checkedAt = checkedAt;
   }

   // Gives a kind-2 row's share of totalTime: its loadTime when updatedAt minus loadTime reaches
   // the cutoff, otherwise updatedAt minus the cutoff, floored at 0.
   private static long clampedAge(CacheEntry entry, long key) {
      // six days in milliseconds
      long cutoff = key - 518400000L;
      // With key 1,000,000,000 the cutoff is 481,600,000. For updated 600,000,000 and loadTime
      // 100,000,000 the difference is 500,000,000, so loadTime is returned. For loadTime
      // 200,000,000 the difference falls below the cutoff, so the result is 118,400,000.
      long updated = entry.getUpdatedAt();
      if (updated - entry.getLoadTime() >= cutoff) {
         return entry.getLoadTime();
      }
      updated -= cutoff;
      return updated < 0 ? 0L : updated;
   }

   public static void insertRecord(int kind, long pageKey, long loadTime) {
      CacheEntry entry = new CacheEntry();
      long now = System.currentTimeMillis();
      long session = AttemptManager.current().session();
      entry.setExpireTime(AttemptManager.current().key());
      entry.setLoadedAt(session);
      entry.setState(kind);
      entry.setUpdatedAt(now);
      // Each kind keeps only its own payload: kind 1 stores none, kind 2 keeps loadTime with
      // checkedAt set to now, and kind 3 keeps pageKey with entryId set to now; any other kind
      // leaves these four fields at 0.
      if (kind == kindDefault) {
         entry.setPageKey(0L);
         entry.setLoadTime(0L);
         entry.setEntryId(0L);
         entry.setCheckedAt(0L);
      } else if (kind == kindTwo) {
         entry.setPageKey(0L);
         entry.setLoadTime(loadTime);
         entry.setEntryId(0L);
         entry.setCheckedAt(now);
      } else if (kind == kindThree) {
         entry.setPageKey(pageKey);
         entry.setLoadTime(0L);
         entry.setEntryId(now);
         entry.setCheckedAt(0L);
      }

      (new CacheStore()).insert(entry);
   }

   // Orders by expireTime, then checkedAt, then entryId, ascending. Returns 1 if the other
   // entry is null.
   @Override
   public int compareTo(Object other) {
      if (other == null) {
         return 1;
      }
      CacheEntry entry = (CacheEntry) other;
      int cmp = Long.compare(this.expireTime, entry.expireTime);
      if (cmp != 0) {
         return cmp;
      }
      cmp = Long.compare(this.checkedAt, entry.checkedAt);
      if (cmp != 0) {
         return cmp;
      }
      return Long.compare(this.entryId, entry.entryId);
   }

   public long getUpdatedAt() {
      return this.updatedAt;
   }

   public long getCheckedAt() {
      return this.checkedAt;
   }

   public long getLoadedAt() {
      return this.loadedAt;
   }

   public long getEntryId() {
      return this.entryId;
   }

   public long getExpireTime() {
      return this.expireTime;
   }

   public int getState() {
      return this.state;
   }
}
