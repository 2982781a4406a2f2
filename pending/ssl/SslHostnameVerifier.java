/*
 * A hostname check with no logic of its own: verify returns whatever SSLSocketFactoryUtils.a
 * returns for the same host name and session.
 */
package ssl;

import com.king.app.updater.util.SSLSocketFactoryUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * 主机名验证器类，把主机名验证交给 SSLSocketFactoryUtils。
 */
public final class SslHostnameVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(String pVerifier, SSLSession pSession) {
        // 调用 SSLSocketFactoryUtils 类的 a 方法进行主机名验证
        return SSLSocketFactoryUtils.a(pVerifier, pSession);
    }
}
