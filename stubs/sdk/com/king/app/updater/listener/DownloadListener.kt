// Stand-in for AppUpdater 2.x (com.king.app.updater), which no registry serves: the download listener.
package com.king.app.updater.listener

import java.io.File

interface DownloadListener {
    fun onStart(url: String)

    fun onProgress(progress: Long, max: Long)

    fun onSuccess(file: File)

    fun onCancel()

    fun onError(cause: Throwable)
}
