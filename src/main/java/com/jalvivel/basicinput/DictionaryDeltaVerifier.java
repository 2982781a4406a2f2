/*
 * Checks a signed dictionary delta and rebuilds the target version from it. read checks that the
 * archive is a regular file and that the manifest matches its signature, then parses and validates
 * the manifest. It returns a VerifiedDelta holding the target pack, the patch entry per file and
 * the declared output sizes. apply takes that VerifiedDelta and a base install. It writes each
 * target file into a building directory, copied or patched, and hashes each result. Callers must
 * run verify or verifyLocal before apply.
 */
package com.jalvivel.basicinput;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PublicKey;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Checks a dictionary delta: a zip holding manifest.json with packId, fromVersion, the target pack
 * (its manifest fields, archiveSha256 and files with their SHA-256) and patches, which maps a
 * target file to its BSDIFF40 entry and output size. Target files without a patch are taken from
 * the base version unchanged. Signed like a pack (see DictionaryPackVerifier).
 */
final class DictionaryDeltaVerifier {
    /**
     * Cap of 256 MiB. It bounds the sum of declared patch output sizes, each patch entry's
     * extracted bytes, and the size passed to Bsdiff40.
     */
    private static final long MAX_EXPANDED_BYTES = 256L * 1024L * 1024L;

    private final PublicKey publicKey;

