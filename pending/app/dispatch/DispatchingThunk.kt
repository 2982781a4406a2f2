/*
 * Packs many small deferred actions into one Function0 class, where the integer kind picks the
 * branch and captured is the single value that branch works on. Each branch casts captured to the
 * type it expects, so a caller must pair every kind with a value of the matching type or invoke
 * throws ClassCastException. The branches tear down resources, play feedback, convert values, or
 * just hand back the captured object. Unit is returned for pure side effects. Any kind outside 0
 * to 28 falls through to the last branch, which treats captured as an Iterable and returns its
 * iterator.
 */
package app.dispatch

import android.media.AudioAttributes
import android.media.SoundPool
import android.os.VibrationEffect
import androidx.navigation.NavBackStackEntry
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.room.coroutines.PassthroughConnectionPool
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper
import androidx.webkit.WebViewCompat
import app.bridge.WebViewTransport
import app.coroutines.scope.CoroutineBuilders
import app.settings.backup.LambdaDispatcher
import app.home.state.HomeUiState
import app.keyboard.ui.KeySoundPlayer
import app.speech.XunfeiRecognizer
import app.ui2.InteractionVibrationEffect
import app.ui2.VibratorHolder
import app.ui3.MainActivityCallback
import okhttp3.Call
import okhttp3.Handshake
import okhttp3.OkHttpClient
import pay.AlipayHelper
import speech.ImeSessionHolder
import speech.SpeechSessionManager
import speech.SpeechSessionTask
import java.io.File
import java.io.IOException
import java.security.cert.X509Certificate
import java.util.ArrayList
import java.util.concurrent.Callable

