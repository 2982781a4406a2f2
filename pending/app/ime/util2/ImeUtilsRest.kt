// Uses internals of the standard library and kotlinx.serialization (mapCapacity, SetBuilder, throwSubtypeNotRegistered)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ime.util2

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.inputmethod.EditorInfo
import app.action.AppUtils2
import app.config2.MemberPaymentOption
import app.config2.MemberPlan
import app.config2.PlanFingerprint
import app.config2.WeeklyPurchaseConfirmation
import app.dispatch.ImeMemberAgreementReturn
import app.dispatch.SessionPayload
import app.keyboard.ui.KeyboardMemberState
import app.keyboard.ui.KeyboardWeeklyPanel
import app.member.MediaPlayerController
import app.payment.findSignedPayment
import app.ui3.EditorEnterKey
import com.bykv.vk.openvk.api.proto.ValueSet
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.AbstractPolymorphicSerializer
import kotlinx.serialization.internal.throwSubtypeNotRegistered
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.util.Collections
import java.util.LinkedHashSet
import java.util.Locale
import java.util.UUID
import java.util.function.Function
import java.util.function.Supplier
import kotlin.collections.builders.SetBuilder


internal fun E1.q.toJsonElement(): JsonElement? = when (this) {
    E1.l -> JsonNull
    is E1.c_2 -> JsonPrimitive(this.a)
    is E1.o_2 -> JsonPrimitive(this.a)
    is E1.m -> JsonPrimitive(this.a)
    is E1.b -> JsonArray(this.map { it.toJsonElement() ?: JsonNull })
    is E1.k -> JsonObject(this.mapValues { it.value.toJsonElement() ?: JsonNull })
    // Only at the top level does this give null. Inside arrays and objects it becomes JsonNull.
    E1.p_2 -> null
}

internal fun buildJson(builderAction: JsonBuilder.() -> Unit): Json {
    // Starts from the default configuration and applies builderAction on top.
    val json = Json(Json.Default, builderAction)
    return json
}

internal fun isUuid(value: String): Boolean = runCatching {
    // Round-tripping rejects forms that fromString accepts but does not print back the same way,
    // such as short groups. Case is ignored because the input is lowercased. Parse failures give
    // false.
    UUID.fromString(value.trim()).toString() == value.trim().lowercase(Locale.ROOT)
}.getOrDefault(false)

internal fun <E> SetBuilder<E>.ifEmptyUseDefault(): Set<E> {
    // Freezes the builder before it is returned as a read-only set.
    backing.build()
    // An empty result is replaced by the shared empty instance.
    return if (size > 0) this else SetBuilder.Empty
}

internal fun getDefault(clazz: Class<*>): Any? {
    return when {
        // Boxed and primitive classes get the same zero value. Any other class gives null.
        clazz == Boolean::class.javaObjectType || clazz == Boolean::class.javaPrimitiveType -> {
            false
        }

        clazz == Int::class.javaObjectType || clazz == Int::class.javaPrimitiveType -> {
            0
        }

        clazz == Long::class.javaObjectType || clazz == Long::class.javaPrimitiveType -> {
            0L
        }

        clazz == Float::class.javaObjectType || clazz == Float::class.javaPrimitiveType -> {
            0f
        }

        clazz == Double::class.javaObjectType || clazz == Double::class.javaPrimitiveType -> {
            0.0
        }

        else -> null
    }
}

internal fun checkRadix(radix: Int) {
    // Same bounds as Character.MIN_RADIX and Character.MAX_RADIX.
    if (radix !in 2..36) {
        throw IllegalArgumentException("radix $radix was not in valid range ${IntRange(2, 36)}")
    }
}

internal fun asFunction(value: Any?): Function<*, *>? = value as? Function<*, *>

internal fun Char.toDecimalDigit(): Int {
    // Character.digit also accepts non-ASCII Unicode decimal digits, not only '0'..'9'.
    val digit = Character.digit(code, 10)
    if (digit < 0) {
        throw IllegalArgumentException("Char $this is not a decimal digit")
    }
    return digit
}

internal fun charEquals(first: Char, second: Char, ignoreCase: Boolean): Boolean {
    if (first == second) return true
    if (!ignoreCase) return false
    val upperFirst = Character.toUpperCase(first)
    val upperSecond = Character.toUpperCase(second)
    // The lowercase check catches characters whose uppercase forms differ but whose lowercase
    // forms match.
    return upperFirst == upperSecond || Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond)
}

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal fun <T : Any> findDeserializer(
    baseClass: AbstractPolymorphicSerializer<T>,
    decoder: CompositeDecoder,
    klassName: String?
): DeserializationStrategy<T> {
    // A null class name looks up the default deserializer. It throws if none is registered.
    return decoder.serializersModule.getPolymorphic(
        baseClass.baseClass,
        klassName
    ) ?: throwSubtypeNotRegistered(klassName, baseClass.baseClass)
}

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal fun <T : Any> findSerializer(
    baseClass: AbstractPolymorphicSerializer<T>,
    encoder: Encoder,
    value: T
): SerializationStrategy<T> {
    return encoder.serializersModule.getPolymorphic(
        baseClass.baseClass,
        value
    ) ?: throwSubtypeNotRegistered(value::class.simpleName ?: value::class.toString(), baseClass.baseClass)
}

