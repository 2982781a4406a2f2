/*
 * Copies the bundled zh-Hani-CN model pack from app assets into no-backup storage and checks it
 * before use. install names the install directory after the SHA-256 of the asset, so an unchanged
 * pack is reused once it re-verifies and a changed one gets a new directory. A fresh install
 * extracts into a temporary directory, verifies the manifest's sizes and hashes there, then
 * renames it into place, all under one static lock.
 */
package com.jalvivel.digitalink.offline;

import android.content.Context;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ModelPackInstaller {
    private static final String ASSET_PATH = "models/zh-Hani-CN.modelpack";
    private static final String SCHEMA = "jalvivel-digitalink-local-model-v1";
    private static final String LANGUAGE_TAG = "zh-Hani-CN";
    private static final String SDK_VERSION = "19.0.0";
    /**
     * Cap on the bytes of all extracted entries together: 64 MiB, or 67,108,864 bytes.
     */
    private static final long MAX_UNPACKED_BYTES = 64L * 1024L * 1024L;
    private static final int BUFFER_SIZE = 64 * 1024;
    /**
     * Serializes the check, extract and rename steps of install across threads.
     */
    private static final Object INSTALL_LOCK = new Object();
    /**
     * The archive must hold exactly these flat names, each once.
     */
    private static final Set<String> ALLOWED_ENTRIES = new HashSet<>(Arrays.asList(
            "manifest.json", "recognition_spec.bin", "model.tflite", "language_model.fst"));
    /**
     * Files that manifest.json must describe; the manifest itself is not listed.
     */
    private static final Set<String> MODEL_FILES = new HashSet<>(Arrays.asList(
            "recognition_spec.bin", "model.tflite", "language_model.fst"));

    private ModelPackInstaller() {
    }

    /**
     * Paths of a verified model and the hash of the asset pack they came from.
     */
    public static final class InstalledModel {
        final File recognitionSpecification;
        final File tfliteModel;
        final File languageModel;
        final String packageSha256;

        public InstalledModel(File recognitionSpecification, File tfliteModel, File languageModel, String packageSha256) {
            this.recognitionSpecification = recognitionSpecification;
            this.tfliteModel = tfliteModel;
            this.languageModel = languageModel;
            this.packageSha256 = packageSha256;
        }
    }

    /**
     * Checked I/O and JSON failures come out as DigitalInkException; runtime exceptions and errors
     * pass through unchanged.
     */
    public static InstalledModel install(Context context) {
        Context appContext = context.getApplicationContext();
        try {
            String packageSha256;
            try (InputStream input = appContext.getAssets().open(ASSET_PATH)) {
                packageSha256 = sha256(input);
            }
            File root = new File(new File(appContext.getNoBackupFilesDir(), "digitalink"), LANGUAGE_TAG);
            File target = new File(root, packageSha256);
            synchronized (INSTALL_LOCK) {
                // An existing directory is used only if it verifies again; otherwise it is deleted
                // and rebuilt below.
                if (target.isDirectory()) {
                    try {
                        return verify(target, packageSha256);
                    } catch (IOException | JSONException ignored) {
                        deleteRecursively(target);
                    }
                }
                if (!root.isDirectory() && !root.mkdirs()) {
                    throw new IOException("无法创建模型根目录: " + root);
                }
                // Extracting into a separate directory keeps partial content from ever appearing
                // under the final hash name; the pid and clock reading in the name keep it apart
                // from leftovers of earlier attempts.
                File temporary = new File(root, packageSha256 + ".tmp-" + android.os.Process.myPid() + "-" + SystemClock.elapsedRealtimeNanos());
                if (temporary.exists()) {
                    deleteRecursively(temporary);
                }
                if (!temporary.mkdirs()) {
                    throw new IOException("无法创建模型临时目录: " + temporary);
                }
                try {
                    extract(appContext, temporary);
                    // Verification precedes the rename so only checked content gets the final
                    // name.
                    InstalledModel temporaryModel = verify(temporary, packageSha256);
                    if (!temporary.renameTo(target)) {
                        throw new IOException("无法原子发布模型目录: " + target);
                    }
                    // verify returned paths inside the temporary directory, which is gone after
                    // the rename, so the same file names are rebuilt under target.
                    return new InstalledModel(
                            new File(target, temporaryModel.recognitionSpecification.getName()),
                            new File(target, temporaryModel.tfliteModel.getName()),
                            new File(target, temporaryModel.languageModel.getName()),
                            packageSha256);
                } catch (IOException | JSONException | RuntimeException | Error e) {
                    // A failure while deleting the partial directory is attached as suppressed so
                    // the original cause is what propagates.
                    try {
                        if (temporary.exists()) {
                            deleteRecursively(temporary);
                        }
                    } catch (IOException cleanupFailure) {
                        e.addSuppressed(cleanupFailure);
                    }
                    throw e;
                }
            }
        } catch (IOException | JSONException e) {
            throw new DigitalInkException("安装内置中文模型失败", e);
        }
    }

    private static void extract(Context context, File target) throws IOException {
        HashSet<String> actual = new HashSet<>();
        try (InputStream input = context.getAssets().open(ASSET_PATH);
             ZipInputStream zip = new ZipInputStream(new BufferedInputStream(input))) {
            byte[] buffer = new byte[BUFFER_SIZE];
            long total = 0;
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                String name = entry.getName();
                // Directories, unknown or nested names and repeats are rejected before any file is
                // opened, so no entry writes outside target or overwrites an earlier one.
                if (entry.isDirectory() || !ALLOWED_ENTRIES.contains(name)
                        || name.contains("/") || !actual.add(name)) {
                    throw new IOException("非法或重复模型包入口: " + name);
                }
                File output = new File(target, name);
                try (FileOutputStream out = new FileOutputStream(output);
                     BufferedOutputStream buffered = new BufferedOutputStream(out)) {
                    int read;
                    while ((read = zip.read(buffer)) != -1) {
                        // The running total spans all entries and is checked before writing; for
                        // example, a 65,536-byte chunk taking it from 67,100,000 to 67,165,536
                        // fails unwritten.
                        total += read;
                        if (total > MAX_UNPACKED_BYTES) {
                            throw new IOException("模型包解压总量超过限制");
                        }
                        buffered.write(buffer, 0, read);
                    }
                }
                zip.closeEntry();
            }
        }
        // An archive missing any of the four names fails here.
        if (!actual.equals(ALLOWED_ENTRIES)) {
            throw new IOException("模型包入口集合不完整: " + actual);
        }
    }

    /**
     * Checks root against its own manifest: fixed schema, language tag and SDK version, then
     * exactly the three model files with matching length and SHA-256; a mismatch throws
     * IOException, a malformed or missing field JSONException.
     */
    private static InstalledModel verify(File root, String expectedPackageSha256)
            throws IOException, JSONException {
        JSONObject manifest = new JSONObject(readUtf8(new File(root, "manifest.json"), 128 * 1024));
        requireEquals(SCHEMA, manifest.getString("schema"), "schema");
        requireEquals(LANGUAGE_TAG, manifest.getString("language_tag"), "language_tag");
        requireEquals(SDK_VERSION, manifest.getString("sdk_version"), "sdk_version");
        JSONArray files = manifest.getJSONArray("files");
        if (files.length() != MODEL_FILES.size()) {
            throw new IOException("manifest 文件数量错误: " + files.length());
        }
        Map<String, ManifestEntry> expected = new HashMap<>();
        for (int i = 0; i < files.length(); i++) {
            JSONObject item = files.getJSONObject(i);
            String name = item.getString("name");
            // Unknown and repeated names are rejected so the map holds one entry per listed file.
            if (!MODEL_FILES.contains(name) || expected.containsKey(name)) {
                throw new IOException("manifest 文件名非法或重复: " + name);
            }
            expected.put(name, new ManifestEntry(item.getLong("bytes"), item.getString("sha256")));
        }
        if (!expected.keySet().equals(MODEL_FILES)) {
            throw new IOException("manifest 文件集合不完整");
        }
        for (Map.Entry<String, ManifestEntry> item : expected.entrySet()) {
            File file = new File(root, item.getKey());
            ManifestEntry entry = item.getValue();
            // Length is compared before hashing, so a truncated file fails without being read.
            if (!file.isFile() || file.length() != entry.bytes) {
                throw new IOException("模型文件大小不匹配: " + item.getKey());
            }
            String actualSha;
            try (FileInputStream input = new FileInputStream(file)) {
                actualSha = sha256(input);
            }
            // Hashes compare as exact strings, so the manifest must use the lowercase hex that
            // sha256 produces.
            requireEquals(entry.sha256, actualSha, item.getKey() + " sha256");
        }
        return new InstalledModel(
                new File(root, "recognition_spec.bin"),
                new File(root, "model.tflite"),
                new File(root, "language_model.fst"),
                expectedPackageSha256);
    }

    private static void requireEquals(String expected, String actual, String field) throws IOException {
        if (!expected.equals(actual)) {
            throw new IOException(field + " 不匹配，期望 " + expected + "，实际 " + actual);
        }
    }

    /**
     * Stops with IOException once more than maxBytes are read rather than buffering a file of any
     * size; the manifest is read with a 128 KiB cap.
     */
    private static String readUtf8(File file, int maxBytes) throws IOException {
        try (FileInputStream input = new FileInputStream(file);
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int read;
            int total = 0;
            while ((read = input.read(buffer)) != -1) {
                total += read;
                if (total > maxBytes) {
                    throw new IOException("manifest 过大");
                }
                output.write(buffer, 0, read);
            }
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Reads the stream to its end and returns 64 lowercase hex characters; the caller closes the
     * stream.
     */
    private static String sha256(InputStream input) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = input.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
        }
        StringBuilder builder = new StringBuilder(64);
        for (byte value : digest.digest()) {
            // Masking gives 0 to 255 so each byte prints as two digits; byte -1 becomes 255,
            // printed ff.
            builder.append(String.format(Locale.ROOT, "%02x", value & 0xff));
        }
        return builder.toString();
    }

    /**
     * Children go first because File.delete fails on a non-empty directory; listFiles gives null
     * for a plain file, which is then deleted directly.
     */
    private static void deleteRecursively(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (!file.delete()) {
            throw new IOException("无法删除损坏模型缓存: " + file);
        }
    }

    /**
     * Expected length and SHA-256 hex of one model file, as listed in the manifest.
     */
    public static final class ManifestEntry {
        final long bytes;
        final String sha256;

        public ManifestEntry(long bytes, String sha256) {
            this.bytes = bytes;
            this.sha256 = sha256;
        }
    }
}
