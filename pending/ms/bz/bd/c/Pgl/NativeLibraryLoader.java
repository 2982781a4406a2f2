/*
 * Loads native libraries at most once per loader instance and records each loaded name in
 * loadedLibraries. init requires a non-null Context and loads one fixed library with no suffix.
 * Loading first tries NativeLoader.loadLibrary. On UnsatisfiedLinkError it loads a file from the
 * app's private lib directory, extracting it through the LibraryExtractor for the loader's
 * supported ABIs when the file is absent.
 */
package ms.bz.bd.c.Pgl;

import android.content.Context;
import android.util.Log;

import com.sdkcore.files.SdkDirs;
import com.sdkcore.loader.NativeLoader;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;

public final class NativeLibraryLoader {
   protected final MissingFieldException.Loader loader;
   protected final MissingFieldException.Extractor extractor;
   protected final HashSet loadedLibraries = new HashSet();

   public NativeLibraryLoader(MissingFieldException.Loader loader, LibraryExtractor extractor) {
      this.loader = loader;
      this.extractor = extractor;
   }

   public final void init(Context context) {
      if (context == null) {
         throw new IllegalArgumentException("Given context is null");
      } else {
         Locale locale = Locale.US;
         this.loadNativeLibrary(context, "Pglbizssdk_ml", (String)null);
      }
   }

   /**
    * A name already in loadedLibraries is skipped, so repeat calls do no work. A name is added
    * only after a load succeeds, so a failed System.load leaves it free for another try.
    */
   private void loadNativeLibrary(Context context, String name, String suffix) {
      if (this.loadedLibraries.contains(name)) {
         Locale locale = Locale.US;
      } else {
         try {
            NativeLoader.loadLibrary(name);
            this.loadedLibraries.add(name);
            Locale locale = Locale.US;
         } catch (UnsatisfiedLinkError error) {
            // Fall back to a copy of the library inside the app's private "lib" directory.
            Log.getStackTraceString(error);
            Locale locale = Locale.US;
            String fileName;
            // Names already shaped as lib*.so are used as given; any other name goes through
            // System.mapLibraryName, so foo becomes libfoo.so on Android.
            if (name.startsWith("lib") && name.endsWith(".so")) {
               fileName = name;
            } else {
               fileName = System.mapLibraryName(name);
            }

            File libraryFile;
            // Only a non-empty suffix changes the file name, so a null suffix and an empty suffix
            // both select the plain file.
            if (suffix != null && suffix.length() != 0) {
               libraryFile = new File(SdkDirs.getDir(context, "lib", 0), androidx.compose.foundation.b.D(fileName, ".", suffix));
            } else {
               libraryFile = new File(SdkDirs.getDir(context, "lib", 0), fileName);
            }

            if (!libraryFile.exists()) {
               File libraryDir = SdkDirs.getDir(context, "lib", 0);
               String targetName;
               if (name.startsWith("lib") && name.endsWith(".so")) {
                  targetName = name;
               } else {
                  targetName = System.mapLibraryName(name);
               }

               File targetFile = suffix != null && suffix.length() != 0
                       ? new File(SdkDirs.getDir(context, "lib", 0), androidx.compose.foundation.b.D(targetName, ".", suffix))
                       : new File(SdkDirs.getDir(context, "lib", 0), targetName);

               String filterName = name.startsWith("lib") && name.endsWith(".so") ? name : System.mapLibraryName(name);
               // Remove stale copies of the library that differ from the expected file.
               File[] files = libraryDir.listFiles(new Codec(filterName));
               // listFiles returns null when the directory cannot be read; in that case nothing is
               // cleaned up and extraction still runs.
               if (files != null) {
                  int count = files.length;

                  for(int index = 0; index < count; ++index) {
                     File file = files[index];
                     if (!file.getAbsolutePath().equals(targetFile.getAbsolutePath())) {
                        file.delete();
                     }
                  }
               }

               MissingFieldException.Extractor libraryExtractor = this.extractor;
               String[] abis = ((DefaultLibraryLoader)this.loader).supportedAbis();
               String extractName = name.startsWith("lib") && name.endsWith(".so") ? name : System.mapLibraryName(name);
               ((LibraryExtractor)libraryExtractor).extract(context, abis, extractName, libraryFile, this);
            }

            String absolutePath = libraryFile.getAbsolutePath();
            // System.load needs an absolute path. If the file cannot be loaded, it throws
            // UnsatisfiedLinkError out to the caller, since this fallback has no catch of its own.
            System.load(absolutePath);
            this.loadedLibraries.add(name);
            Locale locale1 = Locale.US;
         }
      }
   }
}
