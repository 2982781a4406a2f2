/*
 * Copies bundled Rime schema and data files from the app's assets into a per-id directory under
 * the no-backup files dir and returns their Layout. install first checks the bundled manifest's
 * hash and creates the directory tree. Then, holding both INSTALL_MONITOR and a file lock, it
 * checks the installed copy against the hashes and sizes listed here. If any file fails,
 * installFresh copies every asset into a staging directory, verifies it and renames it into place
 * atomically. Finally every other entry under base is deleted, and paths are checked throughout to
 * stay inside their parent and not be symbolic links.
 */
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

final class RimeResourceInstaller {
  /**
   * Checked twice: its bundled asset is hashed before any directory is created, and its installed
   * copy is checked along with every entry of FILES.
   */
  private static final ResourceFile MANIFEST =
      new ResourceFile(
          "shared/jalvivel-rime-resource-manifest.json",
          "82e2de718e253a7c94d226c911bce17ef040c3c3c66786306d749d26e1f81fd9",
          2203L);

  /**
   * Paths must start with shared/ or prebuilt/, or the class fails to initialize. If an asset
   * changes without its hash and size being updated here, every install attempt throws in
   * copyAsset. The app's compiled dictionaries can't be had: these are the schemas it ships over
   * Debian's dictionaries, which the Rime library reads from Debian's own data (see
   * stubs/native/rime_jni.c).
   */
  private static final List<ResourceFile> FILES =
      Collections.unmodifiableList(
          Arrays.asList(
              new ResourceFile(
                  "prebuilt/default.yaml",
                  "7b0b12f39c6c54417842387ffa0bedfd774bd35f389798411769927dc29d90f9",
                  465L),
              new ResourceFile(
                  "shared/default.yaml",
                  "31d3aeee02c8b1b95fdcff86558b46f3bca040e585ef9615616bf366f15e4da3",
                  344L),
              new ResourceFile(
                  "shared/han_pinyin.tsv",
                  "d038a4f906ca28516272929896bbc28492b82b1c857033aa7b6b19f6c7eb2ab1",
                  54642L),
              new ResourceFile(
                  "shared/jalvivel_cells.dict.yaml",
                  "6df3fed764f2ead79d6e2d69cc939d4029c914a4392216c09fea0027066d0a99",
                  113L),
              new ResourceFile(
                  "shared/jalvivel_ice.schema.yaml",
                  "ba51d6078b9e4c990cd796ff3d147202a88eb4358ffd8e42c77d0644bfaedc6b",
                  1031L),
              new ResourceFile(
                  "shared/jalvivel_ice_private.schema.yaml",
                  "827b2407f9533fdb00e774f451b2c47c6046a068aad14b40830be6d48a679895",
                  1056L),
              new ResourceFile(
                  "shared/jalvivel_ice_t9.schema.yaml",
                  "5ec6086a0a915a58879ee8416f4ff8a18f15bbe93427133ab7f95eb0d11cb77a",
                  1022L),
              new ResourceFile(
                  "shared/jalvivel_ice_t9_private.schema.yaml",
                  "c75f378ed3ba076df4533b00716c0e124050c8cd10750c81596e936c50388050",
                  1047L),
              new ResourceFile(
                  "shared/lua/t9_preedit.lua",
                  "7d62b5420f98659a73a0003363801cf83239e1b5b5309f6e29f7440f10ab6780",
                  460L),
              new ResourceFile(
                  "shared/melt_eng.dict.yaml",
                  "0cf88f7058ffd5cc031630cb1d5a8f9e71ee9259588a9d292ba54f8a3ee66fa9",
                  348710L),
              new ResourceFile(
                  "shared/melt_eng.schema.yaml",
                  "1069d11323d77790dd9f0939627e8938a7182b5f38356f3ecb309ae9e4e37f70",
                  554L),
              new ResourceFile(
                  "shared/stroke.schema.yaml",
                  "43bf06af69bfa34497779c2a74a14b55f56ccaffe148b5fb2e0942e60d1679e5",
                  736L),
              new ResourceFile(
                  "shared/stroke_private.schema.yaml",
                  "02d39dc3da402fdea9effff1cbcbc84703d242cda4350984bbaace573dcda03c",
                  761L)));

  /**
   * Names the install directory under base. Any other entry there, including a leftover staging
   * directory, is deleted by pruneStaleResources, so a new value makes the old tree stale on the
   * next install.
   */
  private static final String RESOURCE_ID =
      "5ef826d11a71db402c3ea8205aea76a5c7b856b634843003926ef0ed4e87277a";

  // File locks do not exclude threads in the same process, so installs are also
  // serialized on this monitor.
  static final Object INSTALL_MONITOR = new Object();

