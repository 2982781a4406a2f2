/*
 * Opens an input engine over the installed Rime resources and tries dictionary generations in
 * order of preference. The desired generation goes first, then the currently active one if it
 * differs, then the bundled base generation when the active state is not already plain base. Each
 * attempt opens a provider through openProvider, which loads three schemas up front. engine then
 * runs a promotion or fallback callback, loads contacts and maps each input mode to a session
 * factory. Failures from later attempts are attached as suppressed exceptions to the first
 * failure, which is rethrown if no attempt succeeds.
 */
package com.jalvivel.basicinput;

import android.content.Context;

import com.jalvivel.contracts.BasicInputEngine;
import com.jalvivel.contracts.InputMode;
import com.jalvivel.core.internal.BasicInputSessionFactory;
import com.jalvivel.core.internal.DefaultBasicInputEngine;
import com.jalvivel.core.internal.EngineControl;
import com.jalvivel.pinyin.RimePinyinSessionFactory;
import com.jalvivel.rime.RimeInputSession;
import com.jalvivel.rime.RimeProvider;
import com.jalvivel.rime.RimeRuntime;
import com.jalvivel.stroke.RimeStrokeSessionFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

public final class BasicInputSdk {
    public static final String VERSION = "2.5.0";

    private BasicInputSdk() {}

    public static BasicInputEngine open(Context context) {
        Objects.requireNonNull(context, "context");
        // Falls back to the given context when no application context is returned.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }

        RimeResourceInstaller.Layout layout = RimeResourceInstaller.install(appContext);
        DictionaryManager dictionaryManager = DictionaryManager.create(appContext);
        // Read before prepare, so the failure message and the comparison with the active
        // generation refer to the generation that was requested, even after prepare or
        // recordFailure changes the stored state.
        final String desiredGeneration =
                dictionaryManager.getState().getDesiredGenerationSha256();
        try {
            DictionaryStore.PreparedGeneration desired = dictionaryManager.prepare(layout, true);
            // Promotion runs inside engine only after the provider has opened and its schemas
            // loaded, so the desired generation is marked active only once it works; if promotion
            // throws, engine closes the provider and the catch below moves on.
            return engine(
                    openProvider(desired, layout.userDirectory),
                    () -> dictionaryManager.promoteDesired(desired.sha256),
                    () -> loadContacts(context, layout));
        } catch (RuntimeException desiredFailure) {
            try {
                dictionaryManager.recordFailure(
                        "dictionary generation " + desiredGeneration + " failed");
            } catch (RuntimeException recordFailure) {
                desiredFailure.addSuppressed(recordFailure);
            }
            // Re-read after recording the failure; when the active generation equals the desired
            // one, preparing it again would repeat the same attempt, so that step is skipped.
            DictionaryState activatedState = dictionaryManager.getState();
            if (!activatedState.getActiveGenerationSha256().equals(desiredGeneration)) {
                try {
                    DictionaryStore.PreparedGeneration activated =
                            dictionaryManager.prepare(layout, false);
                    // No promotion callback here because this generation is already the active
                    // one.
                    return engine(
                            openProvider(activated, layout.userDirectory),
                            () -> {},
                            () -> loadContacts(context, layout));
                } catch (RuntimeException activeFailure) {
                    desiredFailure.addSuppressed(activeFailure);
                }
            }
            // A state whose main pack is BASE and has no cells skips this step, so the bundled
            // base is tried only when its content differs from what was active.
            if (activatedState.getActiveMain().getType() != DictionaryPackType.BASE
                    || !activatedState.getActiveCells().isEmpty()) {
                // Built directly from the shared and prebuilt directories, with no staging
                // directory and fullCheck false, so this fallback does not go through
                // DictionaryManager.prepare.
                DictionaryStore.PreparedGeneration base =
                        new DictionaryStore.PreparedGeneration(
                                baseGenerationSha256(),
                                layout.sharedDirectory,
                                layout.prebuiltDirectory,
                                null,
                                false);
                try {
                    return engine(
                            openProvider(base, layout.userDirectory),
                            () -> dictionaryManager.activateBaseFallback(
                                    "dictionary generation "
                                            + activatedState.getActiveGenerationSha256()
                                            + " failed"),
                            () -> loadContacts(context, layout));
                } catch (RuntimeException baseFailure) {
                    desiredFailure.addSuppressed(baseFailure);
                }
            }
            // By this point each failed attempt has been attached to desiredFailure as a
            // suppressed exception.
            throw desiredFailure;
        }
    }

