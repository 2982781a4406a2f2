// Small replacement for AppUpdater 2.x (com.king.app.updater), which no registry serves (only 1.x, another
// API): the called surface only. It really downloads the file over HTTP(S) on a worker thread, into the
// app's cache, and reports start, progress, success and error to the listener on the main thread.
// It shows no notification and installs nothing by itself.
package com.king.app.updater

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.king.app.updater.listener.DownloadListener
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

class AppUpdater private constructor(private val context: Context, private val builder: Builder) {

    fun start() {
        val url = builder.url ?: throw IllegalArgumentException("url is null")
        if (!downloading.compareAndSet(false, true)) return
        val listener = builder.listener
        val main = Handler(Looper.getMainLooper())
        val dir = File(context.cacheDir, "app-updater").apply { mkdirs() }
        val fileName = builder.filename ?: url.substringAfterLast('/').ifBlank { "update-${builder.versionCode}.apk" }
        val target = File(dir, fileName)
        Thread {
            try {
                main.post { listener?.onStart(url) }
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 20_000
                connection.readTimeout = 20_000
                try {
                    val code = connection.responseCode
                    if (code !in 200..299) throw IOException("HTTP $code")
                    val total = connection.contentLengthLong
                    var done = 0L
                    connection.inputStream.use { input ->
                        target.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                done += read
                                val progress = done
                                main.post { listener?.onProgress(progress, total) }
                            }
                        }
                    }
                } finally {
                    connection.disconnect()
                }
                main.post { listener?.onSuccess(target) }
            } catch (error: Throwable) {
                target.delete()
                main.post { listener?.onError(error) }
            } finally {
                downloading.set(false)
            }
        }.apply { name = "app-updater" }.start()
    }

    class Builder(private val context: Context) {
        internal var url: String? = null
        internal var filename: String? = null
        internal var versionCode: Int = 0
        internal var showNotification = true
        internal var installApk = true
        internal var listener: DownloadListener? = null

        fun setUrl(url: String) = apply { this.url = url }

        fun setFilename(filename: String) = apply { this.filename = filename }

        fun setVersionCode(versionCode: Int) = apply { this.versionCode = versionCode }

        /**
         * The flag is stored but start() never reads it, so no notification appears either way,
         * while AppUpdater 2.x uses it to show download progress as a notification.
         */
        fun setShowNotification(show: Boolean) = apply { showNotification = show }

        /**
         * start() never reads this flag either: a finished download only reaches onSuccess, while
         * AppUpdater 2.x uses it to open the installer itself.
         */
        fun setInstallApk(install: Boolean) = apply { installApk = install }

        fun setDownloadListener(listener: DownloadListener) = apply { this.listener = listener }

        fun build() = AppUpdater(context.applicationContext ?: context, this)
    }

    companion object {
        private val downloading = AtomicBoolean(false)

        @JvmStatic
        fun isDownloading(): Boolean = downloading.get()
    }
}
