/*
 * Maps a font file into memory, picks a generic fallback family (monospace, serif, sans-serif or
 * cursive) from its sfnt tables, and builds a Typeface that falls back to that family. Below API
 * 28 it also reads the character coverage from the cmap table into a BitSet and pairs it with a
 * fallback FontFamily in a CharSetStyler, which createStyledText later applies to text. findTable
 * and sliceBuffer give bounds-checked, zero-based views of tables, and the parsers read big-endian
 * fields at fixed offsets. Coverage failures only drop the styling, but a bad file size or a
 * failed Typeface build throws from loadTypeface.
 */
package app.keyboard.ui

import android.graphics.Typeface
import android.os.Build
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.BitSet
import java.util.Locale

object FontFileParser {
    /**
     * The channel is closed by use once the block ends, but a mapped buffer stays valid after its
     * channel closes, so data can still be read while the Typeface is built.
     */
    fun loadTypeface(file: File): SkinKeycapFont {
        return FileInputStream(file).channel.use { channel ->
            val size = channel.size()
            // Sizes from 1 byte up to 5 MiB (5,242,880 bytes) pass; anything else throws
            // IllegalArgumentException. Staying under 5 MiB keeps every offset within Int range
            // for the limit() arithmetic below.
            require(size in ByteSize..MaxFontScriptBytes)
            val data = channel.map(FileChannel.MapMode.READ_ONLY, 0L, size)
            val family = resolveFallbackFamily(data)
            val typeface = requireNotNull(
                Typeface.Builder(file).setFallback(family).build()
            )
            // Any exception while reading coverage, including the require checks in
            // readCoverageSet, becomes a null styler, so the font still loads without
            // per-character styling.
            val styling = if (Build.VERSION.SDK_INT < 28) {
                runCatching {
                    val fallback = FontFamily(Typeface.create(family, Typeface.NORMAL))
                    CharSetStyler(readCoverageSet(data), fallback)
                }.getOrNull()
            } else {
                null
            }
            SkinKeycapFont(FontFamily(typeface), styling)
        }
    }