    DictionaryDeltaVerifier(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Result of read. patches maps a target file to its zip entry name, sizes maps it to its
     * declared output size, and target.files holds each file's expected SHA-256.
     */
    static final class VerifiedDelta {
        final File archive;
        final String packId;
        final String fromVersion;
        final DictionaryPackVerifier.VerifiedPack target;
        final Map<String, String> patches;
        final Map<String, Long> sizes;
        final long maxExpandedBytes;

        VerifiedDelta(File archive, String packId, String fromVersion,
                DictionaryPackVerifier.VerifiedPack target, Map<String, String> patches,
                Map<String, Long> sizes, long maxExpandedBytes) {
            this.archive = archive;
            this.packId = packId;
            this.fromVersion = fromVersion;
            this.target = target;
            this.patches = patches;
            this.sizes = sizes;
            this.maxExpandedBytes = maxExpandedBytes;
        }
    }

    /**
     * Takes the signature from the caller, while verifyLocal uses the one stored inside the
     * archive.
     */
    VerifiedDelta verify(File archive, String signature) {
        return read(archive, signature);
    }

    VerifiedDelta verifyLocal(File archive) {
        return read(archive, null);
    }

    private VerifiedDelta read(File archive, String signature) {
        // Null, non-regular and symbolic-link archives are refused before the zip is opened.
        if (archive == null || !archive.isFile() || Files.isSymbolicLink(archive.toPath())) {
            throw new DictionaryException("dictionary delta must be a regular file");
        }
        if (publicKey == null) throw new DictionaryException("dictionary delta key is not configured");
        try (ZipFile zip = new ZipFile(archive)) {
            byte[] manifest = DictionaryPackVerifier.entry(zip, DictionaryPackVerifier.MANIFEST);
            // The stored signature is read as ASCII and trimmed. The manifest bytes are checked
            // against it before any JSON is parsed.
            String given = signature != null ? signature : new String(
                    DictionaryPackVerifier.entry(zip, DictionaryPackVerifier.SIGNATURE), StandardCharsets.US_ASCII).trim();
            DictionaryPackVerifier.requireSignature(publicKey, manifest, given);
            Map<String, Object> json = DictionaryPackVerifier.object(
                    DictionaryJson.parse(new String(manifest, StandardCharsets.UTF_8)));
            Map<String, Object> targetJson = DictionaryPackVerifier.object(json.get("target"));
            DictionaryPackInfo info = DictionaryPackVerifier.info(targetJson, (String) targetJson.get("archiveSha256"));
            // Exactly 64 lowercase hex digits are required, so an uppercase hash is rejected.
            if (!info.getArchiveSha256().matches("[0-9a-f]{64}")) {
                throw new DictionaryException("dictionary delta target hash is invalid");
            }
            Map<String, String> files = new LinkedHashMap<>();
            for (Map.Entry<String, Object> file : DictionaryPackVerifier.object(targetJson.get("files")).entrySet()) {
                // Each target path is checked here because apply later joins it onto the base and
                // building directories.
                DictionaryPackVerifier.requirePath(file.getKey());
                files.put(file.getKey(), (String) file.getValue());
            }
            Map<String, String> patches = new LinkedHashMap<>();
            Map<String, Long> sizes = new LinkedHashMap<>();
            long expanded = 0L;
            for (Map.Entry<String, Object> patch : DictionaryPackVerifier.object(json.get("patches")).entrySet()) {
                Map<String, Object> spec = DictionaryPackVerifier.object(patch.getValue());
                String entry = (String) spec.get("patch");
                // A missing or non-Long size throws NullPointerException or ClassCastException.
                // The catch below turns either into "dictionary delta is invalid".
                long size = (Long) spec.get("size");
                // A patch must name a listed target file and an entry present in the zip, with a
                // non-negative size.
                if (!files.containsKey(patch.getKey()) || zip.getEntry(entry) == null || size < 0) {
                    throw new DictionaryException("dictionary delta patch is invalid: " + patch.getKey());
                }
                patches.put(patch.getKey(), entry);
                sizes.put(patch.getKey(), size);
                // addExact turns overflow into ArithmeticException. Patches of 200 MiB and 100 MiB
                // sum to 300 MiB and are rejected, even though each fits alone. Unpatched files
                // add nothing here.
                expanded = Math.addExact(expanded, size);
            }
            if (files.isEmpty() || expanded > MAX_EXPANDED_BYTES) {
                throw new DictionaryException("dictionary delta content is invalid");
            }
            String packId = (String) json.get("packId");
            String fromVersion = (String) json.get("fromVersion");
            // The target must belong to the same pack and have a version other than fromVersion.
            if (!info.getPackId().equals(packId) || info.getVersion().equals(fromVersion)) {
                throw new DictionaryException("dictionary delta versions are invalid");
            }
            return new VerifiedDelta(archive, packId, fromVersion,
                    new DictionaryPackVerifier.VerifiedPack(archive, info, files, expanded),
                    patches, sizes, MAX_EXPANDED_BYTES);
        } catch (IOException | ClassCastException | NullPointerException | ArithmeticException
                | IllegalArgumentException error) {
            throw new DictionaryException("dictionary delta is invalid", error);
        }
    }

    /** Builds the target version in building from the base version's files and the patches. */
    DictionaryPackInfo apply(VerifiedDelta verified, DictionaryPackInfo base, File baseDirectory, File building)
            throws IOException {
        // The installed base must be exactly fromVersion of the same pack.
        if (!base.getPackId().equals(verified.packId) || !base.getVersion().equals(verified.fromVersion)) {
            throw new DictionaryException("dictionary delta base does not match");
        }
        RimeResourceInstaller.mkdirsNoSymlink(building);
        try (ZipFile zip = new ZipFile(verified.archive)) {
            // Files are built in manifest order, since the map is a LinkedHashMap.
            for (Map.Entry<String, String> file : verified.target.files.entrySet()) {
                File source = new File(baseDirectory, file.getKey());
                File output = new File(building, file.getKey());
                // Both paths must stay inside their directories before anything is read or
                // written.
                RimeResourceInstaller.requireDescendant(baseDirectory, source);
                RimeResourceInstaller.requireDescendant(building, output);
                RimeResourceInstaller.mkdirsNoSymlink(output.getParentFile());
                String patchEntry = verified.patches.get(file.getKey());
                if (patchEntry == null) {
                    // Files.copy without options fails if output already exists, so building must
                    // not already hold this file.
                    Files.copy(source.toPath(), output.toPath());
                } else {
                    // Each patch is extracted to the same temporary ".patch" file, which the
                    // finally below deletes after every file.
                    File patch = new File(building, ".patch");
                    ZipEntry entry = zip.getEntry(patchEntry);
                    try (InputStream input = zip.getInputStream(entry);
                         FileOutputStream stream = new FileOutputStream(patch)) {
                        byte[] buffer = new byte[8192];
                        long copied = 0L;
                        for (int read = input.read(buffer); read != -1; read = input.read(buffer)) {
                            // Extraction stops once the running count passes the cap, whatever the
                            // entry claims about its own size.
                            if ((copied += read) > verified.maxExpandedBytes) {
                                throw new DictionaryException("dictionary delta content is invalid");
                            }
                            stream.write(buffer, 0, read);
                        }
                    }
                    // This lookup always finds a value, because read filled sizes and patches
                    // together for each patched file.
                    long size = verified.sizes.get(file.getKey());
                    try {
                        Bsdiff40.apply(source, patch, output, size, verified.maxExpandedBytes);
                    } finally {
                        patch.delete();
                    }
                }
                // Copied and patched outputs alike are hashed against the manifest, so a changed
                // base file is caught too.
                try (InputStream written = new FileInputStream(output)) {
                    RimeResourceInstaller.requireSha256(written, file.getValue(), file.getKey());
                }
            }
        }
        return verified.target.info;
    }
}
