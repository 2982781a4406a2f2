package app.keyboard.ui

import app.config2.EmojiTabConfig
import app.dispatch.InputMethod

/** The symbol keyboard's categories, in the order of its category strip. */
enum class SymbolCategory(val label: String) {
    Chinese("中文"), English("英文"), Brackets("括号"), Currency("货币"), Math("数学"),
    ChineseNumerals("序号"), CircledNumbers("圈号"), Marks("标记"), Emoji("表情"),
}

/**
 * These source keys are the ones EmojiKeys switches on, so a new tab needs a matching branch
 * there.
 */
val emojiTabs =
        listOf(
                EmojiTabConfig("常用", "recent"),
                EmojiTabConfig("热门", "hot"),
                EmojiTabConfig("表情", "smileys"),
                EmojiTabConfig("人物", "people"),
                EmojiTabConfig("自然", "nature"),
                EmojiTabConfig("活动", "activity")
        )

/**
 * The three quick-punctuation lists each hold 12 entries.
 */
val chineseQuickPunctuation =
        listOf("\uff0c", "\u3002", "\uff1f", "\uff01", "\u3001", "\uff1b", "\uff1a", "\u201c", "\u201d", "\uff08",
                "\uff09", "\u2026\u2026")

val mixedQuickPunctuation =
        listOf(",", ".", "?", "!", "\u3001", ";", ":", "\u201c", "\u201d", "\uff08", "\uff09", "\u2026\u2026")

val englishQuickPunctuation =
        listOf(",", ".", "?", "!", "/", ";", ":", "\"", "\"", "(", ")", "...")

val chineseSymbols =
        listOf("\uff0c", "\u3002", "\u3001", "\uff1b", "\uff1a", "\uff1f", "\uff01", "\u2026", "\u2014\u2014",
                "\u00b7", "\uff5e", "\u201c", "\u201d", "\u2018", "\u2019", "\uff08", "\uff09", "\u300a", "\u300b",
                "\u3010", "\u3011", "\u3014", "\u3015", "\u3008", "\u3009", "\uffe5")

val asciiSymbols =
        listOf(",", ".", "?", "!", ";", ":", "'", "\"", "-", "_", "/", "\\", "@", "#", "%", "&", "*", "+", "=",
                "~", "^", "`", "|", "(", ")", "...")

val brackets =
        listOf("\uff08", "\uff09", "(", ")", "[", "]", "\u3010", "\u3011", "{", "}", "\u3014", "\u3015", "<", ">",
                "\u3008", "\u3009", "\u300a", "\u300b", "\u300c", "\u300d", "\u300e", "\u300f", "\u201c", "\u201d",
                "\u2018", "\u2019")

val currencySymbols =
        listOf("\u00a5", "\uffe5", "\$", "\u20ac", "\u00a3", "\u00a2", "\u00a4", "\u20a9", "\u20bd", "\u20b9",
                "\u20b1", "\u0e3f", "\u20ab", "\u20ad", "\u20a6", "\u20b2", "\u20b4", "\u20b5", "\u20b8", "\u20ba",
                "\u20bc", "\u20be", "\u20bf", "\u20a1", "\u20a5", "\ufdfc")

val mathSymbols =
        listOf("+", "\u2212", "\u00d7", "\u00f7", "=", "\u2260", "\u2248", ">", "<", "\u2265", "\u2264", "\u00b1",
                "%", "\u2030", "\u221e", "\u221a", "\u2211", "\u220f", "\u222b", "\u2202", "\u2206", "\u03c0",
                "\u00b0", "^", "\u00b2", "\u00b3")

val chineseNumerals =
        listOf("\uff08\u4e00\uff09", "\uff08\u4e8c\uff09", "\uff08\u4e09\uff09", "\uff08\u56db\uff09",
                "\uff08\u4e94\uff09", "\uff08\u516d\uff09", "\uff08\u4e03\uff09", "\uff08\u516b\uff09",
                "\uff08\u4e5d\uff09", "\uff08\u5341\uff09", "\u4e00\u3001", "\u4e8c\u3001", "\u4e09\u3001",
                "\u56db\u3001", "\u4e94\u3001", "\u516d\u3001", "\u4e03\u3001", "\u516b\u3001", "\u4e5d\u3001",
                "\u5341\u3001", "\u7532", "\u4e59", "\u4e19", "\u4e01", "\u620a", "\u5df1")

val circledNumbers =
        listOf("\u2460", "\u2461", "\u2462", "\u2463", "\u2464", "\u2465", "\u2466", "\u2467", "\u2468", "\u2469",
                "\u246a", "\u246b", "\u246c", "\u246d", "\u246e", "\u246f", "\u2470", "\u2471", "\u2472", "\u2473",
                "\u2776", "\u2777", "\u2778", "\u2779", "\u277a", "\u277b")

val markSymbols =
        listOf("\u2713", "\u2714", "\u2715", "\u2716", "\u2605", "\u2606", "\u25cf", "\u25cb", "\u25c6", "\u25c7",
                "\u25a0", "\u25a1", "\u25b2", "\u25b3", "\u25bc", "\u25bd", "\u2192", "\u2190", "\u2191", "\u2193",
                "\u2194", "\u203b", "\u00a7", "\u00a9", "\u00ae", "\u2122")

/**
 * Entries are written as UTF-16 escapes. Some take two or more chars, including a variation
 * selector, so String.length does not count symbols.
 */
val emojiSymbols =
        listOf("\ud83d\ude00", "\ud83d\ude03", "\ud83d\ude04", "\ud83d\ude01", "\ud83d\ude02", "\ud83e\udd23",
                "\ud83d\ude0a", "\ud83d\ude0d", "\ud83e\udd70", "\ud83d\ude18", "\ud83d\ude09", "\ud83d\ude0e",
                "\ud83d\ude2d", "\ud83d\ude21", "\ud83d\udc4d", "\ud83d\udc4e", "\ud83d\udc4f", "\ud83d\ude4f",
                "\ud83d\udcaa", "\ud83d\udc4b", "\ud83d\udc4c", "\ud83c\udf89", "\u2764\ufe0f", "\ud83d\udd25",
                "\u2728", "\ud83d\udcaf")

fun resolveLanguageReturnMode(currentMode: InputMethod, rememberedMode: InputMethod): InputMethod {
    // This matches on the declaration position of InputMethod entries, not on names. Reordering or
    // inserting enum entries changes which modes keep themselves here. Entries at positions 0, 1
    // and 4 return currentMode, and every other mode returns rememberedMode.
    return when (currentMode.ordinal) {
        0, 1, 4 -> currentMode
        else -> rememberedMode
    }
}

fun resolveReturnMode(currentMode: InputMethod, rememberedMode: InputMethod): InputMethod {
    // Number and Symbols are never return targets. From either of them the caller gets
    // rememberedMode, and any other mode returns itself.
    if (currentMode != InputMethod.Number && currentMode != InputMethod.Symbols) {
        return currentMode
    }
    return rememberedMode
}