    /**
     * Text is appended before applyStyle runs, so any ranges the styler sets refer to characters
     * already in the builder.
     */
    fun createStyledText(styling: CharSetStyler?, text: String): AnnotatedString {
        return if (styling == null) {
            AnnotatedString(text)
        } else {
            buildAnnotatedString {
                append(text)
                styling.applyStyle(this, text)
            }
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: fixed pitch in post, PANOSE monospaced
     * proportion, sFamilyClass, PANOSE byte 33, then name-table markers, with sans-serif as the
     * default. For example, familyType 2 with byte 33 equal to 11 gives sans-serif, and byte 33
     * equal to 5 gives serif. A short OS/2 table yields nulls from readUnsignedByte, so those
     * checks simply fail.
     */
    fun resolveFallbackFamily(data: MappedByteBuffer): String {
        val post = findTable(data, 0x706F7374)
        val os2 = findTable(data, 0x4F532F32)
        // PANOSE bFamilyType
        val familyType = os2?.readUnsignedByte(32)
        // post.isFixedPitch
        if (post != null && post.limit() >= 16 && post.getInt(12) != 0) {
            return "monospace"
        }
        // PANOSE "Latin Text" with bProportion "Monospaced"
        if (familyType == 2 && os2?.readUnsignedByte(35) == 9) {
            return "monospace"
        }
        // High byte of sFamilyClass
        val familyClass = os2?.readUnsignedByte(30)
        // A null familyClass matches neither the range nor 7, so a missing OS/2 table falls
        // through to the later checks.
        if (familyClass in 1..5 || familyClass == 7) {
            return "serif"
        }
        return when {
            familyClass == 8 -> "sans-serif"
            familyClass == 10 || familyType == 3 -> "cursive"
            familyType == 2 && os2?.readUnsignedByte(33) in SerifFamilyValues -> "serif"
            familyType == 2 && os2?.readUnsignedByte(33) in SansFamilyValues -> "sans-serif"
            else -> findTable(data, 0x6E616D65)?.let { findFamilyInTable(it) } ?: "sans-serif"
        }
    }

    // Guesses the generic family from up to 16 family names in the 'name' table.
    private fun findFamilyInTable(name: ByteBuffer): String? {
        // The header needs 6 bytes: format, record count at 2 and string storage offset at 4.
        if (name.limit() < 6) {
            return null
        }

        val records = name.getShort(2).toInt() and 0xFFFF
        // Each name record takes 12 bytes, so a 30-byte table can hold at most (30 - 6) / 12 = 2
        // records; a larger count is treated as corrupt.
        if (records > (name.limit() - 6) / 12) {
            return null
        }
        val stringOffset = name.getShort(4).toInt() and 0xFFFF
        var checked = 0
        for (i in 0 until records) {
            val offset = 6 + i * 12
            val platform = name.getShort(offset).toInt() and 0xFFFF
            val nameId = name.getShort(offset + 6).toInt() and 0xFFFF
            // Only platform 0 and 3 records, whose strings are UTF-16BE, with name ID 1 or 16 are
            // decoded.
            if (platform != 0 && platform != 3) {
                continue
            }
            if (nameId != 1 && nameId != 16) {
                continue
            }

            // The string offset in the record is relative to the storage offset; lengths outside
            // 2..512 bytes or strings running past the table are skipped.
            val valueOffset = stringOffset + (name.getShort(offset + 10).toInt() and 0xFFFF)
            val valueLength = name.getShort(offset + 8).toInt() and 0xFFFF
            if (valueLength !in 2..512 || valueOffset > name.limit() - valueLength) {
                continue
            }

            val value = ByteArray(valueLength)
            val copy = name.duplicate()
            copy.position(valueOffset)
            copy.get(value)
            val family = value.toString(Charsets.UTF_16BE).lowercase(Locale.ROOT)
            // Marker order matters: "Sans Mono" hits the monospace marker first, and "Sans Serif"
            // contains both "sans" and "serif" but is returned as sans-serif because sans is
            // tested before serif.
            if (MonospaceNameMarkers.any(family::contains)) {
                return "monospace"
            }
            if (CursiveNameMarkers.any(family::contains)) {
                return "cursive"
            }
            if (SansNameMarkers.any(family::contains)) {
                return "sans-serif"
            }
            if (SerifNameMarkers.any(family::contains)) {
                return "serif"
            }
            // Only names that were decoded but matched no marker count toward the limit of 16.
            if (++checked == 16) {
                break
            }
        }
        return null
    }

    /**
     * Absolute read that leaves the position unchanged; an index at or past the limit returns null
     * instead of throwing.
     */
    fun ByteBuffer.readUnsignedByte(index: Int): Int? {
        return if (index < limit()) get(index).toInt() and 0xFF else null
    }

    fun readCoverageSet(data: MappedByteBuffer): BitSet {
        // A font without a cmap table throws here. If several encoding records point to the same
        // format, the last one wins, and format 12 is preferred over format 4.
        val cmap = requireNotNull(findTable(data, 0x636D6170))
        val records = cmap.getShort(2).toInt() and 0xFFFF
        var formatFour: Int? = null
        var formatTwelve: Int? = null

        for (i in 0 until records) {
            // Encoding records are 8 bytes each, starting at offset 4. Platform 0 with any
            // encoding, or platform 3 with encoding 1 or 10, is accepted.
            val offset = 4 + i * 8
            val platform = cmap.getShort(offset).toInt() and 0xFFFF
            val encoding = cmap.getShort(offset + 2).toInt() and 0xFFFF
            if (platform != 0 &&
                (platform != 3 || encoding != 1 && encoding != 10)
            ) {
                continue
            }

            val subtableOffset = cmap.getInt(offset + 4)
            when (cmap.getShort(subtableOffset).toInt() and 0xFFFF) {
                4 -> formatFour = subtableOffset
                12 -> formatTwelve = subtableOffset
            }
        }

        return BitSet().apply {
            if (formatTwelve != null) {
                // Format 12 keeps a 32-bit length at +4, the group count at 12, and 12-byte groups
                // from offset 16.
                val subtable = cmap.sliceBuffer(formatTwelve, cmap.getInt(formatTwelve + 4))
                val groups = subtable.getInt(12)
                require(groups in 0..(subtable.limit() - 16) / 12)
                var lastCode = -1
                for (i in 0 until groups) {
                    val offset = 16 + i * 12
                    val start = subtable.getInt(offset)
                    val end = subtable.getInt(offset + 4)
                    val glyph = subtable.getInt(offset + 8)
                    // Groups must be strictly ascending, must not overlap, and must stay below
                    // 0x110000.
                    require(start > lastCode && start <= end && end < 0x110000)
                    require(glyph >= 0 && glyph < 0x10000 && glyph + end - start <= 0xFFFF)
                    lastCode = end
                    set(if (glyph == 0) start + 1 else start, end + 1)
                }
            } else {
                val subtable = cmap.sliceBuffer(
                    requireNotNull(formatFour),
                    cmap.getShort(formatFour + 2).toInt() and 0xFFFF
                )
                // The count at offset 6 is twice the segment count. The endCode array starts at
                // 14, and startCode, idDelta and idRangeOffset follow it, each segments * 2 bytes
                // long. With 2 segments, startCode begins at 20, idDelta at 24 and idRangeOffset
                // at 28, so 32 bytes are required.
                val segments = (subtable.getShort(6).toInt() and 0xFFFF) / 2
                require((segments * 8 + 16) in 0..subtable.limit())
                var lastCode = -1
                for (i in 0 until segments) {
                    val endOffset = 14 + i * 2
                    val end = subtable.getShort(endOffset).toInt() and 0xFFFF
                    val start = subtable.getShort(endOffset + segments * 2 + 2).toInt() and 0xFFFF
                    val delta = subtable.getShort(endOffset + segments * 4 + 2).toInt() and 0xFFFF
                    val ranges = endOffset + segments * 6 + 2
                    val indexOffset = subtable.getShort(ranges).toInt() and 0xFFFF
                    require(start in lastCode + 1..end)
                    for (code in start..end) {
                        val glyphOffset = if (indexOffset == 0) {
                            code
                        } else {
                            ranges + indexOffset + (code - start) * 2
                        }
                        val glyph = if (indexOffset == 0) {
                            code
                        } else {
                            subtable.getShort(glyphOffset).toInt() and 0xFFFF
                        }
                        // A code is set only when its glyph plus delta, modulo 65536, is nonzero.
                        // For example, code 0xFFFF with delta 1 gives 0x10000 and 0xFFFF = 0, so
                        // it is left out.
                        if ((indexOffset == 0 || glyph != 0) && ((glyph + delta) and 0xFFFF) != 0) {
                            set(code)
                        }
                    }
                    lastCode = end
                }
            }
            // An empty coverage set throws, and loadTypeface turns that into a null styler.
            require(!isEmpty)
        }
    }

    // Looks up a table in the sfnt table directory by its tag.
    fun findTable(data: MappedByteBuffer, tag: Int): ByteBuffer? {
        // The directory needs a 12-byte header with the table count at 4, followed by 16-byte
        // records holding the tag at 0, the offset at 8 and the length at 12.
        if (data.limit() < 12) {
            return null
        }

        val tables = data.getShort(4).toInt() and 0xFFFF
        if (tables > (data.limit() - 12) / 16) {
            return null
        }

        for (i in 0 until tables) {
            val offset = 12 + i * 16
            if (data.getInt(offset) != tag) {
                continue
            }

            val tableOffset = data.getInt(offset + 8)
            val tableSize = data.getInt(offset + 12)
            // Offsets and lengths are read as signed ints, so values of 2^31 or more appear
            // negative and are rejected along with tables that end past the data.
            if (tableOffset < 0 || tableSize < 0 || tableOffset > data.limit() - tableSize) {
                return null
            }
            return data.sliceBuffer(tableOffset, tableSize)
        }
        return null
    }

    /**
     * Duplicating leaves the caller's position and limit untouched, and slice makes index 0 fall
     * at offset. Bad bounds throw IllegalArgumentException.
     */
    fun ByteBuffer.sliceBuffer(offset: Int, size: Int): ByteBuffer {
        require(offset >= 0 && size >= 0 && offset <= limit() - size)
        val copy = duplicate()
        copy.position(offset)
        copy.limit(offset + size)
        return copy.slice()
    }

    private const val ByteSize = 1L
    private const val MaxFontScriptBytes = 5L shl 20
    private val SerifFamilyValues = 2..10
    private val SansFamilyValues = 11..15

    private val MonospaceNameMarkers =
        listOf("mono", "courier", "等宽", "等寬")
    private val CursiveNameMarkers =
        listOf("script", "cursive", "handwriting", "手写", "手寫", "楷", "kai")
    private val SansNameMarkers =
        listOf("sans", "gothic", "heiti", "hei", "无衬线", "無襯線", "黑体", "黑體")
    private val SerifNameMarkers =
        listOf("serif", "song", "ming", "mincho", "宋", "明", "衬线", "襯線")

}
