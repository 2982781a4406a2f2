package app.config2

// 以挂起函数的形式调用 resolveNordeVexAppConfig
class NordeVexAppConfigResolverFunction(
) {
    /**
     * Only forwards to resolveNordeVexAppConfig. instance is a shared, stateless object.
     */
    suspend operator fun invoke(params: Map<String, Any?>, config: NordeVexAppConfig): NordeVexAppConfig {
        return resolveNordeVexAppConfig(params, config)
    }

    companion object {
        val instance = NordeVexAppConfigResolverFunction()
    }
}
