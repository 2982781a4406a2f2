/*
 * Manages dictionary packs on disk under one root directory: a bundled base pack, plus installed
 * full main packs and cell packs, all recorded in state.json. Every public operation goes through
 * withLock, which takes an in-process monitor and a file lock, rereads and validates state.json,
 * and hands the StateData to the operation; the operation persists its changes with writeState,
 * which writes a temp file and renames it. The state keeps a desired and an active selection (a
 * main pack plus cells), and each selection is summarised by a SHA-256 generation hash. Callers
 * change the desired selection, build its merged directory with prepareGeneration, and then pass
 * that hash to promoteDesired to make it active. Pack and generation directories are built under
 * ".installing" or ".building" names and moved into place; directories of dropped versions are
 * deleted only after the saved state no longer lists them.
 */
package com.jalvivel.basicinput;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class DictionaryStore {
    /**
     * Written at the head of every state.json, and required verbatim on read; decodeState rejects
     * any file carrying a different value.
     */
    private static final String STATE_SCHEMA = "jalvivel.dictionary-state/v1";
    /**
     * Bundled base pack, never kept in the installed list. A BASE ref with exactly this id and
     * version resolves to this constant, and both main selections fall back to it.
     */
    private static final DictionaryPackInfo BASE = new DictionaryPackInfo(
            DictionaryPackType.BASE, "zh-cn-base", "2.3.0", "基础词库", "main",
            "JalviVel 内置基础中文词库", 1, 1,
            "288609343205bec6f7ee95dcb5c5ab1938e0e0abd0fc815da1f0f80bcf446feb", true
    );
    /**
     * Paths, relative to a FULL pack's version directory, that overlayFull copies over the same
     * paths in a generation; every one must exist in the pack as a regular file.
     */
    private static final List<String> FULL_FILES = Arrays.asList(
            "prebuilt/jalvivel_ice.prism.bin", "prebuilt/jalvivel_ice_t9.prism.bin",
            "prebuilt/rime_ice.reverse.bin", "prebuilt/rime_ice.table.bin",
            "shared/predict.db"
    );

    /**
     * Holds main/base, main/full, cells, generations, user, install.lock and state.json.
     */
    private final File root;
    /**
     * May be null; the public install entry points call requireConfiguredKey, which fails fast in
     * that case.
     */
    private final DictionaryPackVerifier verifier;
    private final DictionaryDeltaVerifier deltaVerifier;
    /**
     * Locked in withLock to serialise store access across processes; the shown code never reads or
     * writes its contents.
     */
    private final File lockFile;

    /**
     * Run by withLock on freshly decoded state; changes made to the StateData reach disk only if
     * the callback itself calls writeState.
     */
    public interface Operation<T> { T run(StateData data); }

    /**
     * Mutable in-memory copy of state.json. Each withLock call decodes a new instance, so an
     * instance never outlives a single locked operation.
     */
    public static final class StateData {
        /**
         * Never holds the BASE pack or two entries with the same type, id and version;
         * validateState rejects either case on load.
         */
        final List<DictionaryPackInfo> installed = new ArrayList<>();
        Ref desiredMain;
        Ref activeMain;
        /**
         * Kept sorted by packId and then version, both when decoded and after setCellEnabled, so
         * encoding and hashing are stable.
         */
        List<Ref> desiredCells = new ArrayList<>();
        List<Ref> activeCells = new ArrayList<>();
        /**
         * Must equal generationHash(desiredMain, desiredCells); activeGeneration follows the same
         * rule for the active pair, and validateState enforces both.
         */
        String desiredGeneration;
        String activeGeneration;
        /**
         * Refs whose removal was asked for while they were still active; promoteDesired
         * unregisters each one once nothing references it.
         */
        List<Ref> pendingRemoval = new ArrayList<>();
        /**
         * Null when there is no recorded failure; successful selection changes and promotion clear
         * it.
         */
        String lastFailure;

        private StateData() {}

        /**
         * Both selections start as BASE with no cells, so the two generation hashes start equal.
         */
        public static StateData initial() {
            StateData data = new StateData();
            data.desiredMain = ref(BASE);
            data.activeMain = ref(BASE);
            data.desiredGeneration = generationHash(data.desiredMain, data.desiredCells);
            data.activeGeneration = data.desiredGeneration;
            return data;
        }
    }

    /**
     * Identifies a pack by type, id and version. Because equals and hashCode cover all three, refs
     * work correctly in the HashSet used by validateState and in list contains and remove.
     */
    public static final class Ref {
        final DictionaryPackType type;
        final String packId;
        final String version;

        public Ref(DictionaryPackType type, String packId, String version) {
            this.type = Objects.requireNonNull(type, "type");
            this.packId = Objects.requireNonNull(packId, "packId");
            this.version = Objects.requireNonNull(version, "version");
        }

        @Override public boolean equals(Object value) {
            if (this == value) return true;
            if (!(value instanceof Ref)) return false;
            Ref other = (Ref) value;
            return type == other.type && packId.equals(other.packId) && version.equals(other.version);
        }

        @Override public int hashCode() { return Objects.hash(type, packId, version); }
    }

    /**
     * What prepareGeneration returns for the caller to load. For a base-only selection the
     * directories are the bundled layout's, staging is null and fullCheck is false; otherwise all
     * three lie inside generations/<sha256> and fullCheck is true.
     */
    public static final class PreparedGeneration {
        final String sha256;
        final File sharedDirectory;
        final File prebuiltDirectory;
        final File stagingDirectory;
        final boolean fullCheck;

        public PreparedGeneration(
                String sha256, File sharedDirectory, File prebuiltDirectory,
                File stagingDirectory, boolean fullCheck
        ) {
            this.sha256 = sha256;
            this.sharedDirectory = sharedDirectory;
            this.prebuiltDirectory = prebuiltDirectory;
            this.stagingDirectory = stagingDirectory;
            this.fullCheck = fullCheck;
        }
    }

    public DictionaryStore(
            File root, DictionaryPackVerifier verifier,
            DictionaryDeltaVerifier deltaVerifier
    ) {
        this.root = Objects.requireNonNull(root, "root");
        this.verifier = verifier;
        this.deltaVerifier = deltaVerifier;
        // Checked before any directory is created, so a link at the root is never followed into
        // another tree.
        if (Files.isSymbolicLink(root.toPath())) {
            throw new DictionaryException("dictionary root must not be a symbolic link");
        }
        // mkdirsNoSymlink is applied to the root and to each fixed subdirectory, so every path
        // used later has a real directory as its parent.
        RimeResourceInstaller.mkdirsNoSymlink(root);
        RimeResourceInstaller.mkdirsNoSymlink(new File(root, "main/base"));
        RimeResourceInstaller.mkdirsNoSymlink(new File(root, "main/full"));
        RimeResourceInstaller.mkdirsNoSymlink(new File(root, "cells"));
        RimeResourceInstaller.mkdirsNoSymlink(new File(root, "generations"));
        RimeResourceInstaller.mkdirsNoSymlink(new File(root, "user"));
        lockFile = new File(root, "install.lock");
        // Startup recovery under the lock. withLock reads state first, so a missing state.json is
        // created with initial content before this runs. The callback then removes a leftover
        // state temp file, any ".installing" or ".building" entries, and version directories that
        // the state does not list.
        withLock(data -> {
            deleteQuietly(new File(root, "state.json.writing"));
            cleanupInterrupted(new File(root, "main/full"));
            cleanupInterrupted(new File(root, "cells"));
            cleanupInterrupted(new File(root, "generations"));
            cleanupOrphanPacks(data, DictionaryPackType.FULL, new File(root, "main/full"));
            cleanupOrphanPacks(data, DictionaryPackType.CELL, new File(root, "cells"));
            return null;
        });
    }

    public File root() { return root; }
    /**
     * Each call rereads state.json under the lock and resolves every ref; it throws if the state
     * names a pack that is not installed.
     */
    public DictionaryState state() { return withLock(this::snapshot); }
    public List<DictionaryPackInfo> listInstalled() {
        return withLock(data -> listInstalledPacks(data));
    }
    /**
     * The configured verifier checks the signature before anything is written, and installVerified
     * then commits the verified pack.
     */
    public DictionaryPackInfo install(File candidate, String signature) {
        requireConfiguredKey();
        DictionaryPackVerifier activeVerifier = verifier;
        return installVerified(activeVerifier, activeVerifier.verify(candidate, signature));
    }

    /**
     * Same flow as the signed pack install, but the verified delta is applied on top of an
     * installed base version.
     */
    public DictionaryPackInfo installDelta(File candidate, String signature) {
        requireConfiguredKey();
        DictionaryDeltaVerifier activeVerifier = deltaVerifier;
        return installVerifiedDelta(activeVerifier, activeVerifier.verify(candidate, signature));
    }

    /**
     * Unsigned install through the configured verifier's local check; installLocal also requires
     * the pack to be marked compatible.
     */
    public DictionaryPackInfo install(File candidate) {
        requireConfiguredKey();
        return installLocal(candidate, verifier);
    }

    public DictionaryPackInfo installDelta(File candidate) {
        requireConfiguredKey();
        return installLocalDelta(candidate, deltaVerifier);
    }

    /**
     * localVerifier may differ from the configured one. Compatibility is checked here, before the
     * lock is taken.
     */
    public DictionaryPackInfo installLocal(
            File candidate, DictionaryPackVerifier localVerifier
    ) {
        DictionaryPackVerifier.VerifiedPack verified = localVerifier.verifyLocal(candidate);
        requireCompatible(verified.info);
        return installVerified(localVerifier, verified);
    }

    /**
     * Compatibility is checked on the delta's target pack info, not on the base it applies to.
     */
    public DictionaryPackInfo installLocalDelta(
            File candidate, DictionaryDeltaVerifier localVerifier
    ) {
        DictionaryDeltaVerifier.VerifiedDelta verified = localVerifier.verifyLocal(candidate);
        requireCompatible(verified.target.info);
        return installVerifiedDelta(localVerifier, verified);
    }

    private DictionaryPackInfo installVerified(
            DictionaryPackVerifier activeVerifier,
            DictionaryPackVerifier.VerifiedPack verified
    ) {
        return withLock(data -> {
            // If this type, id and version are already registered and the archive hashes match,
            // reinstalling returns the existing info and changes nothing; different content under
            // the same version is an error.
            DictionaryPackInfo existing = find(data.installed, verified.info.getType(),
                    verified.info.getPackId(), verified.info.getVersion());
            if (existing != null) {
                if (!existing.getArchiveSha256().equals(verified.info.getArchiveSha256())) {
                    throw new DictionaryException("dictionary version is already installed with other content");
                }
                return existing;
            }
            File platformDirectory = packDirectory(verified.info);
            // The staging directory sits beside the final one; for example, cells/words/1000.02.1
            // stages as cells/words/1000.02.1.installing. This keeps the atomic move inside a
            // single directory.
            File staging = new File(platformDirectory.getParentFile(), platformDirectory.getName() + ".installing");
            try {
                // The space check runs before any leftover is deleted or any byte is extracted.
                requireInstallSpace(staging, verified);
                RimeResourceInstaller.deleteTree(staging);
                // A version directory that exists without a state entry is refused rather than
                // overwritten.
                if (platformDirectory.exists()) {
                    throw new DictionaryException("unregistered dictionary directory already exists");
                }
                activeVerifier.extract(verified, staging);
                // The pack is registered only after this move. A crash before it leaves only a
                // ".installing" entry, which the next construction deletes.
                atomicMove(staging, platformDirectory);
            } catch (IOException error) {
                deleteQuietly(staging);
                throw new DictionaryException("cannot commit dictionary installation", error);
            }
            // Order matters: register the pack, retire older versions, persist the state, and only
            // then delete the retired directories. A crash between these steps leaves unlisted
            // directories, which cleanupOrphanPacks removes on the next start.
            data.installed.add(verified.info);
            List<DictionaryPackInfo> removedPlatformVersions = retireOldVersions(
                    data, verified.info.getType(), verified.info.getPackId());
            writeState(data);
            for (DictionaryPackInfo removed : removedPlatformVersions) {
                deleteQuietly(packDirectory(removed));
            }
            return verified.info;
        });
    }

    private DictionaryPackInfo installVerifiedDelta(
            DictionaryDeltaVerifier activeVerifier,
            DictionaryDeltaVerifier.VerifiedDelta verified
    ) {
        return withLock(data -> {
            DictionaryPackInfo target = verified.target.info;
            DictionaryPackInfo existing = find(data.installed, target.getType(),
                    target.getPackId(), target.getVersion());
            if (existing != null) {
                if (!existing.getArchiveSha256().equals(target.getArchiveSha256())) {
                    throw new DictionaryException("dictionary version is already installed with other content");
                }
                return existing;
            }
            // The delta applies only to its exact fromVersion of the same type and packId, and
            // that version must already be installed.
            DictionaryPackInfo base = find(data.installed, target.getType(),
                    verified.packId, verified.fromVersion);
            if (base == null) throw new DictionaryException("direct delta base is not installed");
            File baseDirectory = packDirectory(base);
            File targetDirectory = packDirectory(target);
            // Built beside the target as "<version>.building", so the atomic move stays inside one
            // directory.
            File building = new File(targetDirectory.getParentFile(),
                    targetDirectory.getName() + ".building");
            try {
                requireDeltaSpace(building, verified);
                RimeResourceInstaller.deleteTree(building);
                if (targetDirectory.exists()) {
                    throw new DictionaryException("unregistered dictionary directory already exists");
                }
                // apply builds the target from the base directory into the building directory. The
                // metadata it returns must equal the verified target, or the build is discarded.
                DictionaryPackInfo applied = activeVerifier.apply(
                        verified, base, baseDirectory, building);
                if (!applied.equals(target)) {
                    throw new DictionaryException("applied delta target metadata changed");
                }
                atomicMove(building, targetDirectory);
            } catch (IOException error) {
                deleteQuietly(building);
                throw new DictionaryException("cannot commit dictionary delta", error);
            } catch (DictionaryException error) {
                deleteQuietly(building);
                throw error;
            }
            data.installed.add(target);
            List<DictionaryPackInfo> removedPlatformVersions = retireOldVersions(
                    data, target.getType(), target.getPackId());
            writeState(data);
            for (DictionaryPackInfo removed : removedPlatformVersions) {
                deleteQuietly(packDirectory(removed));
            }
            return target;
        });
    }

    /**
     * Changes only the desired selection; the active cells stay as they are until promoteDesired.
     */
    public void setCellEnabled(String packId, String version, boolean enabled) {
        withLock(data -> {
            DictionaryPackInfo info = requireInstalled(
                    data, DictionaryPackType.CELL, packId, version);
            Ref reference = ref(info);
            if (enabled) {
                requireCompatible(info);
                // Enabling replaces any desired version with the same packId, so at most one
                // version per cell id is desired; for example, enabling words 1000.02.2 drops
                // words 1000.02.1. It also cancels a pending removal of this exact ref.
                data.desiredCells.removeIf(item -> item.packId.equals(packId));
                data.desiredCells.add(reference);
                data.pendingRemoval.remove(reference);
            } else {
                // Disabling removes only this exact version, and does nothing if it was not
                // desired.
                data.desiredCells.remove(reference);
            }
            // Resorted so the list keeps the packId-then-version order that encoding and hashing
            // expect.
            sortRefs(data.desiredCells);
            data.desiredGeneration = generationHash(data.desiredMain, data.desiredCells);
            data.lastFailure = null;
            writeState(data);
            return null;
        });
    }

    public void remove(String packId, String version) {
        withLock(data -> {
            // Both arguments are validated before any lookup, so a malformed id or version fails
            // with its own message.
            String id = requireIdentifier(packId);
            String packVersion = requireVersion(version);
            // Matches on id and version regardless of type. BASE is never in the installed list,
            // so it cannot be removed.
            DictionaryPackInfo info = findAny(data.installed, id, packVersion);
            if (info == null) throw new DictionaryException("dictionary pack is not installed");
            Ref reference = ref(info);
            // Removing the desired main pack makes the bundled base the desired main.
            if (reference.equals(data.desiredMain)) data.desiredMain = ref(BASE);
            data.desiredCells.remove(reference);
            data.desiredGeneration = generationHash(data.desiredMain, data.desiredCells);
            // A pack that nothing active uses is unregistered and persisted before its directory
            // is deleted, so the state never lists a missing directory.
            if (!reference.equals(data.activeMain) && !data.activeCells.contains(reference)) {
                data.installed.remove(info);
                writeState(data);
                deleteQuietly(packDirectory(info));
            } else {
                // Still active, so the pack is only queued; promoteDesired deletes it once neither
                // selection refers to it.
                if (!data.pendingRemoval.contains(reference)) data.pendingRemoval.add(reference);
                writeState(data);
            }
            return null;
        });
    }

    /**
     * Sets only the desired main; the active main changes later through prepareGeneration and
     * promoteDesired.
     */
    public void activateFull(String packId, String version) {
        withLock(data -> {
            DictionaryPackInfo info = requireInstalled(data, DictionaryPackType.FULL, packId, version);
            requireCompatible(info);
            data.desiredMain = ref(info);
            // Choosing a pack again cancels any removal still pending for it.
            data.pendingRemoval.remove(data.desiredMain);
            data.desiredGeneration = generationHash(data.desiredMain, data.desiredCells);
            data.lastFailure = null;
            writeState(data);
            return null;
        });
    }

    /**
     * Builds or reuses the merged dictionary directory for one selection and returns where to load
     * it from.
     */
    public PreparedGeneration prepareGeneration(
            RimeResourceInstaller.Layout layout, boolean desired
    ) {
        return withLock(data -> {
            // With desired true it builds what promoteDesired will activate; with false it
            // rebuilds or checks the selection already active.
            Ref main = desired ? data.desiredMain : data.activeMain;
            List<Ref> cells = desired ? data.desiredCells : data.activeCells;
            String hash = desired ? data.desiredGeneration : data.activeGeneration;
            DictionaryPackInfo mainInfo = resolve(data, main);
            List<DictionaryPackInfo> cellInfos = resolve(data, cells);
            // A base-only selection needs no merged copy; the bundled layout directories are used
            // directly.
            if (mainInfo.getType() == DictionaryPackType.BASE && cellInfos.isEmpty()) {
                return new PreparedGeneration(
                        hash, layout.sharedDirectory, layout.prebuiltDirectory, null, false);
            }
            File generations = new File(root, "generations");
            File directory = new File(generations, hash);
            File temp = new File(generations, hash + ".building");
            // The receipt records the bundled base directory name and every archive hash, which
            // the generation hash does not cover. A changed base or changed pack content therefore
            // forces a rebuild under the same hash.
            String receipt = generationReceipt(layout, mainInfo, cellInfos);
            File receiptFile = new File(directory, "generation.receipt");
            // Reused only when the directory is real, holds both subtrees, and has a receipt
            // identical to the one just computed; an unreadable receipt counts as a mismatch.
            if (directory.isDirectory() && !Files.isSymbolicLink(directory.toPath())
                    && new File(directory, "shared").isDirectory()
                    && new File(directory, "prebuilt").isDirectory()
                    && receipt.equals(readText(receiptFile))) {
                // Staging is not covered by the receipt check, so it is recreated here if it is
                // missing.
                RimeResourceInstaller.mkdirsNoSymlink(new File(directory, "staging"));
                return prepared(hash, directory);
            }
            // A damaged directory for the active generation is reported rather than deleted,
            // because it may be the one currently loaded.
            if (isActiveGeneration(data, hash) && directory.exists()) {
                throw new DictionaryException("active dictionary generation is damaged");
            }
            deleteQuietly(directory);
            deleteQuietly(temp);
            RimeResourceInstaller.mkdirsNoSymlink(temp);
            try {
                // Order matters: the bundled files are copied first, the FULL overlay then
                // replaces its listed files, and the cell builder works on the result in shared.
                copyTree(layout.sharedDirectory, new File(temp, "shared"));
                copyTree(layout.prebuiltDirectory, new File(temp, "prebuilt"));
                if (mainInfo.getType() == DictionaryPackType.FULL) overlayFull(mainInfo, temp);
                CellDictionaryBuilder.build(new File(temp, "shared"), root, cellInfos);
                RimeResourceInstaller.mkdirsNoSymlink(new File(temp, "staging"));
                // Written last, so a directory whose receipt matches went through every earlier
                // step.
                writeSynced(new File(temp, "generation.receipt"),
                        receipt.getBytes(StandardCharsets.UTF_8));
                // Readers see either no directory or a complete one; a failed build deletes the
                // temp tree.
                atomicMove(temp, directory);
                return prepared(hash, directory);
            } catch (IOException error) {
                deleteQuietly(temp);
                throw new DictionaryException("cannot build dictionary generation", error);
            }
        });
    }

    public void promoteDesired(String generationSha256) {
        withLock(data -> {
            // Rejects a hash prepared for a desired selection that has since changed, so an
            // outdated build is never activated.
            if (!data.desiredGeneration.equals(generationSha256)) {
                throw new DictionaryException("desired dictionary generation changed");
            }
            data.activeMain = data.desiredMain;
            // A new list, so the active cells do not share a list object with the desired cells.
            data.activeCells = new ArrayList<>(data.desiredCells);
            data.activeGeneration = data.desiredGeneration;
            data.lastFailure = null;
            List<DictionaryPackInfo> removable = new ArrayList<>();
            // Every pending ref that neither selection uses is dropped from the queue and
            // unregistered. Its info may already be gone through retirement, in which case only
            // the queue entry is dropped. Refs still in use stay queued.
            Iterator<Ref> cursor = data.pendingRemoval.iterator();
            while (cursor.hasNext()) {
                Ref reference = cursor.next();
                if (!isReferenced(data, reference)) {
                    DictionaryPackInfo info = find(data.installed, reference.type, reference.packId, reference.version);
                    if (info != null) {
                        data.installed.remove(info);
                        removable.add(info);
                    }
                    cursor.remove();
                }
            }
            // Builds one key per distinct type and packId so each pack is retired once. A tab
            // cannot occur in a valid packId, so the split always yields exactly two parts.
            Set<String> packKeys = new HashSet<>();
            for (DictionaryPackInfo installed : data.installed) {
                packKeys.add(installed.getType().name() + "\t" + installed.getPackId());
            }
            for (String key : packKeys) {
                String[] parts = key.split("\t", -1);
                removable.addAll(retireOldVersions(
                        data, DictionaryPackType.valueOf(parts[0]), parts[1]));
            }
            // The state is persisted before any directory is deleted.
            writeState(data);
            for (DictionaryPackInfo info : removable) deleteQuietly(packDirectory(info));
            return null;
        });
    }

    /**
     * Makes the active selection the bundled base with no cells and records the reason; the
     * desired selection and the pending removals are left as they are.
     */
    public void activateBaseFallback(String reason) {
        withLock(data -> {
            data.activeMain = ref(BASE);
            data.activeCells = new ArrayList<>();
            data.activeGeneration = generationHash(data.activeMain, data.activeCells);
            // A null reason throws NullPointerException before anything is written.
            data.lastFailure = Objects.requireNonNull(reason, "failure");
            writeState(data);
            return null;
        });
    }

    /**
     * Stores only the reason; neither selection changes.
     */
    public void recordFailure(String reason) {
        withLock(data -> {
            data.lastFailure = Objects.requireNonNull(reason, "failure");
            writeState(data);
            return null;
        });
    }

    /**
     * Resolving fails if any of the four refs names a pack missing from the installed list.
     */
    private DictionaryState snapshot(StateData data) {
        return new DictionaryState(
                resolve(data, data.desiredMain), resolve(data, data.activeMain),
                resolve(data, data.desiredCells), resolve(data, data.activeCells),
                data.desiredGeneration, data.activeGeneration, data.lastFailure
        );
    }

    private DictionaryPackInfo resolve(StateData data, Ref reference) {
        // A BASE-typed ref with another id or version falls through to find, which never matches
        // because BASE is never installed, so it ends in the missing-pack error.
        if (reference.type == DictionaryPackType.BASE && reference.equals(ref(BASE))) return BASE;
        DictionaryPackInfo info = find(data.installed, reference.type, reference.packId, reference.version);
        if (info == null) throw new DictionaryException("dictionary state references a missing pack");
        return info;
    }

    private List<DictionaryPackInfo> resolve(StateData data, List<Ref> references) {
        List<DictionaryPackInfo> infos = new ArrayList<>();
        for (Ref reference : references) infos.add(resolve(data, reference));
        // Versions compare as strings here, so "1000.02.10" sorts before "1000.02.9".
        infos.sort(Comparator.comparing(DictionaryPackInfo::getPackId)
                .thenComparing(DictionaryPackInfo::getVersion));
        return infos;
    }

    /**
     * Writes the fields in a fixed order under the same names that decodeInfo reads back.
     */
    private static void appendInfo(StringBuilder out, DictionaryPackInfo info) {
        out.append('{');
        appendField(out, "type", info.getType().name(), false);
        appendField(out, "packId", info.getPackId(), true);
        appendField(out, "version", info.getVersion(), true);
        appendField(out, "name", info.getName(), true);
        appendField(out, "category", info.getCategory(), true);
        appendField(out, "description", info.getDescription(), true);
        // The two integers go out unquoted, and integer() reads them back within int range.
        out.append(",\"resourceApiVersion\":").append(info.getResourceApiVersion());
        out.append(",\"userDataCompatibilityVersion\":")
                .append(info.getUserDataCompatibilityVersion());
        appendField(out, "archiveSha256", info.getArchiveSha256(), true);
        out.append(",\"compatible\":").append(info.isCompatible());
        out.append('}');
    }

    private static void appendField(
            StringBuilder out, String name, String value, boolean comma
    ) {
        if (comma) out.append(',');
        appendString(out, name);
        out.append(':');
        appendString(out, value);
    }

    /**
     * Writes a JSON array with commas only between elements; an empty list becomes [].
     */
    private static void appendRefs(StringBuilder out, List<Ref> refs) {
        out.append('[');
        for (int index = 0; index < refs.size(); index++) {
            if (index > 0) out.append(',');
            appendRef(out, refs.get(index));
        }
        out.append(']');
    }

    /**
     * The type enum name goes out unescaped; the id and version go through appendString.
     */
    private static void appendRef(StringBuilder out, Ref reference) {
        out.append("{\"type\":\"").append(reference.type.name()).append("\",\"packId\":");
        appendString(out, reference.packId);
        out.append(",\"version\":");
        appendString(out, reference.version);
        out.append('}');
    }

    /**
     * Writes a JSON string literal: quote, backslash and the named control characters get short
     * escapes.
     */
    private static void appendString(StringBuilder out, String value) {
        out.append('"');
        for (int index = 0; index < value.length(); index++) {
            char character = value.charAt(index);
            switch (character) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\b': out.append("\\b"); break;
                case '\f': out.append("\\f"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (character < 0x20) out.append(String.format("\\u%04x", (int) character));
                    else out.append(character);
            }
        }
        out.append('"');
    }

    private StateData readState() {
        File file = new File(root, "state.json");
        // A missing file is replaced at once with the initial state, so every later read finds a
        // file.
        if (!file.exists()) {
            StateData initial = StateData.initial();
            writeState(initial);
            return initial;
        }
        // Directories, special files and links in place of the state file are refused.
        if (!file.isFile() || Files.isSymbolicLink(file.toPath())) {
            throw new DictionaryException("dictionary state is not a regular file");
        }
        try {
            // A 4 MiB limit, checked before reading, bounds the memory a corrupt or oversized file
            // can take.
            if (file.length() > 4194304L) {
                throw new DictionaryException("dictionary state exceeds size limit");
            }
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // Parsed text must be a JSON object; decodeState then checks every field.
            return decodeState(object(DictionaryJson.parse(text)));
        } catch (IOException error) {
            throw new DictionaryException("cannot read dictionary state", error);
        }
    }

    private StateData decodeState(Map<String, Object> map) {
        if (!STATE_SCHEMA.equals(string(map, "schema"))) {
            throw new DictionaryException("unsupported dictionary state schema");
        }
        StateData data = new StateData();
        // A missing installed field, or one that is not an array, fails in array(); each element
        // must be an object.
        for (Object value : array(map, "installed")) {
            data.installed.add(decodeInfo(object(value)));
        }
        data.desiredMain = decodeRef(object(map.get("desiredMain")));
        data.activeMain = decodeRef(object(map.get("activeMain")));
        data.desiredCells = decodeRefs(array(map, "desiredCells"));
        data.activeCells = decodeRefs(array(map, "activeCells"));
        data.desiredGeneration = hash(map, "desiredGenerationSha256");
        data.activeGeneration = hash(map, "activeGenerationSha256");
        data.pendingRemoval = decodeRefs(array(map, "pendingRemoval"));
        // A missing key and JSON null both give null. Unlike fields read through string(), an
        // empty string is accepted here.
        Object failure = map.get("lastFailure");
        if (failure != null && !(failure instanceof String)) {
            throw new DictionaryException("dictionary lastFailure is invalid");
        }
        data.lastFailure = (String) failure;
        // Cross-field checks run only after every field has been decoded.
        validateState(data);
        return data;
    }

    private void writeState(StateData data) {
        // Same fixed temp name that the constructor deletes if a write was interrupted.
        File temp = new File(root, "state.json.writing");
        File destination = new File(root, "state.json");
        byte[] encoded = encodeState(data).getBytes(StandardCharsets.UTF_8);
        try {
            // Refused so the write cannot pass through a link to another file.
            if (Files.isSymbolicLink(temp.toPath())) {
                throw new DictionaryException("dictionary state temporary path is unsafe");
            }
            try (FileOutputStream output = new FileOutputStream(temp)) {
                output.write(encoded);
                // Flushed to disk before the rename, so the replaced state.json never names
                // unflushed bytes.
                output.getFD().sync();
            }
            // Replaces state.json in one step, so readers see either the whole old file or the
            // whole new one; on failure the temp is removed and the old file stays.
            atomicMove(temp, destination);
        } catch (IOException error) {
            deleteQuietly(temp);
            throw new DictionaryException("cannot persist dictionary state", error);
        }
    }

    private String encodeState(StateData data) {
        StringBuilder out = new StringBuilder();
        out.append("{\"schema\":\"").append(STATE_SCHEMA).append("\",\"installed\":[");
        // Sorts a copy, so the in-memory installed order is left as it was.
        List<DictionaryPackInfo> installed = new ArrayList<>(data.installed);
        installed.sort(PACK_ORDER);
        for (int index = 0; index < installed.size(); index++) {
            if (index > 0) out.append(',');
            appendInfo(out, installed.get(index));
        }
        out.append("],\"desiredMain\":"); appendRef(out, data.desiredMain);
        out.append(",\"activeMain\":"); appendRef(out, data.activeMain);
        out.append(",\"desiredCells\":"); appendRefs(out, data.desiredCells);
        out.append(",\"activeCells\":"); appendRefs(out, data.activeCells);
        // Hashes go out unescaped because they are always 64 lowercase hex digits.
        out.append(",\"desiredGenerationSha256\":\"").append(data.desiredGeneration).append("\",");
        out.append("\"activeGenerationSha256\":\"").append(data.activeGeneration).append("\",");
        out.append("\"pendingRemoval\":"); appendRefs(out, data.pendingRemoval);
        out.append(",\"lastFailure\":");
        if (data.lastFailure == null) out.append("null"); else appendString(out, data.lastFailure);
        // The output ends with a newline after the closing brace.
        out.append("}\n");
        return out.toString();
    }

    private void validateState(StateData data) {
        Set<Ref> installed = new HashSet<>();
        for (DictionaryPackInfo info : data.installed) {
            // BASE in the installed list and a repeated type, id and version triple both fail
            // here; the set records each ref the first time it is seen.
            if (info.getType() == DictionaryPackType.BASE || !installed.add(ref(info))) {
                throw new DictionaryException("dictionary state has duplicate installed packs");
            }
        }
        // Each selection ref must resolve. Pending removals are not checked this way.
        resolve(data, data.desiredMain);
        resolve(data, data.activeMain);
        resolve(data, data.desiredCells);
        resolve(data, data.activeCells);
        // A state whose selections were edited without recomputing the matching hash is rejected.
        if (!data.desiredGeneration.equals(generationHash(data.desiredMain, data.desiredCells))
                || !data.activeGeneration.equals(generationHash(data.activeMain, data.activeCells))) {
            throw new DictionaryException("dictionary state generation hash mismatch");
        }
    }

    private String generationReceipt(
            RimeResourceInstaller.Layout layout, DictionaryPackInfo mainInfo,
            List<DictionaryPackInfo> cellInfos
    ) {
        StringBuilder out = new StringBuilder();
        // One line each for the schema and the bundled base directory name, one for the main pack,
        // then one per cell in the order resolve gives.
        out.append("schema=jalvivel.dictionary-generation/v1\n");
        out.append("base=").append(layout.baseDirectory.getName()).append('\n');
        out.append("main=").append(mainInfo.getType()).append(':')
                .append(mainInfo.getPackId()).append(':')
                .append(mainInfo.getVersion()).append(':')
                .append(mainInfo.getArchiveSha256()).append('\n');
        for (DictionaryPackInfo cell : cellInfos) {
            out.append("cell=").append(cell.getPackId()).append(':')
                    .append(cell.getVersion()).append(':')
                    .append(cell.getArchiveSha256()).append('\n');
        }
        return out.toString();
    }

    /**
     * FULL packs live at main/full/<id>/<version>, and every other type at cells/<id>/<version>.
     * The pack-id directory is created as a side effect, and both levels must stay under their
     * parent.
     */
    private File packDirectory(DictionaryPackInfo info) {
        File base = info.getType() == DictionaryPackType.FULL
                ? new File(root, "main/full/" + info.getPackId())
                : new File(root, "cells/" + info.getPackId());
        RimeResourceInstaller.requireDescendant(root, base);
        RimeResourceInstaller.mkdirsNoSymlink(base);
        File versioned = new File(base, info.getVersion());
        RimeResourceInstaller.requireDescendant(base, versioned);
        return versioned;
    }

    private void overlayFull(DictionaryPackInfo info, File generationDirectory) throws IOException {
        File packDirectory = packDirectory(info);
        for (String relativePath : FULL_FILES) {
            File source = new File(packDirectory, relativePath);
            File destination = new File(generationDirectory, relativePath);
            RimeResourceInstaller.requireDescendant(packDirectory, source);
            RimeResourceInstaller.requireDescendant(generationDirectory, destination);
            // Each listed file must be a real regular file in the pack; a missing one stops the
            // build.
            if (!source.isFile() || Files.isSymbolicLink(source.toPath())) {
                throw new DictionaryException("installed full dictionary payload is missing");
            }
            copySynced(source, destination);
        }
    }

    private void cleanupInterrupted(File directory) {
        // listFiles returns null when the path cannot be listed, which is treated as an error
        // rather than as empty.
        File[] children = directory.listFiles();
        if (children == null) throw new DictionaryException("cannot list dictionary directory");
        for (File child : children) {
            if (Files.isSymbolicLink(child.toPath())) {
                // Entries with these suffixes are deleted even when they are links. Any other link
                // below the directory stops startup.
                if (child.getName().endsWith(".installing") || child.getName().endsWith(".building")) {
                    deleteQuietly(child);
                } else {
                    throw new DictionaryException("dictionary directory contains a symbolic link");
                }
            } else if (child.getName().endsWith(".installing") || child.getName().endsWith(".building")) {
                deleteQuietly(child);
            } else if (child.isDirectory()) {
                // The walk recurses, so leftovers beside version directories, such as
                // cells/words/1000.02.1.installing, are found as well.
                cleanupInterrupted(child);
            }
        }
    }

    /**
     * The root parameter is the type's directory, such as cells, not the store root.
     */
    private void cleanupOrphanPacks(
            StateData data, DictionaryPackType type, File root
    ) {
        File[] packDirectories = root.listFiles();
        if (packDirectories == null) {
            throw new DictionaryException("cannot list installed dictionary root");
        }
        for (File packDirectory : packDirectories) {
            // Only real directories may appear at pack-id level; anything else stops startup.
            if (Files.isSymbolicLink(packDirectory.toPath()) || !packDirectory.isDirectory()) {
                throw new DictionaryException("installed dictionary root is invalid");
            }
            File[] versionDirectories = packDirectory.listFiles();
            if (versionDirectories == null) {
                throw new DictionaryException("cannot list dictionary versions");
            }
            for (File versionDirectory : versionDirectories) {
                // Any entry whose pack and version names are not registered for this type is
                // deleted, including stray files.
                if (find(data.installed, type, packDirectory.getName(),
                        versionDirectory.getName()) == null) {
                    deleteQuietly(versionDirectory);
                }
            }
            // A pack directory left empty is removed as well.
            File[] remaining = packDirectory.listFiles();
            if (remaining != null && remaining.length == 0) deleteQuietly(packDirectory);
        }
    }

    /**
     * Always includes BASE alongside the installed packs; the returned list cannot be modified.
     */
    private static List<DictionaryPackInfo> listInstalledPacks(StateData data) {
        List<DictionaryPackInfo> packs = new ArrayList<>();
        packs.add(BASE);
        packs.addAll(data.installed);
        packs.sort(PACK_ORDER);
        return Collections.unmodifiableList(packs);
    }

    // Newest version first within each pack.
    private static final Comparator<DictionaryPackInfo> PACK_ORDER =
            Comparator.comparing(DictionaryPackInfo::getType)
                    .thenComparing(DictionaryPackInfo::getPackId)
                    .thenComparing(DictionaryPackInfo::getVersion,
                            (left, right) -> compareVersion(right, left));

    /**
     * Both keys compare as plain strings, so versions are not ordered numerically here.
     */
    private static void sortRefs(List<Ref> refs) {
        refs.sort(Comparator.comparing((Ref item) -> item.packId)
                .thenComparing(item -> item.version));
    }

    private static Ref ref(DictionaryPackInfo info) {
        return new Ref(info.getType(), info.getPackId(), info.getVersion());
    }

    /**
     * Builds one main line, then one line per cell in sorted order, so the order cells were added
     * does not change the hash. Cell lines carry no type. Each digest byte becomes two lowercase
     * hex digits, giving the 64-character form that hash() accepts.
     */
    private static String generationHash(Ref main, List<Ref> cells) {
        StringBuilder canonical = new StringBuilder();
        canonical.append("main\t").append(main.type).append('\t')
                .append(main.packId).append('\t').append(main.version).append('\n');
        List<Ref> ordered = new ArrayList<>(cells);
        sortRefs(ordered);
        for (Ref cell : ordered) {
            canonical.append("cell\t").append(cell.packId).append('\t')
                    .append(cell.version).append('\n');
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(canonical.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder(64);
            for (byte value : hash) result.append(String.format("%02x", value & 0xff));
            return result.toString();
        } catch (NoSuchAlgorithmException error) {
            // Every Java platform must provide SHA-256, so a missing algorithm is treated as
            // impossible.
            throw new AssertionError(error);
        }
    }

    /**
     * Linear scan for an exact type, id and version match; returns null when nothing matches.
     */
    private static DictionaryPackInfo find(
            List<DictionaryPackInfo> packs, DictionaryPackType type,
            String packId, String version
    ) {
        for (DictionaryPackInfo pack : packs) {
            if (pack.getType() == type && pack.getPackId().equals(packId)
                    && pack.getVersion().equals(version)) {
                return pack;
            }
        }
        return null;
    }

    /**
     * Ignores type; remove uses it to locate a pack of either installed type.
     */
    private static DictionaryPackInfo findAny(
            List<DictionaryPackInfo> packs, String packId, String version
    ) {
        for (DictionaryPackInfo pack : packs) {
            if (pack.getPackId().equals(packId) && pack.getVersion().equals(version)) return pack;
        }
        return null;
    }

    private static DictionaryPackInfo requireInstalled(
            StateData data, DictionaryPackType type, String packId, String version
    ) {
        DictionaryPackInfo info = find(data.installed, type,
                requireIdentifier(packId), requireVersion(version));
        if (info == null) throw new DictionaryException("dictionary pack is not installed");
        return info;
    }

    /**
     * Only the pack verifier is checked.
     */
    private void requireConfiguredKey() {
        if (verifier == null) {
            throw new DictionaryException("dictionary package public key is not configured");
        }
    }

    private DictionaryPackInfo decodeInfo(Map<String, Object> map) {
        DictionaryPackType type;
        try {
            // An unknown type name makes valueOf throw, and that error is rethrown with a
            // state-specific message.
            type = DictionaryPackType.valueOf(string(map, "type"));
        } catch (IllegalArgumentException error) {
            throw new DictionaryException("dictionary state pack type is invalid", error);
        }
        // The bundled base must not be stored as installed; it is always represented by the BASE
        // constant.
        if (type == DictionaryPackType.BASE) {
            throw new DictionaryException("bundled base must not appear in installed dictionary state");
        }
        return new DictionaryPackInfo(
                type, requireIdentifier(string(map, "packId")),
                requireVersion(string(map, "version")), string(map, "name"),
                string(map, "category"), string(map, "description"),
                integer(map, "resourceApiVersion"), integer(map, "userDataCompatibilityVersion"),
                hash(map, "archiveSha256"), bool(map, "compatible")
        );
    }

    private List<Ref> decodeRefs(List<Object> values) {
        List<Ref> refs = new ArrayList<>();
        for (Object value : values) refs.add(decodeRef(object(value)));
        // Decoded lists are sorted, so hand-edited state still encodes and hashes in canonical
        // order.
        sortRefs(refs);
        return refs;
    }

    private Ref decodeRef(Map<String, Object> map) {
        try {
            DictionaryPackType type = DictionaryPackType.valueOf(string(map, "type"));
            String packId = string(map, "packId");
            String version = string(map, "version");
            // BASE refs must name the bundled id and version exactly. Other refs pass the packId
            // and version format checks instead, since the bundled version would fail
            // requireVersion.
            if (type == DictionaryPackType.BASE) {
                if (!packId.equals(BASE.getPackId()) || !version.equals(BASE.getVersion())) {
                    throw new DictionaryException("dictionary base reference is invalid");
                }
            } else {
                requireIdentifier(packId);
                requireVersion(version);
            }
            return new Ref(type, packId, version);
        } catch (IllegalArgumentException error) {
            throw new DictionaryException("dictionary state reference is invalid", error);
        }
    }

    private static String requireIdentifier(String value) {
        // Accepts 1 to 64 characters drawn from lowercase letters, digits, dot, underscore and
        // hyphen. "." and ".." are refused because the id becomes a directory name.
        if (value == null || !value.matches("[a-z0-9._-]{1,64}")
                || ".".equals(value) || "..".equals(value)) {
            throw new DictionaryException("dictionary packId is invalid");
        }
        return value;
    }

    private static String requireVersion(String value) {
        // Four digits, a two-digit part from 01 to 12, then a positive number with no leading
        // zero: "1000.02.10" passes, while "1000.13.1" and "1000.02.01" fail.
        if (value == null || !value.matches("[0-9]{4}\\.(?:0[1-9]|1[0-2])\\.[1-9][0-9]*")) {
            throw new DictionaryException("dictionary packVersion is invalid");
        }
        try {
            // The last part is unbounded in length, so a value too large for a long is rejected
            // here as well; compareVersion can then parse every part.
            for (String part : value.split("\\.")) Long.parseLong(part);
            return value;
        } catch (NumberFormatException error) {
            throw new DictionaryException("dictionary packVersion is invalid", error);
        }
    }

    private static void requireCompatible(DictionaryPackInfo info) {
        if (!info.isCompatible()) throw new DictionaryException("dictionary pack is incompatible");
    }

    private static void requireInstallSpace(
            File staging, DictionaryPackVerifier.VerifiedPack verified
    ) {
        try {
            // Needs the archive size plus twice the expanded size: a 10 MB archive expanding to 30
            // MB requires 70 MB. Overflow in that sum is reported as an invalid size.
            long required = Math.addExact(verified.archive.length(),
                    Math.multiplyExact(verified.expandedSize, 2L));
            long usable = staging.getParentFile().getUsableSpace();
            // getUsableSpace returns 0 when the value is unknown, and in that case the check is
            // skipped.
            if (usable > 0L && usable < required) {
                throw new DictionaryException("insufficient space for dictionary installation");
            }
        } catch (ArithmeticException error) {
            throw new DictionaryException("dictionary installation size is invalid", error);
        }
    }

    private static void requireDeltaSpace(
            File staging, DictionaryDeltaVerifier.VerifiedDelta verified
    ) {
        try {
            // Same rule as for packs, using the delta's maximum expanded byte count.
            long required = Math.addExact(verified.archive.length(),
                    Math.multiplyExact(verified.maxExpandedBytes, 2L));
            long usable = staging.getParentFile().getUsableSpace();
            if (usable > 0L && usable < required) {
                throw new DictionaryException("insufficient space for dictionary delta");
            }
        } catch (ArithmeticException error) {
            throw new DictionaryException("dictionary delta size is invalid", error);
        }
    }

    // Keeps the two newest versions of a pack and any version still referenced.
    private List<DictionaryPackInfo> retireOldVersions(
            StateData data, DictionaryPackType type, String packId
    ) {
        // Versions are ordered newest first. With 1000.02.3, 1000.02.2 and 1000.02.1 installed,
        // the first two stay, and 1000.02.1 is unregistered unless a selection uses it. Callers
        // must persist the state before deleting the returned directories.
        List<DictionaryPackInfo> versions = new ArrayList<>();
        for (DictionaryPackInfo info : data.installed) {
            if (info.getType() == type && info.getPackId().equals(packId)) versions.add(info);
        }
        versions.sort((left, right) -> compareVersion(right.getVersion(), left.getVersion()));
        List<DictionaryPackInfo> removable = new ArrayList<>();
        for (int index = 2; index < versions.size(); index++) {
            DictionaryPackInfo version = versions.get(index);
            if (!isReferenced(data, ref(version))) {
                data.installed.remove(version);
                removable.add(version);
            }
        }
        return removable;
    }

    /**
     * Compares the three dot-separated parts numerically, so "1000.02.10" is newer than
     * "1000.02.9". Every version passed here has already passed requireVersion.
     */
    private static int compareVersion(String left, String right) {
        String[] leftParts = left.split("\\.");
        String[] rightParts = right.split("\\.");
        for (int index = 0; index < 3; index++) {
            int result = Long.compare(Long.parseLong(leftParts[index]), Long.parseLong(rightParts[index]));
            if (result != 0) return result;
        }
        return 0;
    }

    /**
     * Only the four selection fields count; a ref that is merely pending removal is not treated as
     * in use.
     */
    private boolean isReferenced(StateData data, Ref reference) {
        return reference.equals(data.desiredMain) || reference.equals(data.activeMain)
                || data.desiredCells.contains(reference) || data.activeCells.contains(reference);
    }

    private boolean isActiveGeneration(StateData data, String generationSha256) {
        return data.activeGeneration.equals(generationSha256);
    }

    /**
     * Used for both reused and newly built generation directories.
     */
    private PreparedGeneration prepared(String hash, File directory) {
        return new PreparedGeneration(
                hash, new File(directory, "shared"), new File(directory, "prebuilt"),
                new File(directory, "staging"), true
        );
    }

    private static Map<String, Object> object(Object value) {
        if (!(value instanceof Map)) throw new DictionaryException("dictionary state object is invalid");
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) value;
        return map;
    }

    private static List<Object> array(Map<String, Object> map, String field) {
        Object value = map.get(field);
        if (!(value instanceof List)) {
            throw new DictionaryException("dictionary state list is invalid: " + field);
        }
        @SuppressWarnings("unchecked")
        List<Object> list = (List<Object>) value;
        return list;
    }

    private static String string(Map<String, Object> map, String field) {
        Object value = map.get(field);
        // Missing, non-string and empty values are all rejected.
        if (!(value instanceof String) || ((String) value).isEmpty()) {
            throw new DictionaryException("dictionary state string is invalid: " + field);
        }
        return (String) value;
    }

    private static int integer(Map<String, Object> map, String field) {
        Object value = map.get(field);
        // Only Long values are accepted, and only within int range.
        if (!(value instanceof Long)
                || (Long) value < Integer.MIN_VALUE
                || (Long) value > Integer.MAX_VALUE) {
            throw new DictionaryException("dictionary state integer is invalid: " + field);
        }
        return (int) (long) (Long) value;
    }

    private static boolean bool(Map<String, Object> map, String field) {
        Object value = map.get(field);
        if (!(value instanceof Boolean)) {
            throw new DictionaryException("dictionary state boolean is invalid: " + field);
        }
        return (Boolean) value;
    }

    private static String hash(Map<String, Object> map, String field) {
        String value = string(map, field);
        // Only lowercase hex of exactly 64 characters is accepted.
        if (!value.matches("[0-9a-f]{64}")) {
            throw new DictionaryException("dictionary state SHA-256 is invalid: " + field);
        }
        return value;
    }

    private static String readText(File file) {
        try {
            // Returns null for a missing file, a link or a read error, so a receipt comparison
            // fails and the generation is rebuilt.
            if (!file.isFile() || Files.isSymbolicLink(file.toPath())) return null;
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException error) {
            return null;
        }
    }

    private static void copySynced(File source, File destination) throws IOException {
        RimeResourceInstaller.mkdirsNoSymlink(destination.getParentFile());
        try (FileInputStream input = new FileInputStream(source);
             FileOutputStream output = new FileOutputStream(destination)) {
            // Copies in 1 MiB chunks and syncs the destination before closing; a missing parent
            // directory is created first.
            byte[] buffer = new byte[1024 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) output.write(buffer, 0, read);
            output.getFD().sync();
        }
    }

    private static void writeSynced(File file, byte[] bytes) throws IOException {
        RimeResourceInstaller.mkdirsNoSymlink(file.getParentFile());
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(bytes);
            output.getFD().sync();
        }
    }

    private static void copyTree(File source, File destination) throws IOException {
        // The source root itself must be a real directory.
        if (!source.isDirectory() || Files.isSymbolicLink(source.toPath())) {
            throw new DictionaryException("bundled dictionary resource is invalid");
        }
        // The walk does not follow links; any link, and any file that is not regular, stops the
        // copy with an unchecked DictionaryException.
        Files.walkFileTree(source.toPath(), new SimpleFileVisitor<Path>() {
            @Override public FileVisitResult preVisitDirectory(
                    Path directory, BasicFileAttributes attributes
            ) {
                if (Files.isSymbolicLink(directory)) {
                    throw new DictionaryException("bundled dictionary contains a symbolic link");
                }
                Path relative = source.toPath().relativize(directory);
                // Recreates each source directory at the same relative path under the destination,
                // even when it is empty.
                RimeResourceInstaller.mkdirsNoSymlink(destination.toPath().resolve(relative).toFile());
                return FileVisitResult.CONTINUE;
            }

            @Override public FileVisitResult visitFile(
                    Path file, BasicFileAttributes attributes
            ) throws IOException {
                if (!attributes.isRegularFile() || Files.isSymbolicLink(file)) {
                    throw new DictionaryException("bundled dictionary contains a non-regular file");
                }
                Path relative = source.toPath().relativize(file);
                copySynced(file.toFile(), destination.toPath().resolve(relative).toFile());
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * With ATOMIC_MOVE, a platform that cannot rename atomically fails with an IOException rather
     * than falling back to copying. Callers make sure a directory target is absent first.
     */
    private static void atomicMove(File source, File destination) throws IOException {
        Files.move(source.toPath(), destination.toPath(),
                StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * A failed delete is not ignored: it is rethrown as DictionaryException.
     */
    private static void deleteQuietly(File file) {
        try {
            RimeResourceInstaller.deleteTree(file);
        } catch (IOException error) {
            throw new DictionaryException("cannot clean dictionary path", error);
        }
    }

    private <T> T withLock(Operation<T> operation) {
        // The shared monitor serialises threads in this process. A JVM holds a FileLock for the
        // whole process, so a second thread asking for an overlapping lock would get an exception
        // instead of waiting.
        synchronized (RimeResourceInstaller.INSTALL_MONITOR) {
            try (RandomAccessFile file = new RandomAccessFile(lockFile, "rw");
                 FileChannel channel = file.getChannel();
                 FileLock lock = channel.lock()) {
                // State is reread on every call, so changes made by another process under the lock
                // are always seen.
                return operation.run(readState());
            } catch (DictionaryException error) {
                throw error;
            } catch (IOException error) {
                throw new DictionaryException("cannot lock dictionary store", error);
            }
        }
    }

}
