/*
 * Adapts a flow of untyped values to one method on a target object, chosen by an integer kind.
 * Equality and hashing go through a function reference built for that kind, so two collectors
 * compare equal when their references do.
 */
package feature.mine.ui

import app.ui3.OneClickLoginRuntimeSnapshot
import app.ui3.ClipboardMonitor
import app.ui3.OneClickLoginRepository
import app.settings.backup.UserSettings
import feature.mine.ui.PersonalProfileOwner
import kotlin.jvm.internal.AdaptedFunctionReference
import kotlin.jvm.internal.FunctionAdapter
import kotlin.jvm.internal.FunctionReference
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that forwards each value to a method of [target], chosen by [kind]:
 * 0 replaces the profile owner, 1 applies user settings, anything else updates the
 * one-click login snapshot.
 */
class DelegatingCollector (
    private val target: Any,
    val kind: Int
) : FlowCollector<Any?>, FunctionAdapter {
    /**
     * Kinds other than 0 and 1 all go to the login repository. Only kind 0 accepts a null value;
     * the other casts reject it, and a target or value of the wrong type throws.
     */
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> (target as ProfileStateHolder).setOwner((value as PersonalProfileOwner?))
            1 -> (target as ClipboardMonitor).applySettings((value as UserSettings))
            else -> (target as OneClickLoginRepository).applyConfig((value as OneClickLoginRuntimeSnapshot))
        }
    }

    override fun equals(other: Any?): Boolean {
         // Accepts any collector that also exposes a function delegate, so equality rests wholly
         // on the references built below.
         return other is FlowCollector<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate
    }

    /**
     * Builds a new reference on each call, binding target as receiver and naming the method by
     * name and JVM signature.
     */
    override fun getFunctionDelegate(): Function<*> =
        when (kind) {
            0 -> AdaptedFunctionReference(2, target, ProfileStateHolder::class.java, "replaceOwner", "replaceOwner(Lcom/valmetia/newime/feature/mine/PersonalProfileOwner;)V", 4)
            1 -> AdaptedFunctionReference(2, target, ClipboardMonitor::class.java, "applySettings", "applySettings(Lcom/valmetia/newime/core/datastore/UserSettings;)V", 4)
            else -> FunctionReference(2, target, OneClickLoginRepository::class.java, "update", "update(Lcom/valmetia/newime/app/OneClickLoginRuntimeSnapshot;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0)
        }

    /**
     * Hashes the same reference that equals compares, so the two stay consistent.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()

}
