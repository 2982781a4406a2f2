// Stand-in for NetEase Yidun one-click login's failure report, run on the main thread.
package loginutil;

import com.netease.nis.quicklogin.e_2;

public final class AttemptState implements Runnable {
    private final e_2 callback;
    private final String message;
    private final int code;

    public AttemptState(e_2 callback, String message, int code) {
        this.callback = callback;
        this.message = message;
        this.code = code;
    }

    @Override
    public void run() { callback.onError(message, code); }
}
