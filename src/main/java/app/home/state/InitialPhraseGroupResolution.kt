package app.home.state

import app.config2.PhraseGroupConfig

/**
 * When shouldConsume is false, the caller leaves the request pending and tries again later.
 */
internal data class InitialPhraseGroupResolution(
    val matchingGroup: PhraseGroupConfig?,
    val shouldConsume: Boolean
)

// Consumed only once the phrases have loaded; matchingGroup is null when no group has that name.
internal fun resolveInitialPhraseGroup(
    phraseName: String?,
    groups: List<PhraseGroupConfig>,
    phraseLoadStatus: FidelitySwitchUpdater
): InitialPhraseGroupResolution {
    /**
     * A null name, or any load status other than Data, leaves the request unconsumed.
     */
    if (phraseName == null || phraseLoadStatus != FidelitySwitchUpdater.Data) {
        return InitialPhraseGroupResolution(null, false)
    }

    /**
     * The name must match exactly; with duplicate names, the first group wins.
     */
    return InitialPhraseGroupResolution(groups.find { it.name == phraseName }, true)
}
