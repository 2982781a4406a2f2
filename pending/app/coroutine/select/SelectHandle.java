/*
 * Records one select registration: the job whose context is used, an owner, a suspend function
 * and, once set, the select instance and clause index. dispose undoes the registration in a way
 * that depends on the type of selectInstance.
 */
package app.coroutine.select;

import app.coroutines.internal.SelectNode;
import app.coroutines.scope.Disposable;
import app.coroutines.scope.LazyDownloadJob;

import kotlin.jvm.functions.Function2;

public final class SelectHandle {
   public final CoroutineContextHolder job;
   public final LazyDownloadJob owner;
   public final Function2 selectSuspend;
   /**
    * Stays -1 until an index is assigned; it is passed to cancelAt on dispose.
    */
   public int index = -1;
   public Object selectInstance;

   public SelectHandle(CoroutineContextHolder suspend, LazyDownloadJob owner, Function2 selectSuspend) {
      this.job = suspend;
      this.owner = owner;
      this.selectSuspend = selectSuspend;
   }

   public final void dispose() {
      Object obj = this.selectInstance;
      CoroutineContextHolder job = this.job;
      // A SelectNode is cancelled at this handle's index with the job's context, and a Disposable
      // is disposed. Any other value, including null, is left alone.
      if (obj instanceof SelectNode) {
         ((SelectNode)obj).cancelAt(this.index, job.context);
      } else if (obj instanceof Disposable) {
         ((Disposable)obj).dispose();
      }
   }
}
