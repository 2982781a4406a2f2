package app.nordevex

/** Observable NordeVex runtime state. */
data class NordeVexState(
    /** True once a refresh result has arrived. */
    val initialized: Boolean = false,
    /** True once a NordeVex client is installed. */
    val sdkReady: Boolean = false,
    /** True after a refresh has completed successfully. */
    val parametersLoaded: Boolean = false,
    /** Number of fetched feature parameters. */
    val parameterCount: Int = 0,
    /** Incremented on every refresh result. */
    val refreshRevision: Long = 0,
    /** Latest refresh error; null after success. */
    val errorMessage: String? = null
)