class DispatchingThunk(val captured: Any?, val kind: Int) :
    Function0<Any?> {
    /**
     * Runs the action for kind each time it is called. Nothing is cached between calls, so
     * repeating a call repeats the side effect unless the branch guards against it, as kind 10
     * does.
     */
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val controller: InputController = captured as InputController
                // With no engine there is no session to open, so the caller gets null instead of a
                // session.
                val engine = controller.engine ?: return null
                return controller.openSession(engine, InputMethod.PinyinT9)
            }
            1 -> return captured
            2 -> {
                val holder = captured as ImeSessionHolder
                // The items are reset before the task is queued, so that task finds the fresh
                // list.
                holder.items = app.ime.util2.A_2.a
                val speechSessionManager = holder.sessionManager as SpeechSessionManager
                val serviceDispatcher = speechSessionManager.serviceDispatcher
                serviceDispatcher.dispatch(SpeechSessionTask(speechSessionManager, 1))
                return Unit
            }
            3 -> return captured as Float
            4 -> {
                val holder = captured as app.ui2.VibratorHolder
                val vibrator = holder.vibrator
                // Devices without a vibrator get no feedback, but the branch still returns Unit.
                if (vibrator.hasVibrator()) {
                    // A vibrator with amplitude control gets a short 20 ms pulse at amplitude 64.
                    // Otherwise it gets 40 ms with a null amplitude, which becomes
                    // DEFAULT_AMPLITUDE when the effect is built.
                    val effect = if (vibrator.hasAmplitudeControl()) {
                        app.ui2.InteractionVibrationEffect(20L, 64)
                    } else {
                        app.ui2.InteractionVibrationEffect(40L, null)
                    }
                    vibrator.vibrate(VibrationEffect.createOneShot(
                        effect.durationMillis,
                        effect.amplitude ?: VibrationEffect.DEFAULT_AMPLITUDE))
                }
                return Unit
            }
            5 -> {
                (captured as Call).cancel()
                return Unit
            }
            6 -> {
                val client = captured as OkHttpClient
                // Queued and running calls are cancelled first, then pooled connections are
                // evicted, and last the dispatcher's executor is stopped with shutdownNow. After
                // that the executor rejects new tasks.
                client.dispatcher.cancelAll()
                client.connectionPool.evictAll()
                val executor: java.util.concurrent.ExecutorService =
                    client.dispatcher.executorService
                executor.shutdownNow()
                return Unit
            }
            7 -> return captured as Map<*, *>
            8 -> {
                AlipayHelper.listeners.remove(captured as MainActivityCallback)
                return Unit
            }
            9 -> {
                val recognizer = (captured as XunfeiRecognizer)
                recognizer.fail(-2, null, true)
                return Unit
            }
            10 -> {
                val transport: WebViewTransport = captured as WebViewTransport
                // The disposed flag makes teardown run once, and later calls do nothing. The
                // messenger is closed and cleared before the flag is set.
                if (!transport.disposed) {
                    transport.messenger?.close()
                    transport.messenger = null
                    transport.origin = null
                    transport.disposed = true
                    // runCatching swallows any failure from removing the listener, so the scope
                    // cancel below still runs.
                    runCatching {
                        WebViewCompat.removeWebMessageListener(transport.webView,
                            "ValmetiaAppBridge")
                    }
                    if (transport.debuggable) {
                        app.coroutines.scope.CoroutineBuilders.cancel(transport.scope, null)
                    }
                }
                return Unit
            }
            11 -> {
                return (captured as app.home.state.HomeUiState).tabs.size
            }
            12 -> {
                val state = captured as kotlin.jvm.internal.C_2
                return !state.a
            }
            13 -> {
                val it = captured as File?
                if (it != null && it.isFile) {
                    // The pool plays at most two streams at once.
                    val soundPool = SoundPool.Builder().setMaxStreams(2)
                        .setAudioAttributes(android.media.AudioAttributes.Builder().setUsage(13)
                            .setContentType(4).build()).build()
                    // If loadSound throws, the pool is released before rethrowing so it is not
                    // leaked. On success the returned KeySoundPlayer owns the pool.
                    try {
                        return app.keyboard.ui.KeySoundPlayer(soundPool).apply {
                            loadSound(it)
                        }
                    } catch (e: Exception) {
                        soundPool.release()
                        throw e
                    }
                }
                return null
            }
            14 -> {
                // The block's result is discarded and Unit is returned.
                val block = captured as (Boolean, Boolean) -> Any?
                block(true, true)
                return Unit
            }
            15 -> {
                val serializer = captured as Q3.e_2<*>
                val descriptor = j4.g.e("kotlinx.serialization.Polymorphic",
                    S3.c_2.c,
                    arrayOfNulls<S3.g>(0),
                    LambdaDispatcher(serializer, 17))
                return S3.b(descriptor, serializer.a)
            }
            16 -> {
                val type = (captured as ArrayList<*>)[0] as B3.q
                return (type as U3.L).b()
            }
            17 -> {
                val descriptor = captured as S3.h_2
                return U3.c0.f(descriptor, descriptor.j)
            }
            18 -> {
                val next =
                    j4.g.e("kotlin.Unit", S3.l.f,
                        arrayOfNulls<S3.g>(0),
                        LambdaDispatcher(captured as U3.a0_2<*>, 20))
                return next
            }
            19 -> return NavBackStackEntry.a(captured as NavBackStackEntry)
            20 -> return RoomDatabase.d(captured as Runnable)
            21 -> return RoomDatabase.b(captured as Callable<*>)
            22 -> return SharedSQLiteStatement.a(captured as SharedSQLiteStatement)
            23 -> return PassthroughConnectionPool.b(captured as PassthroughConnectionPool)
            24 -> return SavedStateRegistryController.Companion.a(captured as SavedStateRegistryOwner)
            25 -> return FrameworkSQLiteOpenHelper.b(captured as FrameworkSQLiteOpenHelper)
            // Each peer certificate is cast to X509Certificate, so a certificate of any other type
            // throws.
            26 -> return (captured as Handshake).peerCertificates.map { it as X509Certificate }
            27 -> {
                val reader = captured as f4.p_2
                // An IOException is caught and handed to reader.b with PROTOCOL_ERROR as both
                // codes. It never propagates, and the branch returns Unit either way.
                try {
                    reader.x.l(2, 0, false)
                } catch (e: IOException) {
                    val errorCode = f4.b.PROTOCOL_ERROR
                    reader.b(errorCode, errorCode, e)
                }
                return Unit
            }
            28 -> return kotlin.jvm.internal.p_2.i(captured as Array<Any?>)
            else -> return (captured as Iterable<*>).iterator()
        }
    }

}
