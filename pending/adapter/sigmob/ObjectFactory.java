/*
 * Maps integer keys to new adapter components: each call builds a fresh object, and any key it
 * does not know returns null.
 */
package adapter.sigmob;

import android.util.SparseArray;

import functions.AdFactoryBase;

public final class ObjectFactory extends AdFactoryBase {
   @Override
   public final SparseArray get() {
      return null;
   }

   // Creates the adapter component registered under the given key.
   @Override
   public final Object applyFunction(int key, SparseArray extra, Class resultType) {
      // Only the key is consulted; extra and resultType play no part in which object is built or
      // how it is set up.
      if (key == 10000) {
         LambdaBackupation backupation = new LambdaBackupation();
         backupation.enabled = false;
         backupation.strict = true;
         return backupation;
      } else if (key == 20001) {
         return new ContentLambda();
      } else if (key == 20003) {
         return new ContentObserver2(0);
      } else if (key == 20004) {
         return new ContentObserver2(1);
      } else if (key == 20005) {
         return new BearerTokenProvider();
      } else if (key == 20006) {
         return new KeyboardTapHandler();
      } else if (key == 20007) {
         // Apart from key 10000, this is the only key that sets a field after construction.
         AttemptManager attemptManager = new AttemptManager();
         attemptManager.timeout = 3000;
         return attemptManager;
      } else {
         return null;
      }
   }
}
