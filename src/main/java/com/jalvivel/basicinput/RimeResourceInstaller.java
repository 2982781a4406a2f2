package com.jalvivel.basicinput;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Copies the bundled Rime files from assets into no-backup storage and checks each one by size and
 * SHA-256. The install directory is named by RESOURCE_ID and is reused only while every file still
 * matches.
 */
final class RimeResourceInstaller {
  /**
   * The manifest is copied and verified like any entry in FILES. An install counts as valid only
   * when the manifest and every file match.
   */
  private static final ResourceFile MANIFEST =
      new ResourceFile(
          "shared/jalvivel-rime-resource-manifest.json",
          "98ad18dd95ad16dedb173aacf9eb2c9ab526821545311e5c4dd94d9d834552a8",
          7939L);

  /**
   * Paths must start with shared/ or prebuilt/, or the class fails to initialize. If an asset
   * changes without its hash and size being updated here, every install attempt throws in
   * copyAsset.
   */
  private static final List<ResourceFile> FILES =
      Collections.unmodifiableList(
          Arrays.asList(
              new ResourceFile(
                  "prebuilt/default.yaml",
                  "8b676276c82aa170ec8fbf8875c29566787cccc99fa00a0823cfa2a5ac146b21",
                  5002L),
              new ResourceFile(
                  "prebuilt/melt_eng.prism.bin",
                  "9f5aa3e4488530a1cdde500ce6d3ed880738d6a778bf3f87db0c4f6f20db1a65",
                  8388504L),
              new ResourceFile(
                  "prebuilt/melt_eng.reverse.bin",
                  "578dfab5da1d38d10bde7c9f15443a414f031852013e63ebe880add5cdab67ec",
                  244628L),
              new ResourceFile(
                  "prebuilt/melt_eng.schema.yaml",
                  "8fbd1ae7cd0c628e9f4c1c446550bdcbf4db9990cd43a1bd2bed78535de6019a",
                  24640L),
              new ResourceFile(
                  "prebuilt/melt_eng.table.bin",
                  "1fd7ea303d5e613001b5f5dd5d353c6618d8be58c9f20d5493a008e8b993a1b7",
                  639148L),
              new ResourceFile(
                  "prebuilt/jalvivel_cn_en.prism.bin",
                  "908a99dc594031d57dd250b63446978aac3e9267e7f071624108016385df76d5",
                  22844L),
              new ResourceFile(
                  "prebuilt/jalvivel_cn_en.reverse.bin",
                  "9e3fb510dfe7e665ea6113399b48d894265793f72c7b0b0f3c98d36f88886f30",
                  19680L),
              new ResourceFile(
                  "prebuilt/jalvivel_cn_en.table.bin",
                  "cd8c18f20c852c1fdbfaaef9673ba9a2be94915c4bc2e87db0233917072f4e2c",
                  34588L),
              new ResourceFile(
                  "prebuilt/jalvivel_emoji.prism.bin",
                  "c0edbf7ff02b7263dcdb687e226f9b1354cb0661104f4aaa84b4bd72b74b4091",
                  104764L),
              new ResourceFile(
                  "prebuilt/jalvivel_emoji.reverse.bin",
                  "28189b158b7f2854534fcfe3c16c5d476b2b1c4ce0e159462d486f39b5d3163c",
                  58780L),
              new ResourceFile(
                  "prebuilt/jalvivel_emoji.table.bin",
                  "ee386f62e3f61c21ac2cee38c8169c7f8e27cb54fd025def916f63ac87122376",
                  138060L),
              new ResourceFile(
                  "prebuilt/jalvivel_ice.prism.bin",
                  "177db937ec8f2ec304a3fbf50fce8edf937ef0b44503fe9fda5d9b060db2b6df",
                  51104L),
              new ResourceFile(
                  "prebuilt/jalvivel_ice.schema.yaml",
                  "c0f52d73443963b74007c0b279157307825f7e5039b146c363e20e4b0a0a1c52",
                  8995L),
              new ResourceFile(
                  "prebuilt/jalvivel_ice_private.schema.yaml",
                  "a7c2529e8f37ea39b91dc937586c33d96d9d1f3f0ac7157a6d65099bf8335fea",
                  8985L),
              new ResourceFile(
                  "prebuilt/jalvivel_ice_t9.prism.bin",
                  "ccd7bb0a8d48e62a9d6b9cc711c425aca19fa9198416a5a7aad4c89a1e3881bc",
                  41504L),
              new ResourceFile(
                  "prebuilt/jalvivel_ice_t9.schema.yaml",
                  "d6579f9e88c7fd60c28cfde108a2af7e37aab9e2b6922575ab25e47ad67e4fce",
                  9001L),
              new ResourceFile(
                  "prebuilt/jalvivel_ice_t9_private.schema.yaml",
                  "c5f8f8d4abe2456ac6efcf35d03bdf98c9b3038d0b496c088fddf6a08e5b9e22",
                  8991L),
              new ResourceFile(
                  "prebuilt/rime_ice.reverse.bin",
                  "bec53789b91f5cf973937130e0aeee6fb3f863d700dbd05843ecbe81aee9c7a9",
                  57336L),
              new ResourceFile(
                  "prebuilt/rime_ice.table.bin",
                  "19e2c37c44e29cddd0fae77b83fb3ddeef6a2593db6fa1521ee0c8e0c6281124",
                  17668572L),
              new ResourceFile(
                  "prebuilt/stroke.prism.bin",
                  "818a0d027e925606610a46a2314dda5293c4b67265fffc91a776df4b79818e03",
                  3501372L),
              new ResourceFile(
                  "prebuilt/stroke.reverse.bin",
                  "e188d5d278e6bea641904787ef73d25e44ff3efaa00e4bdcaa2ab2584eaad086",
                  1498516L),
              new ResourceFile(
                  "prebuilt/stroke.schema.yaml",
                  "588426678f74473f57956e0f7f01518d215dd434ff6c6592805fbae9d6b1b691",
                  1881L),
              new ResourceFile(
                  "prebuilt/stroke.table.bin",
                  "1b300c1d63eda314d9d0f048c51dc7530572c12cff9beab8575ab74e55c0bc3b",
                  4548476L),
              new ResourceFile(
                  "prebuilt/stroke_private.schema.yaml",
                  "5cae148f5b3020401dce1d6d45b47d2ebf83c37aa7feb4858e88f1ad621bafd6",
                  1902L),
              new ResourceFile(
                  "shared/han_pinyin.tsv",
                  "51cb6fc59a0efdeebe5aabb45982189fff4fe1f221daea559e1d70ae5f06edd4",
                  88355L),
              new ResourceFile(
                  "shared/lua/autocap_filter.lua",
                  "8b1cb8d836d0e544cc63278f31ab0c6e32a877083972535aa88049b4a6b37663",
                  2404L),
              new ResourceFile(
                  "shared/lua/corrector.lua",
                  "d67dc58716925ea253e19817dbbd3e97b391c34d8d4431cd6e4d138f1f6e4e73",
                  19687L),
              new ResourceFile(
                  "shared/lua/reduce_english_filter.lua",
                  "cf7fc268192c70fb1411942c067773e0cabcde6a9c2282a252baa148253970f3",
                  6299L),
              new ResourceFile(
                  "shared/lua/stroke_wildcard_translator.lua",
                  "f8cf190ce8763f0f869c62df16dfe3d4a854889d1b3c2b52577818fe3e813ce7",
                  1723L),
              new ResourceFile(
                  "shared/lua/t9_preedit.lua",
                  "9b69b73950ce23fb2e225263bcf19792cf2faa28a42162fcb6c2c11416123a53",
                  689L),
              new ResourceFile(
                  "shared/opencc/STCharacters.ocd2",
                  "1ec2298310ca5a9151a554ea57bd86a6296ce917e4cdd1dd0884f789c477641b",
                  45310L),
              new ResourceFile(
                  "shared/opencc/STPhrases.ocd2",
                  "af9bd077928fbdd03fcc8582dac85eb39e4b9401c2b0370bbc258435f8239421",
                  927308L),
              new ResourceFile(
                  "shared/opencc/s2t.json",
                  "710bb970e406d9c0a3dd33c609248686cf1c5578d064b7b7fc89e70fbb9ea75d",
                  406L),
              new ResourceFile(
                  "shared/jalvivel_cells.dict.yaml",
                  "1cc47cd7a1c88bd1970c074d04319215670d5ea5d38e2ef5947d823066e4b69c",
                  112L),
              new ResourceFile(
                  "shared/predict.db",
                  "94efe6f58ddabc9d0f42e21c2890f325f11513fbf4b3c22a28561d3f1b8428f1",
                  6055344L)));

