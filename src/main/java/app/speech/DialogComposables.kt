package app.speech

import android.content.Context
import com.iflytek.sparkchain.core.SparkChain
import com.iflytek.sparkchain.core.SparkChainConfig

/** Creates the SparkChain SDK's session for the Xunfei lanes: its init with the credentials; closing it un-initialises. */
internal object DialogComposables {
    fun createSession(context: Context, credentials: SparkChainCredentials): Result<AutoCloseable> {
        val config = SparkChainConfig.builder().appID(credentials.appId).apiKey(credentials.apiKey).apiSecret(credentials.apiSecret)
        val code = SparkChain.getInst().init(context, config)
        if (code != 0) return Result.failure(IllegalStateException("SparkChain init failed: $code"))
        return Result.success(AutoCloseable { SparkChain.getInst().unInit() })
    }
}
