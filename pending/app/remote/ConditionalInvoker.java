/*
 * A no-argument function whose kind picks the result: 0 invokes the repository's config supplier
 * and casts its value to ApiService, and any other kind returns true exactly when the session
 * token is not blank.
 */
package app.remote;

import app.action.StringUtils;
import kotlin.jvm.functions.Function0;

public final class ConditionalInvoker implements Function0 {
    public final int kind;
    public final AuthRepository this$0;

    public ConditionalInvoker(AuthRepository authRepository, int i) {
        this.kind = i;
        this.this$0 = authRepository;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return (ApiService) this.this$0.config.invoke();
            default:
                return !StringUtils.isBlank(this.this$0.sessionManager.getSession().token);
        }
    }
}
