/*
 * Stores phrase groups as JSON in SharedPreferences. The constructor picks which preferences file
 * to use. loadSnapshot prefers the snapshot key and falls back to a plain group list under
 * "phrase_groups". save writes the snapshot and drops that list, so later loads read only the
 * snapshot.
 */
package app.config2

import android.content.Context
import android.content.SharedPreferences
import app.config2.ConfigUtils.json as configJson
import app.environment.Environment
import kotlinx.serialization.builtins.ListSerializer

class PhraseGroupStore(context: Context, environment: Environment, prefsMode: Int) {
    /**
     * Inside this class, configJson refers to this property, not the imported alias.
     */
    private val configJson = ConfigDefaults.lazyJson
    val preferences: SharedPreferences = when (prefsMode) {
        // When prefsMode is 1, the resolved statistics name is opened on the application context;
        // any other value opens the resolved content name on the given context.
        1 -> context.applicationContext.getSharedPreferences(
            environment.resolve("valmetia_new_statistics_source"),
            Context.MODE_PRIVATE
        )
        else -> context.getSharedPreferences(
            environment.resolve("valmetia_new_content"),
            Context.MODE_PRIVATE
        )
    }

    fun loadSnapshot(): PhraseGroupsSnapshot? {
        // runCatching turns undecodable JSON into null, so a corrupt snapshot falls through to the
        // list key instead of throwing.
        val snapshotV1 = preferences.getString("phrase_groups_snapshot_v1", null)?.let { raw ->
            runCatching { configJson.decodeFromString(PhraseGroupsSnapshot.serializer(), raw) }.getOrNull()
        }
        if (snapshotV1 != null) {
            return snapshotV1
        }

        val snapshot = preferences.getString("phrase_groups_snapshot_v1", null)?.let { raw ->
            runCatching { configJson.decodeFromString(PhraseGroupsSnapshot.serializer(), raw) }.getOrNull()
        }
        // Fall back to the plain list of groups stored under "phrase_groups"
        val groups = snapshot?.groups
            ?: preferences.getString("phrase_groups", null)?.let { raw ->
                runCatching {
                    // Returns null when neither key holds decodable data.
                    configJson.decodeFromString(ListSerializer(PhraseGroupConfig.serializer()), raw)
                }.getOrNull()
            }
            ?: return null
        // A snapshot rebuilt from the plain list gets a null ownerKey and a savedAtMillis of 0.
        return PhraseGroupsSnapshot(groups = groups)
    }

    /** The snapshot replaces the plain "phrase_groups" list in one edit. */
    fun save(snapshot: PhraseGroupsSnapshot) {
        // apply() updates memory at once and writes to disk asynchronously.
        preferences.edit().putString("phrase_groups_snapshot_v1", configJson.encodeToString(PhraseGroupsSnapshot.serializer(), snapshot))
            .remove("phrase_groups").apply()
    }
}