  /**
   * Names the install directory under base. pruneStaleResources deletes every sibling with a
   * different name.
   */
  private static final String RESOURCE_ID =
      "5ef826d11a71db402c3ea8205aea76a5c7b856b634843003926ef0ed4e87277a";

  // File locks do not exclude threads in the same process, so installs are also
  // serialized on this monitor.
  static final Object INSTALL_MONITOR = new Object();

  private RimeResourceInstaller() {
  }

  /**
   * Writes one asset under parent at its relative path, then re-reads it from disk. Throws if the
   * written bytes do not match the entry.
   */
  private static void copyAsset(AssetManager assets, ResourceFile resource, File parent)
      throws IOException {
    File output = new File(parent, resource.path);
    requireDescendant(parent, output);
    mkdirsNoSymlink(output.getParentFile());
    try (InputStream input = assets.open(assetPath(resource.path), AssetManager.ACCESS_STREAMING);
        FileOutputStream stream = new FileOutputStream(output)) {
      // The buffer is 1 << 20 = 1,048,576 bytes. It only sets the chunk size, not a file limit.
      byte[] buffer = new byte[1 << 20];
      for (int read = input.read(buffer); read != -1; read = input.read(buffer)) {
        stream.write(buffer, 0, read);
      }
      // Syncs to disk before verification so the files are durable before staging is moved into
      // place.
      stream.getFD().sync();
    }
    if (!verifyFile(output, resource)) {
      throw new IllegalStateException("bundled Rime file is invalid: " + resource.path);
    }
  }

