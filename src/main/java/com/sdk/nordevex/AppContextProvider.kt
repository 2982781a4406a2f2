/*
 * Runs as an androidx.startup Initializer that saves the context's files directory into AppStorage
 * and returns that same context.
 */
package com.sdk.nordevex

import android.content.Context
import androidx.startup.Initializer
import app.storage.AppStorage

/**
 * Stores the app's files directory at startup.
 */
class AppContextProvider : Initializer<Context> {

    override fun create(context: Context): Context {
        AppStorage.filesDir = context.filesDir

        return context
    }

    /**
     * An empty list means this initializer does not wait for any other initializer to run first.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
