/*
 * Wraps a Context so that database and file paths go where the chosen constructor says. Built from
 * a Context alone, it sets mode 1. In that mode, getDatabasePath puts the string form of cacheDir
 * in front of each database name and creates any missing parent folders, and both
 * openOrCreateDatabase overloads open that path directly. Built with a BackupFormatException, it
 * sets mode 0. That mode leaves database calls to the base context and points getFilesDir at a
 * subfolder of the base files folder, named after a hash of the key. Both fields are set only in
 * the constructors.
 */
package app.nordevex

import android.content.Context
import android.content.ContextWrapper
import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import java.io.File
import java.security.MessageDigest

class CacheDatabaseContext : ContextWrapper {

    /** Files directory in mode 0; path prefix (a String) for databases in mode 1. */
    @JvmField
    var cacheDir: Any?

    @JvmField
    val mode: Int

    constructor(base: Context) : super(base) {
        this.cacheDir = null
        this.mode = 1
    }

    constructor(base: Context, sdkBuilder: BackupFormatException) : super(base) {
        this.mode = 0
        val root = base.filesDir
        // The prefix and suffix are joined by a newline before hashing. SHA-256 gives 32 bytes, so
        // the folder name is always 64 hex characters, whatever the key's length.
        val cacheKey = "${sdkBuilder.keyPrefix}\n${sdkBuilder.keySuffix}"
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(cacheKey.toByteArray(Charsets.UTF_8))
        this.cacheDir = File(
            root,
            "nordevex-connections/${digest.joinToString("") { "%02x".format(it) }}"
        )
    }

    override fun openOrCreateDatabase(
        name: String?,
        mode: Int,
        factory: SQLiteDatabase.CursorFactory
    ): SQLiteDatabase {
        // The this. is needed because the parameter named mode hides the field. In mode 1 the
        // caller's mode argument is not used.
        return when (this.mode) {
            1 -> {
                // CREATE_IF_NECESSARY makes the file if it is absent. The path comes from
                // getDatabasePath below, which has already made the parent folders.
                SQLiteDatabase.openDatabase(
                    getDatabasePath(name).absolutePath,
                    factory,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS
                            or SQLiteDatabase.CREATE_IF_NECESSARY
                )
            }

            else -> {
                super.openOrCreateDatabase(name, mode, factory)
            }
        }
    }

    override fun openOrCreateDatabase(
        name: String?,
        mode: Int,
        factory: SQLiteDatabase.CursorFactory?,
        errorHandler: DatabaseErrorHandler?
    ): SQLiteDatabase {
        return when (this.mode) {
            1 -> {
                SQLiteDatabase.openDatabase(
                    getDatabasePath(name).absolutePath,
                    factory,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS
                            or SQLiteDatabase.CREATE_IF_NECESSARY
                )
            }

            else -> {
                super.openOrCreateDatabase(name, mode, factory, errorHandler)
            }
        }
    }

    override fun getDatabasePath(name: String?): File {
        if (mode == 1) {
            // The path is a plain string join, so the prefix must end with a separator to place
            // the file inside a folder. For example, "/data/x/" and "a.db" give "/data/x/a.db".
            val file = File("${cacheDir as String?}$name")
            if (!file.parentFile.exists() && !file.parentFile.isDirectory) {
                // Missing parent folders are created here, because openDatabase cannot create a
                // file inside a folder that does not exist.
                file.parentFile.mkdirs()
            }
            return file
        }
        return super.getDatabasePath(name)
    }

    override fun getFilesDir(): File? {
        return when (mode) {
            // The folder is checked and created again on every call. When cacheDir is null this
            // returns null.
            0 -> (cacheDir as File?)?.also { if (!it.isDirectory) it.mkdirs() }
            else -> super.getFilesDir()
        }
    }


}