  // Deletes symbolic links without following them.
  public static void deleteTree(File file) throws IOException {
    java.nio.file.Path path = file.toPath();
    if (!file.exists() && !Files.isSymbolicLink(path)) {
      return;
    }
    Files.walkFileTree(
        path,
        new SimpleFileVisitor<java.nio.file.Path>() {
          @Override
          public FileVisitResult visitFile(
              java.nio.file.Path visitedPath,
              BasicFileAttributes attributes) throws IOException {
            Files.delete(visitedPath);
            return FileVisitResult.CONTINUE;
          }

          @Override
          public FileVisitResult postVisitDirectory(
              java.nio.file.Path visitedPath,
              IOException error) throws IOException {
            // Rethrows a listing failure so the original cause is reported instead of a later
            // delete failure on a non-empty directory.
            if (error != null) {
              throw error;
            }
            Files.delete(visitedPath);
            return FileVisitResult.CONTINUE;
          }
        });
  }

  /**
   * Verifies the bundled manifest before touching disk, then installs under both locks and prunes
   * old installs. Every failure surfaces as IllegalStateException.
   */
  public static Layout install(Context context) {
    File noBackupRoot = context.getNoBackupFilesDir();
    if (noBackupRoot == null) {
      throw new IllegalStateException("no-backup directory is unavailable");
    }
    File root = new File(noBackupRoot, "jalvivel-sdk/2.3.0/rime");
    File base = new File(new File(root, "main"), "base");
    File install = new File(base, RESOURCE_ID);
    File user = new File(root, "user");
    // Canonical containment is checked before any directory is created, so a link inside the
    // no-backup tree cannot redirect creation elsewhere.
    requireDescendant(noBackupRoot, root);
    requireDescendant(root, install);
    requireDescendant(root, user);
    verifyBundledManifest(context.getAssets());
    mkdirsNoSymlink(root);
    mkdirsNoSymlink(base);
    mkdirsNoSymlink(user);
    File lockFile = new File(root, "install.lock");
    synchronized (INSTALL_MONITOR) {
      try (RandomAccessFile lockHandle = new RandomAccessFile(lockFile, "rw");
          FileChannel channel = lockHandle.getChannel();
          FileLock ignored = channel.lock()) {
        // Checked again inside the lock because another thread or process may have finished the
        // install while this one waited.
        if (!verifyInstalled(install)) {
          installFresh(context.getAssets(), base, install);
          if (!verifyInstalled(install)) {
            throw new IllegalStateException("installed Rime resource verification failed");
          }
        }
        // Runs even when the install was already valid, so leftover staging directories and older
        // resource ids are removed on every call.
        RimeResourceInstaller.pruneStaleResources(base, install);
      } catch (IOException error) {
        throw new IllegalStateException("cannot install bundled Rime resources", error);
      }
    }
    File shared = new File(install, "shared");
    File prebuilt = new File(install, "prebuilt");
    return new Layout(root, install, shared, prebuilt, user);
  }

