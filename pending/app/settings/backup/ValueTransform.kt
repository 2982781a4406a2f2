/*
 * Applies one operation, chosen by kind, to value using the fixed operand. The operations are a
 * clamped keyboard height copied into UserSettings, a product or negated product of Ints, or the
 * operand and a database passed to one of the AutoClosingSupportSQLiteDatabase helpers.
 */
package app.settings.backup

import androidx.room.support.AutoClosingRoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase

class ValueTransform(
    private val operand: Int,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> {
            val settings = value as UserSettings
            // operand is clamped to 25..100, so 10 stores 25 and 140 stores 100.
            settings.copy(keyboardHeightPercent = operand.coerceIn(25, 100))
        }
        1 -> {
            val cursorPosition = value as Int
            cursorPosition * operand
        }
        2 -> {
            val lineIndex = value as Int
            // For example, value 3 with operand 4 gives -12.
            lineIndex * operand * -1
        }
        3 -> {
            val db = value as SupportSQLiteDatabase
            AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.o(operand, db)
        }
        4 -> {
            val db = value as SupportSQLiteDatabase
            AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.q(operand, db)
        }
        5 -> {
            val db = value as SupportSQLiteDatabase
            AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.r(operand, db)
        }
        else -> {
            val cursorPosition = value as Int
            throw IndexOutOfBoundsException("Collection doesn't contain element at index $operand.")
        }
    }
}
