package app.ui3

import android.os.Build
import android.os.Trace

import app.data.ListItemData
import app.model.TargetItem

/**
 * NavigationLambdas' kinds that rest on classes that exist nowhere (TraceTiming, V3.h_2, ListEntry,
 * app.ime.util2.D_2); the other kinds are split out to src/main/java/app/ui3/NavigationLambdas.kt.
 */
@Suppress("UNCHECKED_CAST")
class NavigationLambdasRest(@JvmField val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = when (kind) {
        8 -> {
            // Trace.isEnabled exists only from API 29, so the version check must stay first in the
            // condition.
            val timing = value as TraceTiming
            // Timing values are only reported while system tracing is active.
            if (Build.VERSION.SDK_INT >= 29 && Trace.isEnabled()) {
                androidx.webkit.internal.a_2.h(timing.first)
                androidx.webkit.internal.a_2.z(timing.second)
                androidx.webkit.internal.a_2.B(timing.third)
                androidx.webkit.internal.a_2.C(timing.fourth)
                androidx.webkit.internal.a_2.D(timing.fifth)
            }
            Unit
        }
        10 -> {
            (value as V3.h_2).c = true
            Unit
        }
        // True only when the entry's item is a TargetItem.
        11 -> (value as ListEntry).item is TargetItem
        12 -> {
            (value as V3.h_2).c = true
            Unit
        }
        // The sort key comes from b, which must hold a ListItemData.
        24 -> ((value as app.ime.util2.D_2<*>).b as ListItemData).sortKey
        25 -> (value as app.ime.util2.D_2<*>).a
        else -> Unit
    }
}
