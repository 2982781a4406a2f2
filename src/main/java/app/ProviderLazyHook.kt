package app

/** Called with each value a ProviderLazy produces; kind names the runner it belongs to. */
class ProviderLazyHook(val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) = Unit
}
