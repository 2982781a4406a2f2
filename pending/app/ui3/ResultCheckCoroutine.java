/*
 * Suspend block with two variants chosen by variant, each started through the five-argument
 * invoke, which builds a fresh coroutine with the given completion and runs invokeSuspend at once.
 * Variant 0 packs a settings snapshot, two flags and a string into a PreloadSession. Variant 1
 * pairs the snapshot with a member video URL, or with null when there is none. Neither variant
 * suspends; both return their result directly.
 */
package app.ui3;

import image.cache.SettingsSnapshot;
import app.remote.LoadedState;
import app.remote.MemberState;
import app.config2.MemberVideoMaterial;
import app.config2.RemoteMemberContent;
import app.action.StringUtils;
import app.ime.util2.ListUtils;

import async.SuspendContinuation;
import base.UnitValue;
import base.ValuePair;
import continuations.SuspendBlock;
import intrinsics.SuspendMarker;

import kotlin.jvm.functions.Function5;

public final class ResultCheckCoroutine extends SuspendBlock implements Function5 {
   public SettingsSnapshot state;
   public boolean flagA;
   public boolean flagB;
   public Object payload;
   public final int variant;

   public ResultCheckCoroutine(int arity, int variant, SuspendContinuation completion) {
      super(arity, completion);
      this.variant = variant;
   }

   /**
    * The arguments arrive in a different order for each variant. Variant 0 expects snapshot, flag,
    * flag, string; variant 1 expects snapshot, MemberState, flag, flag. The fifth argument is
    * always the completion, and an argument of the wrong type throws ClassCastException.
    */
   public final Object invoke(Object first, Object second, Object third, Object fourth, Object fifth) {
      int kind = this.variant;
      SettingsSnapshot snapshot = (SettingsSnapshot)first;
      switch (kind) {
         case 0:
            SuspendContinuation completion = (SuspendContinuation)fifth;
            ResultCheckCoroutine coroutine = new ResultCheckCoroutine(5, 0, completion);
            coroutine.state = snapshot;
            coroutine.flagA = (Boolean)second;
            coroutine.flagB = (Boolean)third;
            coroutine.payload = (String)fourth;
            return coroutine.invokeSuspend(UnitValue.INSTANCE);
         default:
            completion = (SuspendContinuation)fifth;
            coroutine = new ResultCheckCoroutine(5, 1, completion);
            coroutine.state = snapshot;
            coroutine.payload = (MemberState)second;
            coroutine.flagA = (Boolean)third;
            coroutine.flagB = (Boolean)fourth;
            return coroutine.invokeSuspend(UnitValue.INSTANCE);
      }
   }

   public final Object invokeSuspend(Object result) {
      int kind = this.variant;
      switch (kind) {
         case 0:
            SettingsSnapshot snapshot = this.state;
            boolean firstFlag = this.flagA;
            boolean secondFlag = this.flagB;
            String text = (String)this.payload;
            SuspendMarker suspended = SuspendMarker.COROUTINE_SUSPENDED;
            ResultUtils.throwIfFailure(result);
            return new PreloadSession(snapshot, firstFlag, secondFlag, text);
         default:
            snapshot = this.state;
            MemberState memberState = (MemberState) this.payload;
            firstFlag = this.flagA;
            secondFlag = this.flagB;
            SuspendMarker marker = SuspendMarker.COROUTINE_SUSPENDED;
            ResultUtils.throwIfFailure(result);
            String videoUrl = null;
            // A URL is taken only when the snapshot is enabled, both flags are true and the member
            // state is a LoadedState with non-null content; if any step fails, videoUrl stays
            // null.
            if (snapshot.isEnabled() && firstFlag && secondFlag) {
               LoadedState loaded = null;
               if (memberState instanceof LoadedState) {
                  loaded = (LoadedState)memberState;
               }

               if (loaded != null) {
                  RemoteMemberContent content = (RemoteMemberContent)loaded.value;
                  if (content != null) {
                     // Only the first video material is consulted. Its URL passes through
                     // StringUtils.trim and is kept only if the result is non-empty, so a blank
                     // URL gives null rather than an empty string.
                     MemberVideoMaterial material = (MemberVideoMaterial)ListUtils.firstOrNull(content.videoMaterials);
                     if (material != null) {
                        String url = material.videoUrl;
                        if (url != null) {
                           url = StringUtils.trim(url).toString();
                           if (url != null && url.length() > 0) {
                              videoUrl = url;
                           }
                        }
                     }
                  }
               }
            }

            return new ValuePair(snapshot, videoUrl);
      }
   }
}
