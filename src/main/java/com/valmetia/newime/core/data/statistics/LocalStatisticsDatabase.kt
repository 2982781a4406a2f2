/*
 * Declares the Room database that holds five tables at schema version 3, plus the two hand-written
 * upgrade steps that bring a version-1 file up to 3. MIGRATION_1_2 adds claim_coins to
 * task_delivery_cache and creates local_coin_grant. MIGRATION_2_3 creates reward_event_outbox.
 * Their SQL must produce the same shape that LocalStatisticsOpenDelegate creates for new files and
 * checks after upgrading.
 */
package com.valmetia.newime.core.data.statistics

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.coin.LocalCoinGrantEntity
import app.delivery.TaskDeliveryCacheEntity
import app.evaluation.TaskEvaluationAnchorEntity
import app.outbox.RewardEventOutboxEntity
import app.statistics.StatisticsBucketEntity
import app.statistics.StatisticsBucketRepository

/**
 * Version 3 is also passed to the open delegate. Raising it needs a matching Migration from 3,
 * plus changes to the delegate's create and validation code.
 */
@Database(
    entities = [
        StatisticsBucketEntity::class,
        TaskDeliveryCacheEntity::class,
        TaskEvaluationAnchorEntity::class,
        LocalCoinGrantEntity::class,
        RewardEventOutboxEntity::class,
    ],
    version = 3,
    exportSchema = true,
)
abstract class LocalStatisticsDatabase : RoomDatabase() {

    /**
     * Implemented by LocalStatisticsDatabase_Impl, which returns one lazily built repository per
     * database instance.
     */
    internal abstract fun getDao(): StatisticsBucketRepository

    companion object {
        @JvmField
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite needs a non-null default to add a NOT NULL column to a table that may
                // already hold rows. The default must stay 0, because schema validation expects
                // exactly that default.
                db.execSQL(
                    "ALTER TABLE task_delivery_cache " +
                        "ADD COLUMN claim_coins INTEGER NOT NULL DEFAULT 0"
                )
                // This runs after the column exists, so every row present at upgrade time ends
                // with -1 instead of 0. The DEFAULT 0 still applies to rows inserted later without
                // a value.
                db.execSQL("UPDATE task_delivery_cache SET claim_coins = -1")
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS local_coin_grant (
                        source_id TEXT NOT NULL,
                        grant_key TEXT NOT NULL,
                        grant_type TEXT NOT NULL,
                        title TEXT NOT NULL,
                        earned_business_date TEXT NOT NULL,
                        amount INTEGER NOT NULL,
                        created_at_epoch_millis INTEGER NOT NULL,
                        claimed_at_epoch_millis INTEGER,
                        PRIMARY KEY(source_id, grant_key)
                    )
                    """.trimIndent()
                )
                // Index names must equal those listed in onValidateSchema, or the upgraded file
                // fails validation.
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS " +
                        "index_local_coin_grant_source_id_claimed_at_epoch_millis " +
                        "ON local_coin_grant(source_id, claimed_at_epoch_millis)"
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS " +
                        "index_local_coin_grant_source_id_created_at_epoch_millis " +
                        "ON local_coin_grant(source_id, created_at_epoch_millis)"
                )
            }
        }

        @JvmField
        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS reward_event_outbox (
                        event_id TEXT NOT NULL,
                        owner_key TEXT NOT NULL,
                        event_type TEXT NOT NULL,
                        increment INTEGER NOT NULL,
                        occurred_at TEXT NOT NULL,
                        retry_state TEXT NOT NULL,
                        attempt_count INTEGER NOT NULL,
                        last_error_code TEXT,
                        created_at_epoch_millis INTEGER NOT NULL,
                        PRIMARY KEY(event_id)
                    )
                    """.trimIndent()
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS " +
                        "index_reward_event_outbox_owner_key_retry_state_created_at_epoch_millis " +
                        "ON reward_event_outbox(owner_key, retry_state, created_at_epoch_millis)"
                )
            }
        }
    }
}
