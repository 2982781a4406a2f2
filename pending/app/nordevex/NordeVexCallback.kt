/*
 * Holds several one-argument functions that share a captured Long named limit, and the index i
 * chooses one. Branch 0 is the callback for a finished client start. Under NordeVexManager.lock it
 * installs the client only if the manager is still enabled and its revision still equals limit,
 * and then it updates stateFlow and logs. Otherwise it sets the client's connection state to
 * STOPPED. Branches 1 and 2 read limit as packed color bits for drawing. Branches 3 and 4 pass
 * limit to database helpers, and the last branch tests a TimedCandidate's duration against limit.
 */
package app.nordevex

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.room.support.AutoClosingRoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import app.deviceid.FeatureRequestContext
import app.skin2.SkinPackageLoader
import app.ui.Dimens
import app.ui3.TimedCandidate
import app.variation.AuthHeader
import nordevex.runtime.NordeVexClient
import kotlinx.coroutines.flow.MutableStateFlow

class NordeVexCallback(
    val limit: Long,
    val i: Int
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        when (i) {
            0 -> {
                val expectedRevision = limit
                val initializedSdk = p1 as NordeVexClient
                var accepted = false
                synchronized(NordeVexManager.lock) {
                    // Suppose this callback was made for revision 3 but the manager has moved on
                    // to revision 4. The check then leaves sdk and the state untouched, so an
                    // older start cannot replace a newer client.
                    if (!NordeVexManager.enabled || NordeVexManager.revision != expectedRevision) {
                        return@synchronized
                    }
                    NordeVexManager.sdk = initializedSdk
                    val currentState = NordeVexManager.stateFlow.value
                    // copy changes only sdkReady and parameterCount; initialized,
                    // parametersLoaded, refreshRevision and errorMessage keep their current
                    // values.
                    val nextState =
                        currentState.copy(
                            sdkReady = true,
                            parameterCount = initializedSdk.options.features.size
                        )
                    NordeVexManager.stateFlow.value = nextState
                    // Logging happens inside the lock, so it reports exactly the state written
                    // just above.
                    NordeVexManager.logRefreshResult(
                        state = NordeVexManager.stateFlow.value
                    )
                    accepted = true
                }
                // This step runs outside the lock. The chain of casts throws ClassCastException if
                // the client's data source is built from other types.
                if (!accepted) {
                    // The client is no longer current: mark its connection stopped.
                    @Suppress("UNCHECKED_CAST")
                    val connectionState =
                        ((initializedSdk.dataSource.requestContext as FeatureRequestContext)
                            .loader as SkinPackageLoader)
                            .state as MutableStateFlow<AuthHeader>
                    connectionState.value = AuthHeader.STOPPED
                }
                return Unit
            }

            1 ->  {
                val scope = p1 as DrawScope
                // Color(ULong) reads the raw bits of limit as a packed color. The line runs across
                // the full width at y = 0, and dividerThickness is turned into pixels with the
                // scope's density.
                scope.drawLine(
                    Color(limit.toULong()),
                    Offset.Zero,
                    Offset(
                        scope.size.width,
                        0f
                    ),
                    scope.run { Dimens.dividerThickness.toPx() }
                )
                return Unit
            }

            2 -> {
                val scope = p1 as DrawScope
                // The triangle points down: top-left, top-right, then bottom centre. A 20×10 area
                // gives (0,0), (20,0) and (10,10), and close() joins the last point back to the
                // first.
                val path =
                    Path().apply {
                        moveTo(0f, 0f)
                        lineTo(scope.size.width, 0f)
                        lineTo(
                            scope.size.width / 2f,
                            scope.size.height
                        )
                        close()
                    }
                scope.drawPath(
                    path = path,
                    color = Color(limit.toULong())
                )
                return Unit
            }

            3 -> {
                return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.g(
                    limit,
                    p1 as SupportSQLiteDatabase
                )
            }

            4 -> {
                return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.m(
                    limit,
                    p1 as SupportSQLiteDatabase
                )
            }

            else -> {
                return run {
                    val target = limit
                    val entry = p1 as Map.Entry<*, TimedCandidate>
                    // This returns a Boolean that is true only when durationMs equals limit
                    // exactly, so it can serve as a test on map entries.
                    entry.value.durationMs == target
                }
            }
        }
    }
}
