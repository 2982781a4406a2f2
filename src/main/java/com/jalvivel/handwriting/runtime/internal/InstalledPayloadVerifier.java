/*
 * Verifies installed handwriting payloads by SHA-256: the model and provenance assets first, then
 * the ARM64 native library from the extracted library directory or, failing that, from the app's
 * APK files. Any read failure, missing library or hash mismatch surfaces as IllegalStateException,
 * so the recognizer's create stops before opening the engine.
 */
package com.jalvivel.handwriting.runtime.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Re-verifies the installed model/provenance assets and the ARM64 native payload. */
final class InstalledPayloadVerifier {
  private static final String MODEL_ASSET = "models/zh-Hani-CN.modelpack";
  private static final String PROVENANCE_ASSET = "jalvivel-digitalink-offline-provenance.json";
  private static final String NATIVE_FILE = "libdigitalink.so";
  private static final String NATIVE_ENTRY = "lib/arm64-v8a/" + NATIVE_FILE;

  private InstalledPayloadVerifier() {}

  public static void verify(
      Context context, String modelSha256, String provenanceSha256, String nativeSha256) {
    Objects.requireNonNull(context, "context");
    // Both assets open in one try-with-resources; a failure opening or reading either becomes
    // IllegalStateException. The model is hashed first, so a model mismatch stops before the
    // provenance is read.
    try (InputStream modelPack = context.getAssets().open(MODEL_ASSET);
        InputStream provenance = context.getAssets().open(PROVENANCE_ASSET)) {
      requireHash("model", modelPack, modelSha256);
      requireHash("provenance", provenance, provenanceSha256);
    } catch (IOException exception) {
      throw new IllegalStateException("cannot verify bundled handwriting assets", exception);
    }
    // Runs only after both assets pass, outside the asset try, with its own error messages.
    verifyNativeLibrary(context.getApplicationInfo(), nativeSha256);
  }

  /** Prefers an extracted library when present; otherwise hashes the first ARM64 entry found in the APKs. */
  private static void verifyNativeLibrary(ApplicationInfo applicationInfo, String expectedHash) {
    // A null library directory skips straight to the APK search.
    File extractedLibrary =
        applicationInfo.nativeLibraryDir == null
            ? null
            : new File(applicationInfo.nativeLibraryDir, NATIVE_FILE);
    if (extractedLibrary != null && extractedLibrary.isFile()) {
      try (InputStream input = new FileInputStream(extractedLibrary)) {
        requireHash("native library", input, expectedHash);
      } catch (IOException exception) {
        throw new IllegalStateException("cannot verify extracted native library", exception);
      }
      return;
    }

    // Base APK first, then splits in listed order; the first APK holding the entry decides, and a
    // mismatch there throws without trying later APKs.
    ArrayList<String> apkPaths = new ArrayList<>();
    if (applicationInfo.sourceDir != null) apkPaths.add(applicationInfo.sourceDir);
    if (applicationInfo.splitSourceDirs != null) {
      for (String apkPath : applicationInfo.splitSourceDirs) apkPaths.add(apkPath);
    }
    for (String apkPath : apkPaths) {
      try (ZipFile apk = new ZipFile(apkPath)) {
        ZipEntry entry = apk.getEntry(NATIVE_ENTRY);
        // An APK without the entry is skipped, but an IOException opening any APK aborts
        // verification.
        if (entry == null) continue;
        try (InputStream input = apk.getInputStream(entry)) {
          requireHash("native library", input, expectedHash);
          return;
        }
      } catch (IOException exception) {
        throw new IllegalStateException("cannot verify APK native library", exception);
      }
    }
    throw new IllegalStateException("bundled ARM64 handwriting library is missing");
  }

  /** Hashes the whole stream and rejects it unless its SHA-256 matches the expected value. */
  public static void requireHash(String label, InputStream input, String expectedHash)
      throws IOException {
    MessageDigest digest;
    try {
      // Every Java platform is required to provide SHA-256, so a missing algorithm is treated as
      // impossible.
      digest = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException exception) {
      throw new AssertionError(exception);
    }
    // Reads the stream to its end in 1 MiB chunks; the caller owns and closes the stream.
    byte[] buffer = new byte[1024 * 1024];
    for (int count; (count = input.read(buffer)) != -1; ) {
      digest.update(buffer, 0, count);
    }
    StringBuilder actual = new StringBuilder(64);
    for (byte value : digest.digest()) {
      // Each of the 32 digest bytes becomes two lowercase hex digits (byte -1 gives "ff" via &
      // 0xff), giving 64 characters. The comparison is case-sensitive, so expected hashes must be
      // lowercase.
      actual.append(String.format("%02x", value & 0xff));
    }
    if (!actual.toString().equals(expectedHash)) {
      throw new IllegalStateException(label + " SHA-256 mismatch: " + actual);
    }
  }
}
