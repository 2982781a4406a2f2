package util

import java.io.File

/** The lines as one text, one line each. */
fun joinLines(lines: List<String>): String = lines.joinToString("\n")

/** [name] as a file directly under [cacheDir]; null when absent or when it is not a plain file name. */
fun resolveCacheFile(cacheDir: File, name: String?): File? =
    name?.takeIf { it.isNotEmpty() && it == File(it).name && it != "." && it != ".." }?.let { File(cacheDir, it) }
