/*
 * Holds agreement documents loaded from a bundled asset, plus a separate pending list. Lookups
 * query the two lists merged by label.
 */
package app.config2

import android.content.Context

object AgreementRepository {
    @Volatile
    var documents: List<Document> = emptyList()

    @Volatile
    var pending: List<Document> = emptyList()

    fun findDocument(label: String): Document? = ConfigUtils.findByLabel(label, ConfigUtils.mergeByLabel(documents, pending))

    /**
     * Documents that share both label and url appear once; the first occurrence wins.
     */
    fun distinctDocuments(): List<Document> =
        (documents + ConfigUtils.mergeByLabel(documents, pending)).distinctBy { it.label to it.url }

    // Reads the bundled asset once; a failed read is parsed as empty text.
    @Synchronized
    fun loadDocuments(context: Context) {
        // An empty parse result leaves documents empty, so a later call reads the asset again.
        if (documents.isNotEmpty()) return
        val text = runCatching {
            context.assets.open("agreement_documents.json").bufferedReader().use { it.readText() }
        }.getOrNull().orEmpty()
        documents = ConfigUtils.parseSources(text)
    }
}
