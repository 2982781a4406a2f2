/*
 * Validates a dictionary pack zip and then unpacks it. read, behind verify and verifyLocal, loads
 * the manifest entry, checks its signature when the verifier holds a key, parses the manifest,
 * checks every listed path and payload entry and the declared total size, then hashes the whole
 * archive into a DictionaryPackInfo. The resulting VerifiedPack carries the archive, the info and
 * the path-to-hash map into extract. extract copies each listed entry under a staging directory,
 * counts the real bytes against the same cap and, for a cell pack, validates entries.tsv line by
 * line.
 */
package com.jalvivel.basicinput;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Checks a dictionary pack archive: a zip holding manifest.json and the files it lists with their
 * SHA-256. The signature is an RSA SHA-256 signature, in base64, over the manifest bytes, given
 * beside the archive or as its "signature" entry.
 */
final class DictionaryPackVerifier {
    static final String MANIFEST = "manifest.json";
    static final String SIGNATURE = "signature";
    private static final int RESOURCE_API_VERSION = 1;
    private static final int USER_DATA_COMPATIBILITY_VERSION = 1;
    /**
     * 256 MiB (268,435,456 bytes) caps both the summed declared sizes in read and the bytes
     * actually copied in extract.
     */
    private static final long MAX_EXPANDED_BYTES = 256L * 1024L * 1024L;
    /**
     * The weight regex allows up to ten digits, so 9,999,999,999 still parses as a long and is
     * then rejected against this limit.
     */
    private static final long MAX_CELL_WEIGHT = 1_000_000_000L;

    /**
     * Null means read checks no signature at all, even when a signature string is passed to
     * verify.
     */
    private final PublicKey publicKey;

