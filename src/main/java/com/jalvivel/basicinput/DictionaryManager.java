/*
 * Builds a dictionary store under a root directory and forwards installs, activations, removals
 * and state queries to it. When a public key is given, the store receives verifiers for full packs
 * and deltas built from that key; with no key it receives none. The Android factory places the
 * store under the app's no-backup directory and decodes an embedded Base64 RSA key. The import
 * methods that take an explicit key build a verifier for each call from the key supplied.
 */
package com.jalvivel.basicinput;

import android.content.Context;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

/** Public facade over the dictionary package store. */
public final class DictionaryManager {
    /**
     * Created once in the constructor; the other public methods delegate to it.
     */
    private final DictionaryStore store;

    public DictionaryManager(File root, PublicKey publicKey) {
        Objects.requireNonNull(root, "root");
        // A null key gives null verifiers, which is the path fromConfiguration takes for an empty
        // key string.
        DictionaryPackVerifier verifier = publicKey == null ? null : new DictionaryPackVerifier(publicKey);
        DictionaryDeltaVerifier deltaVerifier = publicKey == null ? null : new DictionaryDeltaVerifier(publicKey);
        store = new DictionaryStore(root, verifier, deltaVerifier);
    }

    /** Creates the managed store under the app's no-backup directory. */
    public static DictionaryManager create(Context context) {
        Objects.requireNonNull(context, "context");
        Context app = context.getApplicationContext();
        // Falls back to the given context when getApplicationContext returns null.
        Context source = app == null ? context : app;
        File noBackup = source.getNoBackupFilesDir();
        // getNoBackupFilesDir may return null, and a missing directory stops creation with a
        // DictionaryException.
        if (noBackup == null) throw new DictionaryException("no-backup directory is unavailable");
        File root = new File(noBackup, "jalvivel-sdk/2.3.0/rime");
        RimeResourceInstaller.requireDescendant(noBackup, root);
        return fromConfiguration(root,
                "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEA0QFDqEpiM8yzzgWxIkUxsy8GIY+xLIQ/8vPNWTjUHRH156ODQkgyKzLadq6CxACuuzrVEwA6yPYZotF5zlTO6FikatuQywxG/qoc16w9LhxYeOj9jlvpnBtgqNXrljpDH3bfO7xOryc/BZ6ILUrh2rTJy39qXCBnvSOg7ZIIOlJaxJ/QGbA5PxECeQUYhWam/11Ys6BnXNQjVaXj4A2CKzWJ+ZhvVHewYQEfJK7lWhOpdICzQdYDkD7Y/ZcR2UYY2ET1rs6oxmYc8NuD5L/02gZN3WSCTP6gr3T4Wl1sdnqe3OsBZH0qaHSKEAwYjKua4pLNakvn4YEw3ZEoegeq30Rtp/PZ1HxOEknfGQH6tZ0gPv6++/EimDKw2xOP5jolCkTrg+2SEHc3vq8QMuYoa1FuD2PZZfsxrbnrOqj5nlwCxBCC2efgFbSR9oalWB4206noQFKTfn6NPjrylO3VslA92AkAVdFlnF4JQllcjmkEYw3vwifcdqn8R6fWOquxAgMBAAE=");
    }

    /** An empty value yields a manager without package verifiers. */
    public static DictionaryManager fromConfiguration(File root, String encodedPublicKey) {
        if (encodedPublicKey.isEmpty()) return new DictionaryManager(root, null);
        try {
            // The text must be Base64 of an X.509 encoded RSA key. Bad Base64 raises
            // IllegalArgumentException and a malformed key raises a GeneralSecurityException; both
            // are rethrown as DictionaryException with the cause kept.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(encodedPublicKey)));
            return new DictionaryManager(root, key);
        } catch (GeneralSecurityException | IllegalArgumentException error) {
            throw new DictionaryException("dictionary package public key is invalid", error);
        }
    }

    public void activateBaseFallback(String baseVersion) {
        store.activateBaseFallback(baseVersion);
    }

    public void activateFull(String baseVersion, String cellsVersion) {
        store.activateFull(baseVersion, cellsVersion);
    }

    public DictionaryState getState() { return store.state(); }

    /** Imports a package without signature verification. */
    public DictionaryPackInfo importLocalPack(File source) {
        return store.installLocal(source, DictionaryPackVerifier.forUnsignedImport());
    }

    /**
     * Overloads with and without a package name pass straight to the matching store method.
     */
    public DictionaryPackInfo install(File source, String packageName) {
        return store.install(source, packageName);
    }

    public DictionaryPackInfo installDelta(File source, String packageName) {
        return store.installDelta(source, packageName);
    }

    public DictionaryPackInfo install(File source) {
        return store.install(source);
    }

    public DictionaryPackInfo installDelta(File source) {
        return store.installDelta(source);
    }

    /** Imports a delta verified against a caller-selected key. */
    public DictionaryPackInfo installDeltaWithPublicKey(File source, PublicKey trustedKey) {
        // The verifier is built per call from the given key, independent of any key chosen at
        // construction.
        return store.installLocalDelta(source, new DictionaryDeltaVerifier(trustedKey));
    }

    /** Imports a full pack verified against a caller-selected key. */
    public DictionaryPackInfo installWithPublicKey(File source, PublicKey trustedKey) {
        return store.installLocal(source, new DictionaryPackVerifier(trustedKey));
    }

    public List<DictionaryPackInfo> listInstalled() { return store.listInstalled(); }

    /**
     * Passes the layout and the user-dictionary flag to the store, which builds and returns the
     * prepared generation.
     */
    public DictionaryStore.PreparedGeneration prepare(RimeResourceInstaller.Layout layout,
            boolean manageUserDictionary) {
        return store.prepareGeneration(layout, manageUserDictionary);
    }

    public void promoteDesired(String baseVersion) {
        store.promoteDesired(baseVersion);
    }

    public void remove(String schemaId, String version) {
        store.remove(schemaId, version);
    }

    public void recordFailure(String requestedCapability) {
        store.recordFailure(requestedCapability);
    }

    public File root() { return store.root(); }

    public void setCellEnabled(String cellId, String baseVersion, boolean enabled) {
        store.setCellEnabled(cellId, baseVersion, enabled);
    }
}
