/*
 * Exposes ThemeSkinConfig::id as a function reference, so invoking it on a skin returns that
 * skin's id for use as a lazy grid key.
 */
package app.home.state

import app.config2.ThemeSkinConfig
import kotlin.reflect.KProperty1

/**
 * 键盘皮肤商店条目 key
 */
internal object SkinIdProperty {
    val idProperty: KProperty1<ThemeSkinConfig, String> = ThemeSkinConfig::id
}
