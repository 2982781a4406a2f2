package inject

/** An injected provider that creates its instance on the first get() and then reuses it. */
typealias DependencyProvider = dagger.Lazy<*>
