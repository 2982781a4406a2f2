/*
 * Engine contract that opens input sessions; its close, narrowed from AutoCloseable, declares no
 * checked exception.
 */
package com.jalvivel.contracts;

public interface BasicInputEngine extends AutoCloseable {
    BasicInputSession openSession(InputSessionOptions options);

    String getVersion();

    void clearUserData();

    @Override
    void close();
}
