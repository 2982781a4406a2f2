/*
 * Defers an AdUtils.buildApiUrl call on a fixed Environment and StateHolder behind a Function0.
 * The URL is built each time invoke runs, not when the action is created.
 */
package app.remote;

import ads.support.AdUtils;
import app.config2.StateHolder;
import app.environment.Environment;
import kotlin.jvm.functions.Function0;

public final class PaymentInvokeAction implements Function0 {
    public final int kind;
    public final Environment client;
    public final StateHolder request;

    /**
     * kind comes last in the constructor and only picks a switch branch. client holds the
     * Environment and request holds the StateHolder.
     */
    public PaymentInvokeAction(Environment environment, StateHolder holder, int i) {
        kind = i;
        client = environment;
        request = holder;
    }

    @Override
    public final Object invoke() {
        // Every kind calls buildApiUrl with the same environment and holder, so kind does not
        // change the result.
        switch (kind) {
            case 0: {
                Environment environment = client;
                StateHolder holder = request;
                return AdUtils.INSTANCE.buildApiUrl(environment, holder);
            }
            case 1: {
                return AdUtils.INSTANCE.buildApiUrl(client, request);
            }
            default: {
                return AdUtils.INSTANCE.buildApiUrl(client, request);
            }
        }
    }
}
