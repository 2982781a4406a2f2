/*
 * Tells Room how to build, open, upgrade-check and tear down the five-table schema at version 3.
 * For a fresh file Room calls createAllTables, which also stamps the identity hash. On every open,
 * onOpen hands the connection to the database so its invalidation tracker can start. When
 * upgrading, onPreMigrate runs before the migration objects and onValidateSchema after them,
 * comparing each live table with the expected column, key and index description. The table shapes
 * here, the SQL in LocalStatisticsDatabase's migrations and the expectations in onValidateSchema
 * must describe the same schema, or upgraded installs fail validation.
 */
package com.valmetia.newime.core.data.statistics

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

/**
 * Room passes version 3, the identity hash and a second hash to its base class. On open, Room
 * reads the hash stored in room_master_table and accepts the file only if it equals one of the two
 * strings. The second string here must stay identical to the value written by createAllTables.
 */
@Suppress("DEPRECATION")
public class LocalStatisticsOpenDelegate(
  private val database: LocalStatisticsDatabase_Impl,
) : RoomOpenDelegate(3, "99a0ecd14f7c03a3342e01b47bb81171", "619170d42f27f04abc82139a45f4d482") {
  /**
   * Builds the whole version-3 schema in one pass for a new file. Every statement uses IF NOT
   * EXISTS, so a rerun does not fail. It also leaves any pre-existing table with a different shape
   * untouched; such a mismatch is only caught by onValidateSchema.
   */
  public override fun createAllTables(connection: SQLiteConnection) {
    // The key is four text columns, so a bucket is unique per source, business date, metric and
    // dimensions hash. An insert with the same four values collides with the existing row instead
    // of adding one.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `statistics_bucket` (`source_id` TEXT NOT NULL, `business_date` TEXT NOT NULL, `metric_key` TEXT NOT NULL, `dimensions_hash` TEXT NOT NULL, `canonical_dimensions` TEXT NOT NULL, `origin` TEXT NOT NULL, `value` INTEGER NOT NULL, `revision` INTEGER NOT NULL, `updated_at_epoch_millis` INTEGER NOT NULL, PRIMARY KEY(`source_id`, `business_date`, `metric_key`, `dimensions_hash`))")
    // Non-unique index on the first three key columns. Its name and column order are checked
    // verbatim in onValidateSchema.
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_statistics_bucket_source_id_business_date_metric_key` ON `statistics_bucket` (`source_id`, `business_date`, `metric_key`)")
    // claim_coins carries DEFAULT 0 here exactly as MIGRATION_1_2 adds it, so new and upgraded
    // files end with the same column definition. Nullable columns are those without NOT NULL, such
    // as valid_from and share_text.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `task_delivery_cache` (`source_id` TEXT NOT NULL, `instance_id` TEXT NOT NULL, `definition_id` TEXT NOT NULL, `definition_version` INTEGER NOT NULL, `progress_epoch` INTEGER NOT NULL, `catalog_period` TEXT NOT NULL, `declared_period` TEXT NOT NULL, `catalog_business_date` TEXT NOT NULL, `server_time` TEXT NOT NULL, `reset_at` TEXT NOT NULL, `counting_mode` TEXT NOT NULL, `delivery_status` TEXT NOT NULL, `metric_key` TEXT NOT NULL, `filters` TEXT NOT NULL, `target` INTEGER NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `reward_display` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, `valid_from` TEXT, `valid_until` TEXT, `action` TEXT NOT NULL, `app_page_key` TEXT, `share_text` TEXT, `aggregation` TEXT NOT NULL, `claim_coins` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`source_id`, `instance_id`))")
    // The key ends in progress_epoch. For the same source, definition and business date key,
    // anchors with progress_epoch 1 and 2 are separate rows.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `task_evaluation_anchor` (`source_id` TEXT NOT NULL, `definition_id` TEXT NOT NULL, `business_date_key` TEXT NOT NULL, `progress_epoch` INTEGER NOT NULL, `baseline_value` INTEGER NOT NULL, `created_at_epoch_millis` INTEGER NOT NULL, PRIMARY KEY(`source_id`, `definition_id`, `business_date_key`, `progress_epoch`))")
    // Same columns and key as the table created in MIGRATION_1_2. claimed_at_epoch_millis is the
    // only nullable column.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `local_coin_grant` (`source_id` TEXT NOT NULL, `grant_key` TEXT NOT NULL, `grant_type` TEXT NOT NULL, `title` TEXT NOT NULL, `earned_business_date` TEXT NOT NULL, `amount` INTEGER NOT NULL, `created_at_epoch_millis` INTEGER NOT NULL, `claimed_at_epoch_millis` INTEGER, PRIMARY KEY(`source_id`, `grant_key`))")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_coin_grant_source_id_claimed_at_epoch_millis` ON `local_coin_grant` (`source_id`, `claimed_at_epoch_millis`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_local_coin_grant_source_id_created_at_epoch_millis` ON `local_coin_grant` (`source_id`, `created_at_epoch_millis`)")
    // Matches the table created in MIGRATION_2_3. event_id alone is the key, so there is one row
    // per event_id.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `reward_event_outbox` (`event_id` TEXT NOT NULL, `owner_key` TEXT NOT NULL, `event_type` TEXT NOT NULL, `increment` INTEGER NOT NULL, `occurred_at` TEXT NOT NULL, `retry_state` TEXT NOT NULL, `attempt_count` INTEGER NOT NULL, `last_error_code` TEXT, `created_at_epoch_millis` INTEGER NOT NULL, PRIMARY KEY(`event_id`))")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_reward_event_outbox_owner_key_retry_state_created_at_epoch_millis` ON `reward_event_outbox` (`owner_key`, `retry_state`, `created_at_epoch_millis`)")
    // Room's bookkeeping table. The fixed row id 42 holds the identity hash that later opens
    // compare with the constructor's hashes. INSERT OR REPLACE rewrites that one row rather than
    // adding a second when this runs again.
    connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
    connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '99a0ecd14f7c03a3342e01b47bb81171')")
  }

  /**
   * Drops the five data tables when Room recreates the schema from scratch. room_master_table is
   * kept, and the next createAllTables overwrites its row. No table has foreign keys, so the drop
   * order has no effect.
   */
  public override fun dropAllTables(connection: SQLiteConnection) {
    connection.execSQL("DROP TABLE IF EXISTS `statistics_bucket`")
    connection.execSQL("DROP TABLE IF EXISTS `task_delivery_cache`")
    connection.execSQL("DROP TABLE IF EXISTS `task_evaluation_anchor`")
    connection.execSQL("DROP TABLE IF EXISTS `local_coin_grant`")
    connection.execSQL("DROP TABLE IF EXISTS `reward_event_outbox`")
  }

  /**
   * Nothing extra runs after a fresh creation.
   */
  public override fun onCreate(connection: SQLiteConnection) {
  }

  /**
   * Runs on each open. The database wrapper forwards the connection to Room's protected tracker
   * setup, so observers of the five tables listed in LocalStatisticsDatabase_Impl receive change
   * notifications.
   */
  public override fun onOpen(connection: SQLiteConnection) {
    database.initInvalidationTracker(connection)
  }

  /**
   * Removes any Room FTS content-sync triggers present in the file before the migration steps run.
   */
  public override fun onPreMigrate(connection: SQLiteConnection): Unit {
    dropFtsSyncTriggers(connection)
  }

  /**
   * No work happens after migrations; the check that follows them is onValidateSchema.
   */
  public override fun onPostMigrate(connection: SQLiteConnection): Unit {
  }

  /**
   * For each table, builds the expected TableInfo, reads the live one from the connection and
   * compares the two. Tables are checked in the order statistics_bucket, task_delivery_cache,
   * task_evaluation_anchor, local_coin_grant, reward_event_outbox. The first mismatch returns at
   * once, so a report names only that table even if later ones also differ. Equality covers column
   * names, type affinity, NOT NULL, primary-key position, declared defaults where one is expected,
   * foreign keys and indices.
   */
  public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
    val _columnsStatisticsBucket = mutableMapOf<String, TableInfo.Column>()
    // Column arguments are name, type, not-null flag, position in the primary key (0 when outside
    // it) and expected default. Positions 1 to 4 fix the key order, so declaring the key as
    // (business_date, source_id, ...) would fail the comparison.
    _columnsStatisticsBucket.put("source_id", TableInfo.Column("source_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsStatisticsBucket.put("business_date", TableInfo.Column("business_date", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsStatisticsBucket.put("metric_key", TableInfo.Column("metric_key", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsStatisticsBucket.put("dimensions_hash", TableInfo.Column("dimensions_hash", "TEXT", true, 4, null, TableInfo.CREATED_FROM_ENTITY))
    // Where the expected default is null, any default stored in the database is accepted; only
    // claim_coins below requires one.
    _columnsStatisticsBucket.put("canonical_dimensions", TableInfo.Column("canonical_dimensions", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsStatisticsBucket.put("origin", TableInfo.Column("origin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsStatisticsBucket.put("value", TableInfo.Column("value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsStatisticsBucket.put("revision", TableInfo.Column("revision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsStatisticsBucket.put("updated_at_epoch_millis", TableInfo.Column("updated_at_epoch_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysStatisticsBucket = mutableSetOf<TableInfo.ForeignKey>()
    val _indicesStatisticsBucket = mutableSetOf<TableInfo.Index>()
    // Index arguments are name, unique flag, columns and sort orders, and the live index must
    // match all four.
    _indicesStatisticsBucket.add(TableInfo.Index("index_statistics_bucket_source_id_business_date_metric_key", false, listOf("source_id", "business_date", "metric_key"), listOf("ASC", "ASC", "ASC")))
    val _infoStatisticsBucket = TableInfo("statistics_bucket", _columnsStatisticsBucket, _foreignKeysStatisticsBucket, _indicesStatisticsBucket)
    // Reads the table's current columns, foreign keys and indices from the open connection.
    val _existingStatisticsBucket = TableInfo.read(connection, "statistics_bucket")
    if (!_infoStatisticsBucket.equals(_existingStatisticsBucket)) {
      // A false result makes Room reject the database. The message gives the expected and found
      // descriptions for the failing table.
      return ValidationResult(false, """
          |statistics_bucket(com.valmetia.newime.core.data.statistics.StatisticsBucketEntity).
          | Expected:
          |""".trimMargin() + _infoStatisticsBucket + """
          |
          | Found:
          |""".trimMargin() + _existingStatisticsBucket)
    }
    val _columnsTaskDeliveryCache = mutableMapOf<String, TableInfo.Column>()
    _columnsTaskDeliveryCache.put("source_id", TableInfo.Column("source_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("instance_id", TableInfo.Column("instance_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("definition_id", TableInfo.Column("definition_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("definition_version", TableInfo.Column("definition_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("progress_epoch", TableInfo.Column("progress_epoch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("catalog_period", TableInfo.Column("catalog_period", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("declared_period", TableInfo.Column("declared_period", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("catalog_business_date", TableInfo.Column("catalog_business_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("server_time", TableInfo.Column("server_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("reset_at", TableInfo.Column("reset_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("counting_mode", TableInfo.Column("counting_mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("delivery_status", TableInfo.Column("delivery_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("metric_key", TableInfo.Column("metric_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("filters", TableInfo.Column("filters", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("target", TableInfo.Column("target", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("reward_display", TableInfo.Column("reward_display", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("valid_from", TableInfo.Column("valid_from", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("valid_until", TableInfo.Column("valid_until", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("action", TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("app_page_key", TableInfo.Column("app_page_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("share_text", TableInfo.Column("share_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskDeliveryCache.put("aggregation", TableInfo.Column("aggregation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    // This is the one column with an expected default: the stored default must be 0, which both
    // createAllTables and MIGRATION_1_2 declare. The -1 that the migration writes into existing
    // rows is row data and is not checked here.
    _columnsTaskDeliveryCache.put("claim_coins", TableInfo.Column("claim_coins", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysTaskDeliveryCache = mutableSetOf<TableInfo.ForeignKey>()
    // No indices are expected, so any index present on task_delivery_cache in the file fails the
    // set comparison.
    val _indicesTaskDeliveryCache = mutableSetOf<TableInfo.Index>()
    val _infoTaskDeliveryCache = TableInfo("task_delivery_cache", _columnsTaskDeliveryCache, _foreignKeysTaskDeliveryCache, _indicesTaskDeliveryCache)
    val _existingTaskDeliveryCache = TableInfo.read(connection, "task_delivery_cache")
    if (!_infoTaskDeliveryCache.equals(_existingTaskDeliveryCache)) {
      return ValidationResult(false, """
          |task_delivery_cache(com.valmetia.newime.core.data.task.TaskDeliveryCacheEntity).
          | Expected:
          |""".trimMargin() + _infoTaskDeliveryCache + """
          |
          | Found:
          |""".trimMargin() + _existingTaskDeliveryCache)
    }
    val _columnsTaskEvaluationAnchor = mutableMapOf<String, TableInfo.Column>()
    _columnsTaskEvaluationAnchor.put("source_id", TableInfo.Column("source_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskEvaluationAnchor.put("definition_id", TableInfo.Column("definition_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskEvaluationAnchor.put("business_date_key", TableInfo.Column("business_date_key", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
    // progress_epoch is key position 4, matching the last column of the PRIMARY KEY clause in
    // createAllTables.
    _columnsTaskEvaluationAnchor.put("progress_epoch", TableInfo.Column("progress_epoch", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskEvaluationAnchor.put("baseline_value", TableInfo.Column("baseline_value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsTaskEvaluationAnchor.put("created_at_epoch_millis", TableInfo.Column("created_at_epoch_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysTaskEvaluationAnchor = mutableSetOf<TableInfo.ForeignKey>()
    val _indicesTaskEvaluationAnchor = mutableSetOf<TableInfo.Index>()
    val _infoTaskEvaluationAnchor = TableInfo("task_evaluation_anchor", _columnsTaskEvaluationAnchor, _foreignKeysTaskEvaluationAnchor, _indicesTaskEvaluationAnchor)
    val _existingTaskEvaluationAnchor = TableInfo.read(connection, "task_evaluation_anchor")
    if (!_infoTaskEvaluationAnchor.equals(_existingTaskEvaluationAnchor)) {
      return ValidationResult(false, """
          |task_evaluation_anchor(com.valmetia.newime.core.data.task.TaskEvaluationAnchorEntity).
          | Expected:
          |""".trimMargin() + _infoTaskEvaluationAnchor + """
          |
          | Found:
          |""".trimMargin() + _existingTaskEvaluationAnchor)
    }
    val _columnsLocalCoinGrant = mutableMapOf<String, TableInfo.Column>()
    _columnsLocalCoinGrant.put("source_id", TableInfo.Column("source_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsLocalCoinGrant.put("grant_key", TableInfo.Column("grant_key", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsLocalCoinGrant.put("grant_type", TableInfo.Column("grant_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsLocalCoinGrant.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsLocalCoinGrant.put("earned_business_date", TableInfo.Column("earned_business_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsLocalCoinGrant.put("amount", TableInfo.Column("amount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsLocalCoinGrant.put("created_at_epoch_millis", TableInfo.Column("created_at_epoch_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    // A false not-null flag means this column must stay nullable in the live table.
    _columnsLocalCoinGrant.put("claimed_at_epoch_millis", TableInfo.Column("claimed_at_epoch_millis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysLocalCoinGrant = mutableSetOf<TableInfo.ForeignKey>()
    val _indicesLocalCoinGrant = mutableSetOf<TableInfo.Index>()
    // Both local_coin_grant indices are required. A file holding only one of them fails the set
    // comparison.
    _indicesLocalCoinGrant.add(TableInfo.Index("index_local_coin_grant_source_id_claimed_at_epoch_millis", false, listOf("source_id", "claimed_at_epoch_millis"), listOf("ASC", "ASC")))
    _indicesLocalCoinGrant.add(TableInfo.Index("index_local_coin_grant_source_id_created_at_epoch_millis", false, listOf("source_id", "created_at_epoch_millis"), listOf("ASC", "ASC")))
    val _infoLocalCoinGrant = TableInfo("local_coin_grant", _columnsLocalCoinGrant, _foreignKeysLocalCoinGrant, _indicesLocalCoinGrant)
    val _existingLocalCoinGrant = TableInfo.read(connection, "local_coin_grant")
    if (!_infoLocalCoinGrant.equals(_existingLocalCoinGrant)) {
      return ValidationResult(false, """
          |local_coin_grant(com.valmetia.newime.core.data.coin.LocalCoinGrantEntity).
          | Expected:
          |""".trimMargin() + _infoLocalCoinGrant + """
          |
          | Found:
          |""".trimMargin() + _existingLocalCoinGrant)
    }
    val _columnsRewardEventOutbox = mutableMapOf<String, TableInfo.Column>()
    // There is a single key column, so event_id is position 1 and every other column has position
    // 0.
    _columnsRewardEventOutbox.put("event_id", TableInfo.Column("event_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsRewardEventOutbox.put("owner_key", TableInfo.Column("owner_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsRewardEventOutbox.put("event_type", TableInfo.Column("event_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsRewardEventOutbox.put("increment", TableInfo.Column("increment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsRewardEventOutbox.put("occurred_at", TableInfo.Column("occurred_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsRewardEventOutbox.put("retry_state", TableInfo.Column("retry_state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsRewardEventOutbox.put("attempt_count", TableInfo.Column("attempt_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsRewardEventOutbox.put("last_error_code", TableInfo.Column("last_error_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsRewardEventOutbox.put("created_at_epoch_millis", TableInfo.Column("created_at_epoch_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysRewardEventOutbox = mutableSetOf<TableInfo.ForeignKey>()
    val _indicesRewardEventOutbox = mutableSetOf<TableInfo.Index>()
    // The index columns run owner_key, retry_state, created_at_epoch_millis. Reordering them in
    // the migration or create statement would fail this check.
    _indicesRewardEventOutbox.add(TableInfo.Index("index_reward_event_outbox_owner_key_retry_state_created_at_epoch_millis", false, listOf("owner_key", "retry_state", "created_at_epoch_millis"), listOf("ASC", "ASC", "ASC")))
    val _infoRewardEventOutbox = TableInfo("reward_event_outbox", _columnsRewardEventOutbox, _foreignKeysRewardEventOutbox, _indicesRewardEventOutbox)
    val _existingRewardEventOutbox = TableInfo.read(connection, "reward_event_outbox")
    if (!_infoRewardEventOutbox.equals(_existingRewardEventOutbox)) {
      return ValidationResult(false, """
          |reward_event_outbox(com.valmetia.newime.core.data.statistics.RewardEventOutboxEntity).
          | Expected:
          |""".trimMargin() + _infoRewardEventOutbox + """
          |
          | Found:
          |""".trimMargin() + _existingRewardEventOutbox)
    }
    // Every table matched, so Room accepts the file and no message is returned.
    return ValidationResult(true, null)
  }
}