    /** Builds an engine over an open provider; closes the provider if building fails. */
    public static BasicInputEngine engine(
            RimeProvider provider,
            Runnable promotePreparedDictionary,
            Supplier<List<ContactDictionaryManager.Entry>> contacts) {
        try {
            // Promotion, contact loading and factory setup all run before the engine exists; any
            // RuntimeException or Error here closes the provider and is rethrown unchanged.
            promotePreparedDictionary.run();
            List<ContactDictionaryManager.Entry> loadedContacts = contacts.get();
            RimePinyinSessionFactory latin = new RimePinyinSessionFactory(provider);
            Map<InputMode, BasicInputSessionFactory> factories =
                    new EnumMap<>(InputMode.class);
            // Both pinyin layouts share one factory that wraps each pinyin session with the same
            // loaded contact list, while English word mode gets the unwrapped sessions.
            BasicInputSessionFactory pinyin =
                    options -> new ContactInputSession(latin.open(options), loadedContacts);
            factories.put(InputMode.PINYIN_26_KEY, pinyin);
            factories.put(InputMode.PINYIN_9_KEY, pinyin);
            factories.put(InputMode.ENGLISH_WORD, latin);
            factories.put(InputMode.STROKE_5_KEY, new RimeStrokeSessionFactory(provider));
            return new DefaultBasicInputEngine(new ProviderControl(provider), factories);
        } catch (RuntimeException | Error failure) {
            try {
                provider.close();
            } catch (RuntimeException | Error closeFailure) {
                // Throwable.addSuppressed rejects self-suppression with IllegalArgumentException,
                // which would hide the original failure.
                if (closeFailure != failure) {
                    failure.addSuppressed(closeFailure);
                }
            }
            throw failure;
        }
    }

    private static RimeProvider openProvider(
            DictionaryStore.PreparedGeneration generation, File userDirectory) {
        // A missing staging directory is passed on as a null path.
        String stagingPath =
                generation.stagingDirectory == null
                        ? null
                        : generation.stagingDirectory.getAbsolutePath();
        RimeProvider provider =
                RimeRuntime.open(
                        generation.sharedDirectory.getAbsolutePath(),
                        generation.prebuiltDirectory.getAbsolutePath(),
                        stagingPath,
                        userDirectory.getAbsolutePath(),
                        generation.fullCheck);
        try {
            // Opening and closing a session for each schema makes schema-loading failures surface
            // here, where the provider can still be closed, instead of on first use; a null
            // session is not treated as a failure.
            for (String schema :
                    new String[] {
                        "jalvivel_ice_private",
                        "jalvivel_ice_t9_private",
                        "stroke_private"
                    }) {
                RimeInputSession session = provider.openSession(schema);
                if (session != null) {
                    session.close();
                }
            }
            return provider;
        } catch (RuntimeException schemaFailure) {
            provider.close();
            throw schemaFailure;
        }
    }

    /** The contact dictionary that the pinyin sessions read, over the installed resources. */
    public static ContactDictionaryManager contacts(Context context) {
        return ContactDictionaryManager.create(context);
    }

    /** Loads the contact dictionary for the installed resource layout. */
    private static List<ContactDictionaryManager.Entry> loadContacts(
            Context contactsContext, RimeResourceInstaller.Layout layout) {
        return ContactDictionaryManager.create(contactsContext, layout).load();
    }

    /**
     * Hashes a fixed one-line record with SHA-256 and renders the digest as 64 lowercase hex
     * characters, giving the identifier used for the bundled base generation.
     */
    private static String baseGenerationSha256() {
        try {
            byte[] record =
                    "main\tBASE\tzh-cn-base\t2.3.0\n"
                            .getBytes(StandardCharsets.UTF_8);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(record);
            StringBuilder hex = new StringBuilder(64);
            for (byte value : digest) {
                hex.append(String.format("%02x", value & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-256, so this path is not expected to
            // run.
            throw new AssertionError(e);
        }
    }

    /**
     * Control object handed to DefaultBasicInputEngine; close and clearUserData forward to the one
     * provider the engine was built over.
     */
    public static final class ProviderControl implements EngineControl {
        private final RimeProvider provider;

        private ProviderControl(RimeProvider provider) {
            this.provider = provider;
        }

        @Override
        public String getVersion() {
            return VERSION;
        }

        @Override
        public void clearUserData() {
            provider.clearUserData();
        }

        @Override
        public void close() {
            provider.close();
        }
    }
}