  /**
   * Builds in a staging directory and moves it into place, so the install directory is either
   * absent or complete. The old install is deleted first because an atomic move onto an existing
   * non-empty directory fails.
   */
  private static void installFresh(AssetManager assets, File base, File install)
      throws IOException {
    File staging = new File(base, RESOURCE_ID + ".installing");
    deleteTree(install);
    deleteTree(staging);
    mkdirsNoSymlink(staging);
    try {
      copyAsset(assets, MANIFEST, staging);
      for (ResourceFile resource : FILES) {
        copyAsset(assets, resource, staging);
      }
      if (!verifyInstalled(staging)) {
        throw new IllegalStateException("new Rime resource installation is invalid");
      }
      Files.move(
          staging.toPath(),
          install.toPath(),
          StandardCopyOption.ATOMIC_MOVE);
    } finally {
      // After a successful move the staging path no longer exists, so this only removes the
      // remains of a failed copy or move.
      deleteTree(staging);
    }
  }

  /**
   * The second isDirectory call accepts a directory created concurrently after mkdirs returned
   * false. isDirectory follows links, so a link to a directory passes the first check and is
   * rejected only by the symlink test.
   */
  public static void mkdirsNoSymlink(File directory) {
    if (!directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
      throw new IllegalStateException("cannot create directory: " + directory);
    }
    if (Files.isSymbolicLink(directory.toPath())) {
      throw new IllegalStateException("directory must not be a symbolic link: " + directory);
    }
  }

  /**
   * current must sit directly inside base after canonical resolution. Every other entry in base is
   * deleted, including any staging directory.
   */
  public static void pruneStaleResources(File base, File current) throws IOException {
    File canonicalBase = base.getCanonicalFile();
    if (!current.getParentFile().getCanonicalFile().equals(canonicalBase)) {
      throw new IllegalStateException("current Rime resource is outside the resource root");
    }
    File[] resources = base.listFiles();
    if (resources == null) {
      // A null listing means the directory could not be read. It is reported instead of being
      // treated as empty.
      throw new IOException("cannot list Rime resource root");
    }
    for (File resource : resources) {
      if (resource.getName().equals(current.getName())) {
        continue;
      }
      if (!resource.getParentFile().getCanonicalFile().equals(canonicalBase)) {
        throw new IllegalStateException("stale Rime resource is outside the resource root");
      }
      deleteTree(resource);
    }
  }

  /**
   * Compares canonical paths, so ".." and symbolic links are resolved first. The appended
   * separator rejects a child equal to parent and sibling prefixes, for example /x/rime2 under
   * /x/rime.
   */
  public static void requireDescendant(File parent, File child) {
    try {
      String parentPath = parent.getCanonicalPath();
      String childPath = child.getCanonicalPath();
      if (!childPath.startsWith(parentPath + File.separator)) {
        throw new IllegalStateException("path escapes the SDK namespace");
      }
    } catch (IOException error) {
      throw new IllegalStateException("cannot resolve SDK storage path", error);
    }
  }

  public static void requireSha256(InputStream input, String expected, String label)
      throws IOException {
    String actual = sha256(input);
    if (!actual.equals(expected)) {
      throw new IllegalStateException(label + " SHA-256 mismatch: " + actual);
    }
  }

