/*
 * Implements every DownloadListener callback with an empty body, so a subclass overrides only the
 * download events it needs.
 */
package com.king.app.updater.listener

import java.io.File

/**
 * 简单的DownloadListener，所有方法都是空实现，方便编程
 */
open class SimpleDownloadListener : DownloadListener {

    override fun onStart(url: String) {
    }

    override fun onProgress(progress: Long, max: Long) {
    }

    override fun onSuccess(file: File) {
    }

    override fun onCancel() {
    }

    override fun onError(cause: Throwable) {
    }
}
