/*
 * Declares a pair of hooks that take a BinaryStream and a ParamBinder session and may throw
 * ListStateHolder.
 */
package app.deviceid;

public interface StreamCallback {

    void onBegin(BinaryStream stream, ParamBinder session) throws ListStateHolder;

    void onEnd(BinaryStream stream, ParamBinder session) throws ListStateHolder;

}