  /**
   * Reads the stream to its end but leaves closing it to the caller. Returns 64 lowercase hex
   * characters, the form ResourceFile requires.
   */
  public static String sha256(InputStream input) throws IOException {
    final MessageDigest digest;
    try {
      digest = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException error) {
      // Every Java platform is required to provide SHA-256, so this branch is treated as
      // unreachable.
      throw new AssertionError(error);
    }
    byte[] buffer = new byte[1 << 20];
    for (int read = input.read(buffer); read != -1; read = input.read(buffer)) {
      digest.update(buffer, 0, read);
    }
    StringBuilder result = new StringBuilder(64);
    for (byte value : digest.digest()) {
      // Masking avoids sign extension. For example, byte -1 becomes 255 and is written as "ff".
      result.append(String.format("%02x", value & 0xff));
    }
    return result.toString();
  }

  /**
   * Rejects null, empty, absolute and backslash paths, and ".." at the start, middle or end. Also
   * rejects "." and ".." on their own.
   */
  public static void validateRelativePath(String path) {
    if (path == null
        || path.isEmpty()
        || path.startsWith("/")
        || path.contains("\\")
        || path.equals(".")
        || path.equals("..")
        || path.startsWith("../")
        || path.contains("/../")
        || path.endsWith("/..")) {
      throw new IllegalArgumentException("invalid resource path");
    }
    if (!path.startsWith("shared/") && !path.startsWith("prebuilt/")) {
      throw new IllegalArgumentException("resource path is outside the read-only roots");
    }
  }

  private static String assetPath(String relativePath) {
    return "jalvivel/rime/" + relativePath;
  }

  /**
   * Only the manifest's hash is checked against the assets here. Every other asset is checked
   * after it is copied.
   */
  private static void verifyBundledManifest(AssetManager assets) {
    try (InputStream input = assets.open(assetPath(MANIFEST.path), AssetManager.ACCESS_STREAMING)) {
      requireSha256(input, MANIFEST.sha256, "bundled Rime manifest");
    } catch (IOException error) {
      throw new IllegalStateException("cannot verify bundled Rime manifest", error);
    }
  }

  /**
   * Reports every mismatch or read error as false instead of throwing. A size of -1 skips the
   * length check, which otherwise avoids hashing a file of the wrong size.
   */
  private static boolean verifyFile(File file, ResourceFile resource) {
    if (!file.isFile() || Files.isSymbolicLink(file.toPath())) {
      return false;
    }
    if (resource.size >= 0L && file.length() != resource.size) {
      return false;
    }
    try (InputStream input = new FileInputStream(file)) {
      return resource.sha256.equals(sha256(input));
    } catch (IOException error) {
      return false;
    }
  }

  private static boolean verifyInstalled(File install) {
    if (!install.isDirectory() || Files.isSymbolicLink(install.toPath())) {
      return false;
    }
    if (!verifyFile(new File(install, MANIFEST.path), MANIFEST)) {
      return false;
    }
    for (ResourceFile resource : FILES) {
      if (!verifyFile(new File(install, resource.path), resource)) {
        return false;
      }
    }
    return true;
  }

  /**
   * baseDirectory receives the resource-id install directory from install(), not the parent base
   * directory.
   */
  public static final class Layout {
    final File rootDirectory;
    final File baseDirectory;
    final File sharedDirectory;
    final File prebuiltDirectory;
    final File userDirectory;

    public Layout(
        File rootDirectory,
        File baseDirectory,
        File sharedDirectory,
        File prebuiltDirectory,
        File userDirectory) {
      this.rootDirectory = rootDirectory;
      this.baseDirectory = baseDirectory;
      this.sharedDirectory = sharedDirectory;
      this.prebuiltDirectory = prebuiltDirectory;
      this.userDirectory = userDirectory;
    }
  }

  public static final class ResourceFile {
    final String path;
    final String sha256;
    final long size;

    /**
     * A size of -1 means no length check. Anything below -1 is rejected. The hash must be
     * lowercase hex, matching the output of sha256.
     */
    public ResourceFile(String path, String sha256, long size) {
      validateRelativePath(path);
      if (sha256 == null || !sha256.matches("[0-9a-f]{64}")) {
        throw new IllegalArgumentException("invalid SHA-256");
      }
      if (size < -1L) {
        throw new IllegalArgumentException("invalid file size");
      }
      this.path = path;
      this.sha256 = sha256;
      this.size = size;
    }
  }

}
