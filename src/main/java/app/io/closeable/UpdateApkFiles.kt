package app.io.closeable

import java.io.File

fun copyUpdateApk(source: File, dir: File?, version: Long): File {
    val target = checkNotNull(updateApkFile(dir, version))
    val parent = target.parentFile
    check(parent != null && (parent.isDirectory || parent.mkdirs()))
    return source.copyTo(target, overwrite = true)
}

fun updateApkFile(dir: File?, version: Long): File? {
    // Versions outside 1..Int.MAX_VALUE give null, which makes copyUpdateApk throw.
    if (version in 1L..Int.MAX_VALUE.toLong()) {
        val updatesDir = File(dir, "updates").canonicalFile
        val apkFile = File(updatesDir, "client-$version.apk").canonicalFile
        // only accept a file that stays directly inside the updates directory
        if (apkFile.parentFile == updatesDir) {
            return apkFile
        }
    }
    return null
}
