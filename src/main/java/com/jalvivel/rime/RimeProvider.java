/*
 * Owns the engine lifecycle: version, user-data sync and clearing, session creation and shutdown.
 */
package com.jalvivel.rime;

public interface RimeProvider extends AutoCloseable {
    String getVersion();
    boolean syncUserData();
    RimeInputSession openSession(String schemaId);
    void clearUserData();

    @Override
    void close();
}
