// Stand-in for NetEase Yidun one-click login's HTTP helper: a plain form POST whose answer goes to
// the callback on the main thread.
package loginutil;

import android.os.Handler;
import android.os.Looper;
import com.netease.nis.quicklogin.e_2;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class HttpUtils {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static String buildParams(Map<String, String> params) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (out.length() > 0) out.append('&');
            out.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
        }
        return out.toString();
    }

    public static HttpURLConnection openConnection(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        for (Map.Entry<String, String> e : headers.entrySet()) conn.setRequestProperty(e.getKey(), e.getValue());
        return conn;
    }

    public static void writeBody(HttpURLConnection conn, String body) throws IOException {
        try (OutputStream out = conn.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
    }

    public static void handleResponse(HttpURLConnection conn, e_2 callback) throws IOException {
        int code = conn.getResponseCode();
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) try (in) { in.transferTo(body); }
        String text = body.toString(StandardCharsets.UTF_8);
        mainHandler.post(code == 200 ? () -> callback.onSuccess(text) : new AttemptState(callback, text, code));
    }
}