    DictionaryPackVerifier(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    /** A verifier for packs the user imports himself: no signature is checked. */
    static DictionaryPackVerifier forUnsignedImport() {
        return new DictionaryPackVerifier(null);
    }

    static final class VerifiedPack {
        final File archive;
        final DictionaryPackInfo info;
        /**
         * Maps each manifest path to its expected SHA-256 string, in manifest order because read
         * fills a LinkedHashMap; extract writes the files in this order.
         */
        final Map<String, String> files;
        /**
         * The sum of the zip's declared sizes of the listed entries, with unknown sizes (-1)
         * counted as 0.
         */
        final long expandedSize;

        VerifiedPack(File archive, DictionaryPackInfo info, Map<String, String> files, long expandedSize) {
            this.archive = archive;
            this.info = info;
            this.files = files;
            this.expandedSize = expandedSize;
        }
    }

    /**
     * A signature given here takes precedence over the archive's signature entry, and it is
     * ignored when the verifier has no key.
     */
    VerifiedPack verify(File archive, String signature) {
        return read(archive, signature);
    }

    VerifiedPack verifyLocal(File archive) {
        return read(archive, null);
    }

    private VerifiedPack read(File archive, String signature) {
        // Missing paths, directories and symbolic links are all refused before the zip is opened.
        if (archive == null || !archive.isFile() || Files.isSymbolicLink(archive.toPath())) {
            throw new DictionaryException("dictionary pack must be a regular file");
        }
        try (ZipFile zip = new ZipFile(archive)) {
            byte[] manifest = entry(zip, MANIFEST);
            // The signature is checked on the raw manifest bytes before any JSON parsing, so with
            // a key set an unsigned or altered manifest is never parsed.
            if (publicKey != null) {
                String given = signature;
                if (given == null) {
                    if (zip.getEntry(SIGNATURE) == null) throw new DictionaryException("dictionary pack is unsigned");
                    // The entry is read as US-ASCII and trimmed, so a trailing newline does not
                    // break the base64 decoding.
                    given = new String(entry(zip, SIGNATURE), StandardCharsets.US_ASCII).trim();
                }
                requireSignature(publicKey, manifest, given);
            }
            Map<String, Object> json = object(DictionaryJson.parse(new String(manifest, StandardCharsets.UTF_8)));
            Map<String, String> files = new LinkedHashMap<>();
            long expanded = 0L;
            for (Map.Entry<String, Object> file : object(json.get("files")).entrySet()) {
                // Each path must pass requirePath before it is looked up, which keeps names such
                // as .. out of files and so out of extract.
                requirePath(file.getKey());
                ZipEntry payload = zip.getEntry(file.getKey());
                // A listed path that is absent or names a directory rejects the whole pack, as
                // does a hash value that is not a string.
                if (payload == null || payload.isDirectory() || !(file.getValue() instanceof String)) {
                    throw new DictionaryException("dictionary pack file is missing: " + file.getKey());
                }
                files.put(file.getKey(), (String) file.getValue());
                // addExact turns an overflowing sum into an ArithmeticException, which the catch
                // below reports as an invalid pack.
                expanded = Math.addExact(expanded, Math.max(payload.getSize(), 0L));
            }
            // A manifest that lists no files is refused in the same way as one whose declared
            // total exceeds the cap.
            if (files.isEmpty() || expanded > MAX_EXPANDED_BYTES) {
                throw new DictionaryException("dictionary pack content is invalid");
            }
            DictionaryPackInfo info;
            try (InputStream input = new FileInputStream(archive)) {
                // This hash covers the whole archive file, separately from the per-file hashes,
                // and is stored in the pack info.
                info = info(json, RimeResourceInstaller.sha256(input));
            }
            return new VerifiedPack(archive, info, files, expanded);
        } catch (IOException | ClassCastException | ArithmeticException | IllegalArgumentException
                | NullPointerException error) {
            // A non-zip file, a manifest value of the wrong type, an unknown type name from
            // valueOf and a missing identity field all end here as one invalid-pack error.
            throw new DictionaryException("dictionary pack is invalid", error);
        }
    }

    /** Writes the listed files under staging and checks each against its SHA-256. */
    void extract(VerifiedPack verified, File staging) throws IOException {
        RimeResourceInstaller.mkdirsNoSymlink(staging);
        try (ZipFile zip = new ZipFile(verified.archive)) {
            // Counts the real decompressed bytes across all files, because the declared sizes that
            // read summed may be absent (counted as 0) or differ from the data.
            long copied = 0L;
            for (Map.Entry<String, String> file : verified.files.entrySet()) {
                File output = new File(staging, file.getKey());
                // The output path is checked to lie under staging before any directory or file is
                // created for it.
                RimeResourceInstaller.requireDescendant(staging, output);
                RimeResourceInstaller.mkdirsNoSymlink(output.getParentFile());
                try (InputStream input = zip.getInputStream(zip.getEntry(file.getKey()));
                     FileOutputStream stream = new FileOutputStream(output)) {
                    byte[] buffer = new byte[8192];
                    // Going over the cap throws during the copy and leaves a partly written file
                    // under staging.
                    for (int read = input.read(buffer); read != -1; read = input.read(buffer)) {
                        copied += read;
                        if (copied > MAX_EXPANDED_BYTES) {
                            throw new DictionaryException("dictionary pack content is invalid");
                        }
                        stream.write(buffer, 0, read);
                    }
                    // The data is synced to disk before the file is read back for its hash.
                    stream.getFD().sync();
                }
                // Hashing the written file, not the zip stream, checks the bytes that are actually
                // on disk.
                try (InputStream written = new FileInputStream(output)) {
                    RimeResourceInstaller.requireSha256(written, file.getValue(), file.getKey());
                }
            }
        }
        if (verified.info.getType() == DictionaryPackType.CELL) {
            // -1 turns off the line limit; if entries.tsv was not among the listed files, opening
            // it fails and is reported as unreadable entries.
            validateCellEntries(new File(staging, "entries.tsv"), -1);
        }
    }

    /**
     * Each line of a cell pack is "text TAB code TAB weight", weight a whole number up to 10^9.
     * maxLines below 0 means no line limit.
     */
    static void validateCellEntries(File entries, long maxLines) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(entries), StandardCharsets.UTF_8))) {
            long count = 0;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Limit -1 keeps trailing empty fields, so "a\tb\t" splits into three parts with
                // an empty weight, which the weight regex then rejects.
                String[] parts = line.split("\t", -1);
                // The code must be lowercase words separated by single spaces, such as "abc de";
                // the weight must be 1 to 10 digits, leading zeros allowed, with a value of at
                // most 10^9.
                if (parts.length != 3 || parts[0].isEmpty() || !parts[1].matches("[a-z]+( [a-z]+)*")
                        || !parts[2].matches("[0-9]{1,10}") || Long.parseLong(parts[2]) > MAX_CELL_WEIGHT) {
                    throw new DictionaryException("cell dictionary entry is invalid at line " + (count + 1));
                }
                // count is the number of valid lines so far: with maxLines 2 the third line makes
                // it 3 and throws, while any negative maxLines skips the check.
                if (++count > maxLines && maxLines >= 0) {
                    throw new DictionaryException("cell dictionary has too many entries");
                }
            }
        } catch (IOException error) {
            throw new DictionaryException("cannot read cell dictionary entries", error);
        }
    }

    /** A relative path of plain names, none of them "." or "..". */
    static void requirePath(String path) {
        // Each segment must start with a letter, digit, underscore or hyphen, so "." and ".." can
        // never be segments; "a/../b", "/a", "a//b" and backslashes all fail.
        if (!path.matches("[A-Za-z0-9_-][A-Za-z0-9_.-]*(/[A-Za-z0-9_-][A-Za-z0-9_.-]*)*")) {
            throw new DictionaryException("dictionary pack path is invalid: " + path);
        }
    }

    static DictionaryPackInfo info(Map<String, Object> json, String archiveSha256) {
        // A missing or unknown type throws from valueOf, which read reports as an invalid pack;
        // BASE packs are refused outright.
        DictionaryPackType type = DictionaryPackType.valueOf((String) json.get("type"));
        if (type == DictionaryPackType.BASE) throw new DictionaryException("the base pack is bundled");
        // These casts need the parser to return these numbers as Long; any other value type throws
        // ClassCastException.
        int resourceApi = ((Long) json.get("resourceApiVersion")).intValue();
        int userData = ((Long) json.get("userDataCompatibilityVersion")).intValue();
        String packId = (String) json.get("packId");
        String version = (String) json.get("version");
        // The same forms that DictionaryStore requires of its state: an id that is one directory
        // name, and a version like 2024.03.12.
        if (!packId.matches("[a-z0-9._-]{1,64}") || packId.equals(".") || packId.equals("..")
                || !version.matches("[0-9]{4}\\.(?:0[1-9]|1[0-2])\\.[1-9][0-9]{0,17}")) {
            throw new DictionaryException("dictionary pack identity is invalid");
        }
        // The last argument marks the pack compatible only when both versions equal 1; an
        // incompatible pack is still returned, with this flag set to false.
        return new DictionaryPackInfo(type, packId, version, (String) json.get("name"),
                (String) json.get("category"), (String) json.get("description"), resourceApi, userData,
                archiveSha256,
                resourceApi == RESOURCE_API_VERSION && userData == USER_DATA_COMPATIBILITY_VERSION);
    }

    static void requireSignature(PublicKey key, byte[] signed, String signature) {
        try {
            // A malformed base64 string throws IllegalArgumentException and is reported as an
            // invalid signature, while a well-formed one that fails verification is reported as a
            // mismatch.
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(signed);
            if (!verifier.verify(Base64.getDecoder().decode(signature))) {
                throw new DictionaryException("dictionary signature does not match");
            }
        } catch (GeneralSecurityException | IllegalArgumentException error) {
            throw new DictionaryException("dictionary signature is invalid", error);
        }
    }

    /**
     * Reads one named entry fully into memory and fails once more than 1 MiB (1,048,576 bytes) has
     * been read; read uses it for the manifest and the signature.
     */
    static byte[] entry(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) throw new DictionaryException("dictionary archive lacks " + name);
        try (InputStream input = zip.getInputStream(entry)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read = input.read(buffer); read != -1; read = input.read(buffer)) {
                bytes.write(buffer, 0, read);
                if (bytes.size() > 1024 * 1024) throw new DictionaryException(name + " is too large");
            }
            return bytes.toByteArray();
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> object(Object value) {
        // Only the Map shape is checked here; keys and values are cast unchecked, so a wrong value
        // type shows up later as ClassCastException.
        if (!(value instanceof Map)) throw new DictionaryException("dictionary manifest object is invalid");
        return (Map<String, Object>) value;
    }
}
