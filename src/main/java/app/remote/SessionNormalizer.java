/*
 * Validates a ClientSession and rebuilds it in canonical form, throwing IllegalArgumentException
 * when a logged-in session lacks usable tokens. A NONE session is reduced to empty strings and
 * zeros, keeping only the temporary VIP expiry. For logged-in sessions, strings are trimmed and
 * negative numbers are clamped to zero. Refresh data is dropped unless the type is USER.
 */
package app.remote;

import kotlinx.serialization.json.Json;
import kotlin.text.StringsKt;

public abstract class SessionNormalizer {
    public static final Json config = Json.Default;

    /**
     * The NONE check runs before any token check, so a NONE session with blank tokens never
     * throws.
     */
    public static final ClientSession normalize(ClientSession session) {
        AccountType type = session.getLoginType();
        AccountType none = AccountType.NONE;
        long temporaryVipExpireAt = session.getTemporaryVipExpireAt();

        // Without a login only the temporary VIP expiry is kept.
        if (type == none) {
            long clampedExpireAt;
            if (temporaryVipExpireAt >= 0) {
                clampedExpireAt = temporaryVipExpireAt;
            } else {
                clampedExpireAt = 0L;
            }
            // Example: a NONE session with temporaryVipExpireAt -5 comes back with 0 there, and
            // every other field empty or zero.
            return new ClientSession(AccountType.NONE, "", "", "", "", 0L, 0L, 0, 0L, clampedExpireAt, false);
        }

        // Tokens are trimmed before the length checks, so a token of only spaces counts as empty
        // and throws.
        String token = StringsKt.trim(session.getToken()).toString();
        String refreshToken = StringsKt.trim(session.getRefreshToken()).toString();

        if (token.length() <= 0) {
            throw new IllegalArgumentException("Session token is empty.");
        } else {
            // tokenExpireAt must be positive and is passed through unchanged. Only the
            // refresh-token checks below depend on the type.
            if (session.getTokenExpireAt() <= 0L) {
                throw new IllegalArgumentException("Session token expiration is invalid.");
            } else {
                AccountType user = AccountType.USER;
                if (type == user) {
                    if (refreshToken.length() <= 0) {
                        throw new IllegalArgumentException("User refresh token is empty.");
                    } else {
                        if (session.getRefreshTokenExpireAt() <= 0L) {
                            throw new IllegalArgumentException("User refresh token expiration is invalid.");
                        }
                    }
                }

                String userUid = StringsKt.trim(session.getUserUid()).toString();
                String phone = StringsKt.trim(session.getPhone()).toString();

                // For a logged-in type other than USER, the refresh token and its expiry are
                // replaced with empty and zero, even if they were present.
                String safeRefreshToken;
                if (type == user) {
                    safeRefreshToken = refreshToken;
                } else {
                    safeRefreshToken = "";
                }

                long safeRefreshExpire;
                if (type == user) {
                    safeRefreshExpire = session.getRefreshTokenExpireAt();
                } else {
                    safeRefreshExpire = 0L;
                }

                // A negative VIP level or expiry is clamped to 0. For example, level -2 becomes 0,
                // which then forces auto-renew off below.
                int vipLevel = session.getVipLevel();
                if (vipLevel >= 0) {
                    vipLevel = session.getVipLevel();
                } else {
                    vipLevel = 0;
                }

                long vipExpireAt;
                if (session.getVipExpireAt() >= 0) {
                    vipExpireAt = session.getVipExpireAt();
                } else {
                    vipExpireAt = 0L;
                }

                long temporaryExpireAt;
                if (temporaryVipExpireAt >= 0) {
                    temporaryExpireAt = temporaryVipExpireAt;
                } else {
                    temporaryExpireAt = 0L;
                }

                // Auto-renewal only counts while a VIP level with an expiry exists.
                boolean autoRenewSubscribed = session.getAutoRenewSubscribed();
                boolean hasActiveVip;
                if (autoRenewSubscribed) {
                    if (vipLevel > 0) {
                        if (vipExpireAt > 0L) {
                            hasActiveVip = true;
                        } else {
                            hasActiveVip = false;
                        }
                    } else {
                        hasActiveVip = false;
                    }
                    if (hasActiveVip) {
                        autoRenewSubscribed = true;
                    } else {
                        autoRenewSubscribed = false;
                    }
                } else {
                    autoRenewSubscribed = false;
                }

                // The rebuilt session keeps the type and tokenExpireAt as given and carries the
                // normalised values. This method only reads the input through getters, so the
                // input is left as it was.
                return new ClientSession(type, userUid, phone, token, safeRefreshToken, session.getTokenExpireAt(), safeRefreshExpire, vipLevel, vipExpireAt, temporaryExpireAt, autoRenewSubscribed);
            }
        }
    }
}
