// Stand-in for NetEase Yidun one-click login's token encoding: the token JSON as URL-safe Base64.
package loginutil;

import android.util.Base64;
import java.nio.charset.StandardCharsets;

public final class TokenCodec {
    public static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
