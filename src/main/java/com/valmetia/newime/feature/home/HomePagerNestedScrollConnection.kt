/*
 * Wraps another nested-scroll connection and passes every scroll and post-fling event to it
 * unchanged. Only the pre-fling step differs: when the value read from velocityProvider is
 * nonzero, the horizontal fling velocity goes to onFling and is claimed here. Otherwise the
 * wrapped connection decides.
 */
package com.valmetia.newime.feature.home

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import kotlin.math.abs

internal class HomePagerNestedScrollConnection(
    private val defaultConnection: NestedScrollConnection,
    private val velocityProvider: () -> Float,
    private val onFling: suspend (Float) -> Unit
) : NestedScrollConnection {
    override suspend fun onPreFling(available: Velocity): Velocity {
        // Near zero, the default connection handles the fling.
        if (abs(velocityProvider()) <= 1e-6f) {
            return defaultConnection.onPreFling(available)
        }

        // onFling is awaited, so the fling does not go on until that call returns.
        onFling(available.x)
        // Claiming only x leaves the vertical part of the fling available to the child.
        return Velocity(available.x, 0f)
    }

    override suspend fun onPostFling(
        consumed: Velocity,
        available: Velocity
    ): Velocity {
        return defaultConnection.onPostFling(consumed, available)
    }

    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource,
    ): Offset {
        return defaultConnection.onPostScroll(consumed, available, source)
    }

    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        return defaultConnection.onPreScroll(available, source)
    }
}