internal fun Char.isWhitespaceOrSpace(): Boolean {
    // isSpaceChar adds no-break spaces, which isWhitespace excludes.
    return Character.isWhitespace(this) || Character.isSpaceChar(this)
}

// ============================================================
//  辅助方法：构建请求对象
// ============================================================

internal fun buildRequest(
    memberState: KeyboardMemberState,
    plan: MemberPlan,
    userId: String,
    deviceId: String,
): KeyboardWeeklyPanel? {
    val payOption = resolvePlan(memberState, plan, userId, deviceId) ?: return null
    return KeyboardWeeklyPanel(
        accessToken = memberState.ownerKey,
        plan = plan.copy(mine = false),
        selected = payOption,
        userId = userId,
        deviceId = deviceId,
    )
}

internal fun buildRequestWithFlag(
    memberState: KeyboardMemberState,
    plan: MemberPlan,
    userId: String,
    deviceId: String,
    strictMode: Boolean,
): ImeMemberAgreementReturn? {
    val payOption = resolvePlan(memberState, plan, userId, deviceId) ?: return null
    return ImeMemberAgreementReturn(
        accessToken = memberState.ownerKey,
        requestedPlanId = plan.id,
        requestedPlanFingerprint = PlanFingerprint.fingerprint(plan),
        requestedPayType = payOption.payOption,
        requestedProductCode = payOption.productCode,
        requestedAlipayUserId = userId,
        requestedDeviceId = deviceId,
        strictMode = strictMode,
    )
}

/**
 * Returns a new [LinkedHashSet] with the first occurrence of [element] removed.
 */
internal infix fun <T : Any> Set<T>.minusElement(element: T): LinkedHashSet<T> {
    // Always returns a new set, even when element is absent. Order of the rest is kept.
    val result = LinkedHashSet<T>(mapCapacity(size))
    var mutated = false
    for (item in this) {
        if (!mutated && item == element) {
            mutated = true
            continue
        }
        result.add(item)
    }
    return result
}

internal infix fun <T : Any> Set<T>.minusElements(elements: Iterable<T>): Set<T> {
    // The Iterable is read once into a list so it can be checked for emptiness and searched more
    // than once.
    val other = if (elements is Collection) elements else elements.toList()
    if (other.isEmpty()) return this.toSet()
    // With a Set the lookup per element is cheap. Other collections go through removeAll.
    if (other is Set<*>) {
        val result = LinkedHashSet<T>()
        for (element in this) {
            if (!other.contains(element)) {
                result.add(element)
            }
        }
        return result
    }
    val result = LinkedHashSet(this)
    result.removeAll(other)
    return result
}

internal fun Any?.castOrDefault(
    clazz: Class<*>,
    default: Any?
): Any? {
    // Plain suppliers are unwrapped; functions and SDK value sets are taken as they are
    val value = if (this is Supplier<*> && this !is Function<*, *> && this !is ValueSet) get() else this
    // A null value is never an instance, so it falls back to default.
    return value.takeIf { clazz.isInstance(it) } ?: default
}

internal infix fun <T : Any> Set<T>.plusElements(elements: Iterable<T>): LinkedHashSet<T> {
    val elementsSize = (elements as? Collection<*>)?.size
    // Presizes for both sets. For example, 3 plus 4 elements gives mapCapacity(7) = 10. For an
    // Iterable of unknown size it guesses double the current size.
    val result = LinkedHashSet<T>(mapCapacity(if (elementsSize != null) size + elementsSize else size * 2))

    result.addAll(this)
    result.addAll(elements)
    return result
}

/**
 * Returns a new [LinkedHashSet] with the elements of this [Set] followed by [element].
 */
internal infix fun <T : Any> Set<T>.plusElement(element: T)
    : LinkedHashSet<T> = LinkedHashSet<T>(mapCapacity(size + 1)).apply {
        addAll(this@plusElement)
        // If element is already present, its earlier position is kept.
        add(element)
    }

internal fun resetPendingTask() {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        AppUtils2.isInitialized = false
        AppUtils2.sharedHolder
            ?.takeUnless(MediaPlayerController::canRecover)
            ?.also {
                it.release()
                // Clears the shared field only if it still holds the instance just released, so a
                // holder set in the meantime is kept.
                if (AppUtils2.sharedHolder === it) {
                    AppUtils2.sharedHolder = null
                }
            }
        return
    }
    // Off the main thread, the same reset is posted to the main looper and runs there later, so
    // callers never see it done on return.
    Handler(Looper.getMainLooper()).post { resetPendingTask() }
}

/**
 * Returns a [Set] containing only the specified [element].
 */
internal fun <T> singleSet(element: T): Set<T> = Collections.singleton(element)
