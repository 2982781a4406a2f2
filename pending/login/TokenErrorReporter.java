/*
 * Runnable that reports a failed token request. If a token listener was given, it is told the
 * error with a code parsed from the response data and a message that includes the session's error
 * text. An apiErr event carrying the carrier, code, session report data and detail is then
 * recorded on the shared logger and flushed.
 */
package login;

import com.netease.nis.quicklogin.listener.QuickLoginListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import x1.ErrorCodes;
import x1.EventLogger;
import x1.LoggerHolder;

public final class TokenErrorReporter implements Runnable {

    public final LoginSession session;
    public final QuickLoginTokenListener listener;
    public final String callbackId;
    public final String data;
    public final String carrier;
    public final String detail;

    public TokenErrorReporter(LoginSession session, QuickLoginTokenListener listener, String callbackId, String data, String carrier, String detail) {
        this.session = session;
        this.listener = listener;
        this.callbackId = callbackId;
        this.data = data;
        this.carrier = carrier;
        this.detail = detail;
    }

    @Override
    public final void run() {
        QuickLoginListener tokenListener = listener;
        if (tokenListener != null) {
            int code = ErrorCodes.parseCode(data);
            String msg = "\u8054\u901a getToken [error]" + session.errorMessage;
            tokenListener.onGetTokenError(callbackId, code, msg);
        }
        // The code is parsed again because the earlier variable exists only inside the null check;
        // logging happens even when there is no listener.
        int code = ErrorCodes.parseCode(data);
        // report the failed token request and send it off
        EventLogger logger = LoggerHolder.logger;
        logger.record("apiErr", "RETURN_DATA_ERROR", "cuGetToken", carrier, code, session.reportData, detail);
        logger.flush();
    }
}