  private RimeResourceInstaller() {
  }

  /**
   * A hash or size mismatch throws IllegalStateException rather than IOException. install
   * therefore passes it on unwrapped, while installFresh's finally block still removes staging.
   */
  private static void copyAsset(AssetManager assets, ResourceFile resource, File parent)
      throws IOException {
    File output = new File(parent, resource.path);
    // The canonical check keeps the resource path from resolving outside the staging directory,
    // even through an existing link.
    requireDescendant(parent, output);
    mkdirsNoSymlink(output.getParentFile());
    try (InputStream input = assets.open(assetPath(resource.path), AssetManager.ACCESS_STREAMING);
        FileOutputStream stream = new FileOutputStream(output)) {
      byte[] buffer = new byte[1 << 20];
      for (int read = input.read(buffer); read != -1; read = input.read(buffer)) {
        stream.write(buffer, 0, read);
      }
      // Forces the bytes to disk before the file is reread for verification and the staging
      // directory is moved into place.
      stream.getFD().sync();
    }
    if (!verifyFile(output, resource)) {
      throw new IllegalStateException("bundled Rime file is invalid: " + resource.path);
    }
  }

  // Deletes symbolic links without following them.
  public static void deleteTree(File file) throws IOException {
    // A dangling symbolic link has exists() false but still passes this test, so it gets deleted;
    // only a truly absent path returns early.
    java.nio.file.Path path = file.toPath();
    if (!file.exists() && !Files.isSymbolicLink(path)) {
      return;
    }
    // Without FOLLOW_LINKS the walk does not enter linked directories, so a link, even one at the
    // root, is handed to visitFile and removed as a single entry.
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
            // An error while listing a directory aborts the walk instead of deleting a directory
            // that may still hold entries.
            if (error != null) {
              throw error;
            }
            Files.delete(visitedPath);
            return FileVisitResult.CONTINUE;
          }
        });
  }

  public static Layout install(Context context) {
    File noBackupRoot = context.getNoBackupFilesDir();
    if (noBackupRoot == null) {
      throw new IllegalStateException("no-backup directory is unavailable");
    }
    File root = new File(noBackupRoot, "jalvivel-sdk/2.3.0/rime");
    File base = new File(new File(root, "main"), "base");
    File install = new File(base, RESOURCE_ID);
    File user = new File(root, "user");
    // The canonical checks run before anything is created, so a link along these paths that points
    // elsewhere is rejected up front.
    requireDescendant(noBackupRoot, root);
    requireDescendant(root, install);
    requireDescendant(root, user);
    verifyBundledManifest(context.getAssets());
    mkdirsNoSymlink(root);
    mkdirsNoSymlink(base);
    mkdirsNoSymlink(user);
    // The lock file sits in root, which must already exist, and outside base, so pruning never
    // removes it.
    File lockFile = new File(root, "install.lock");
    synchronized (INSTALL_MONITOR) {
      try (RandomAccessFile lockHandle = new RandomAccessFile(lockFile, "rw");
          FileChannel channel = lockHandle.getChannel();
          FileLock ignored = channel.lock()) {
        // Checked again under the lock, so a caller that waited while another caller installed
        // finds a valid tree and skips the copy.
        if (!verifyInstalled(install)) {
          installFresh(context.getAssets(), base, install);
          if (!verifyInstalled(install)) {
            throw new IllegalStateException("installed Rime resource verification failed");
          }
        }
        // Runs on every call, not only after a fresh install. Trees for other resource ids and
        // interrupted staging directories are therefore removed whenever the current one is valid.
        RimeResourceInstaller.pruneStaleResources(base, install);
      } catch (IOException error) {
        throw new IllegalStateException("cannot install bundled Rime resources", error);
      }
    }
    File shared = new File(install, "shared");
    File prebuilt = new File(install, "prebuilt");
    // The Layout's base slot receives the per-id install directory, not base itself. user lies
    // outside base, so reinstalls and pruning leave it alone.
    return new Layout(root, install, shared, prebuilt, user);
  }

  private static void installFresh(AssetManager assets, File base, File install)
      throws IOException {
    // Staging sits beside install in base, so the final rename stays within one directory, and an
    // interrupted install leaves only a name that pruning later deletes.
    File staging = new File(base, RESOURCE_ID + ".installing");
    // Removes any partial or corrupt install so that the move target is absent.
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
      // If the file system cannot move atomically, this throws an IOException, which install wraps
      // in IllegalStateException.
      Files.move(
          staging.toPath(),
          install.toPath(),
          StandardCopyOption.ATOMIC_MOVE);
    } finally {
      // After a successful move staging no longer exists and deleteTree returns at once; after a
      // failure it clears the partial copy.
      deleteTree(staging);
    }
  }

  public static void mkdirsNoSymlink(File directory) {
    // A concurrent creator can make mkdirs return false, so isDirectory is checked again before
    // failing. isDirectory follows links, so a link to a directory passes here and is caught by
    // the next test.
    if (!directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
      throw new IllegalStateException("cannot create directory: " + directory);
    }
    if (Files.isSymbolicLink(directory.toPath())) {
      throw new IllegalStateException("directory must not be a symbolic link: " + directory);
    }
  }

  public static void pruneStaleResources(File base, File current) throws IOException {
    File canonicalBase = base.getCanonicalFile();
    // Pruning is refused unless current is a direct child of base, so that matching by name below
    // refers to the same directory.
    if (!current.getParentFile().getCanonicalFile().equals(canonicalBase)) {
      throw new IllegalStateException("current Rime resource is outside the resource root");
    }
    File[] resources = base.listFiles();
    // listFiles returns null when base cannot be read, and that is treated as an error rather than
    // as nothing to prune.
    if (resources == null) {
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

  public static void requireDescendant(File parent, File child) {
    try {
      String parentPath = parent.getCanonicalPath();
      String childPath = child.getCanonicalPath();
      // The appended separator stops sibling prefixes from matching and rejects a child equal to
      // its parent. With parent /a/rime, both /a/rime2/x and /a/rime fail, while /a/rime/user
      // passes.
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

  public static String sha256(InputStream input) throws IOException {
    final MessageDigest digest;
    try {
      digest = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException error) {
      // Every Java platform must provide SHA-256, so a missing algorithm is treated as impossible.
      throw new AssertionError(error);
    }
    byte[] buffer = new byte[1 << 20];
    for (int read = input.read(buffer); read != -1; read = input.read(buffer)) {
      digest.update(buffer, 0, read);
    }
    StringBuilder result = new StringBuilder(64);
    for (byte value : digest.digest()) {
      // Masking with 0xff turns a negative byte into 0 to 255 before formatting, so byte -1 gives
      // ff. The 32 digest bytes give the 64 lowercase hex digits that ResourceFile requires.
      result.append(String.format("%02x", value & 0xff));
    }
    return result.toString();
  }

  public static void validateRelativePath(String path) {
    // These checks are purely textual: "shared/../x" fails on the /../ test and "shared/.." on the
    // ending, while requireDescendant in copyAsset checks the resolved path.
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
    // Only the two read-only roots are allowed, so a path such as user/x is rejected even though
    // it is otherwise well formed.
    if (!path.startsWith("shared/") && !path.startsWith("prebuilt/")) {
      throw new IllegalArgumentException("resource path is outside the read-only roots");
    }
  }

  private static String assetPath(String relativePath) {
    return "jalvivel/rime/" + relativePath;
  }

  private static void verifyBundledManifest(AssetManager assets) {
    try (InputStream input = assets.open(assetPath(MANIFEST.path), AssetManager.ACCESS_STREAMING)) {
      requireSha256(input, MANIFEST.sha256, "bundled Rime manifest");
    } catch (IOException error) {
      throw new IllegalStateException("cannot verify bundled Rime manifest", error);
    }
  }

  /**
   * Returns false instead of throwing on any failure, including read errors. verifyInstalled
   * therefore treats an unreadable file like a missing one, which leads to a reinstall.
   */
  private static boolean verifyFile(File file, ResourceFile resource) {
    // isFile follows links, hence the separate link test, which rejects even a link to a valid
    // file.
    if (!file.isFile() || Files.isSymbolicLink(file.toPath())) {
      return false;
    }
    // A size of -1 skips this check and leaves only the hash. Otherwise a wrong length fails
    // without the file being read.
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
    // Stops at the first failing file. Files that are present but not listed are not examined.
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
   * Directories returned by install: root and user sit under the SDK namespace, base holds the
   * per-id install, and shared and prebuilt lie inside that install.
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

    public ResourceFile(String path, String sha256, long size) {
      validateRelativePath(path);
      // The lowercase pattern matches what sha256 produces, so verifyFile can compare the two with
      // String.equals.
      if (sha256 == null || !sha256.matches("[0-9a-f]{64}")) {
        throw new IllegalArgumentException("invalid SHA-256");
      }
      // -1 is the only negative size allowed, and it means the size is not checked.
      if (size < -1L) {
        throw new IllegalArgumentException("invalid file size");
      }
      this.path = path;
      this.sha256 = sha256;
      this.size = size;
    }
  }

}
