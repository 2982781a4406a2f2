/*
 * Owns the process's Rime engine: it validates and normalizes the data directories, initializes
 * the backend, and tracks the sessions it opens so they are closed before the engine is finalized.
 * A static claim flag, set by the static open factories and cleared on close or on failed
 * reinitialization, stops a second runtime from opening through them, while the public
 * constructors bypass it. Instance methods synchronize on the runtime, and every public operation
 * except close and onSessionClosed first checks that the runtime is open. clearUserData closes the
 * sessions, finalizes, wipes the user directory and reinitializes, and leaves the runtime closed
 * if any step after finalizing fails.
 */
package com.jalvivel.rime;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class RimeRuntime implements RimeProvider {
    /**
     * openSession refuses a new session while 32 are tracked, so the 33rd live session is
     * rejected.
     */
    private static final int MAX_SESSIONS = 32;
    // Only one runtime may be open per process.
    private static boolean claimed;

    private final RimeBackend backend;
    private final Path sharedDataDir;
    private final Path prebuiltDataDir;
    private final Path userDataDir;
    private final Path stagingDataDir;
    private final boolean fullCheck;
    /**
     * Sessions opened and not yet closed, guarded by the runtime's monitor.
     */
    private final Set<RimeSession> sessions = new HashSet<>();
    /**
     * Once set it is never cleared, so a closed runtime cannot be reused.
     */
    private boolean closed;

    /**
     * Convenience overload that configures no staging directory.
     */
    public static RimeRuntime open(
            String sharedDataDir,
            String prebuiltDataDir,
            String userDataDir,
            boolean fullCheck) {
        return open(
                sharedDataDir,
                prebuiltDataDir,
                null,
                userDataDir,
                fullCheck);
    }

    public static synchronized RimeRuntime open(
            String sharedDataDir,
            String prebuiltDataDir,
            String stagingDataDir,
            String userDataDir,
            boolean fullCheck) {
        // The check and the set both run under the class lock, which releaseClaim shares.
        if (claimed) {
            throw new IllegalStateException("Rime runtime is already open in this process");
        }
        claimed = true;
        try {
            return new RimeRuntime(
                    new NativeRimeBackend(),
                    sharedDataDir,
                    prebuiltDataDir,
                    stagingDataDir,
                    userDataDir,
                    fullCheck);
        } catch (RuntimeException error) {
            // A failed construction, such as a bad path or failed initialization, gives the claim
            // back so a later open can retry.
            claimed = false;
            throw error;
        }
    }

    /**
     * The public constructors accept any backend and never touch the process-wide claim.
     */
    public RimeRuntime(
            RimeBackend backend,
            String sharedDataDir,
            String prebuiltDataDir,
            String userDataDir,
            boolean fullCheck) {
        this(backend, sharedDataDir, prebuiltDataDir, null, userDataDir, fullCheck);
    }

    public RimeRuntime(
            RimeBackend backend,
            String sharedDataDir,
            String prebuiltDataDir,
            String stagingDataDir,
            String userDataDir,
            boolean fullCheck) {
        // Order matters: shared and prebuilt paths are normalized first because the user path is
        // checked against them, and the staging path is then checked against all three.
        this.backend = Objects.requireNonNull(backend, "backend");
        this.sharedDataDir = normalizePath(sharedDataDir, "sharedDataDir");
        this.prebuiltDataDir = normalizePath(prebuiltDataDir, "prebuiltDataDir");
        this.userDataDir = normalizeUserDataPath(
                userDataDir,
                this.sharedDataDir,
                this.prebuiltDataDir);
        this.stagingDataDir = normalizeStagingDataPath(
                stagingDataDir,
                this.sharedDataDir,
                this.prebuiltDataDir,
                this.userDataDir);
        this.fullCheck = fullCheck;
        // A constructed runtime has always initialized its backend successfully; a false result
        // aborts construction.
        if (!initializeBackend()) {
            throw new IllegalStateException("Rime initialization failed");
        }
    }

    @Override
    public synchronized String getVersion() {
        requireOpen();
        return backend.version();
    }

    @Override
    public synchronized boolean syncUserData() {
        requireOpen();
        return backend.syncUserData();
    }

    @Override
    public synchronized RimeSession openSession(String schemaId) {
        requireOpen();
        // For example "jalvivel_ice_t9_private" passes, while uppercase letters, hyphens, an empty
        // id or more than 64 characters are rejected before reaching native code.
        if (schemaId == null || !schemaId.matches("[a-z0-9_]{1,64}")) {
            throw new IllegalArgumentException("invalid schema id");
        }
        if (sessions.size() >= MAX_SESSIONS) {
            throw new IllegalStateException("Rime session limit reached");
        }
        // A zero handle from the backend means the engine could not create the session.
        long sessionId = backend.createSession(schemaId);
        if (sessionId == 0L) {
            throw new IllegalStateException("cannot create Rime session for " + schemaId);
        }
        RimeSession session = new RimeSession(this, backend, sessionId);
        // The session is registered before it is returned, so closeSessions can reach it.
        sessions.add(session);
        return session;
    }

    /**
     * Has no open check, so it still works after the runtime is closed.
     */
    public synchronized void onSessionClosed(RimeSession session) {
        sessions.remove(session);
    }

    @Override
    public synchronized void clearUserData() {
        requireOpen();
        // Sessions are closed before the engine is finalized so no session handle outlives the
        // engine.
        closeSessions();
        backend.finalizeEngine();
        boolean reopened;
        try {
            deleteDirectoryContents(userDataDir);
            // Deletion errors arrive here as IllegalStateException and are handled by the catch
            // below.
            reopened = initializeBackend();
        } catch (RuntimeException error) {
            // The engine is already finalized at this point, so the runtime cannot stay usable and
            // is marked closed.
            closed = true;
            releaseClaim();
            throw error;
        }
        if (!reopened) {
            closed = true;
            releaseClaim();
            throw new IllegalStateException(
                    "Rime reinitialization failed after clearing user data");
        }
    }

    @Override
    public synchronized void close() {
        // Repeated calls do nothing.
        if (closed) {
            return;
        }
        // Sessions first, then the engine, and only then is the runtime marked closed and the
        // claim released.
        closeSessions();
        backend.finalizeEngine();
        closed = true;
        releaseClaim();
    }

    private void closeSessions() {
        // Iterate over a copy because closing a session removes it from the set.
        ArrayList<RimeSession> snapshot = new ArrayList<>(sessions);
        for (RimeSession session : snapshot) {
            session.close();
        }
        // Empties the set even if a session's close did not call back onSessionClosed.
        sessions.clear();
    }

    private void requireOpen() {
        if (closed) {
            throw new IllegalStateException("Rime runtime is closed");
        }
    }

    /**
     * A missing staging directory is passed to the backend as null.
     */
    private boolean initializeBackend() {
        return backend.initialize(
                sharedDataDir.toString(),
                prebuiltDataDir.toString(),
                stagingDataDir == null ? null : stagingDataDir.toString(),
                userDataDir.toString(),
                fullCheck);
    }

    /**
     * Null or empty values are rejected. A relative path resolves against the working directory
     * and then drops . and .. segments, so "data/../user" run from /app becomes /app/user.
     */
    private static Path normalizePath(String value, String name) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " must not be empty");
        }
        return Paths.get(value).toAbsolutePath().normalize();
    }

    private static Path normalizeUserDataPath(String value, Path sharedDir, Path prebuiltDir) {
        Path candidate = normalizePath(value, "userDataDir");
        // Rejects the root and single-level paths such as /data, which keeps clearUserData away
        // from top-level directories; /data/rime passes.
        if (candidate.getParent() == null
                || candidate.getNameCount() < 2) {
            throw new IllegalArgumentException("userDataDir is too broad");
        }
        // Equality is rejected, and so is bundled data nested inside the user data directory.
        if (sharedDir.startsWith(candidate) || prebuiltDir.startsWith(candidate)) {
            throw new IllegalArgumentException(
                    "userDataDir must be independent from bundled data");
        }
        // A path that does not exist yet passes this check.
        if (Files.isSymbolicLink(candidate)) {
            throw new IllegalArgumentException("userDataDir must not be a symbolic link");
        }
        return candidate;
    }

    private static Path normalizeStagingDataPath(
            String value,
            Path sharedDir,
            Path prebuiltDir,
            Path userDir) {
        // Null means no staging directory, and it is never written.
        if (value == null) {
            return null;
        }
        Path candidate = normalizePath(value, "stagingDataDir");
        if (candidate.getParent() == null || candidate.getNameCount() < 2) {
            throw new IllegalArgumentException("stagingDataDir is too broad");
        }
        // The staging directory may neither contain nor sit inside any of the other three; for
        // example /app/rime/staging is rejected when the user directory is /app/rime.
        for (Path reserved : new Path[] { sharedDir, prebuiltDir, userDir }) {
            if (candidate.startsWith(reserved) || reserved.startsWith(candidate)) {
                throw new IllegalArgumentException(
                        "stagingDataDir must be independent from Rime data");
            }
        }
        if (Files.isSymbolicLink(candidate)) {
            throw new IllegalArgumentException("stagingDataDir must not be a symbolic link");
        }
        return candidate;
    }

    private static void deleteDirectoryContents(Path directory) {
        try {
            // Creating the directory first gives the walk a root even when it is missing, and the
            // symbolic-link check is repeated just before deleting anything.
            Files.createDirectories(directory);
            if (Files.isSymbolicLink(directory)) {
                throw new IllegalStateException("userDataDir became a symbolic link");
            }
            // walkFileTree does not follow symbolic links by default, so a link inside the
            // directory is deleted as a file and its target is not traversed.
            Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(
                        Path file,
                        BasicFileAttributes attributes)
                        throws IOException {
                    Files.delete(file);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path current, IOException error)
                        throws IOException {
                    // An error while listing a directory is rethrown and then wrapped as
                    // IllegalStateException below.
                    if (error != null) {
                        throw error;
                    }
                    // Keep the root directory itself, remove everything below it.
                    if (!current.equals(directory)) {
                        Files.delete(current);
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException("cannot clear Rime user data", e);
        }
    }

    /**
     * Static and synchronized so it writes the claim under the same class lock that open uses.
     */
    private static synchronized void releaseClaim() {
        claimed = false;
    }
}
