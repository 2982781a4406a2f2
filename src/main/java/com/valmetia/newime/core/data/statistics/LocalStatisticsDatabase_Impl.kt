/*
 * Concrete database class that Room instantiates, supplying the open delegate, the invalidation
 * tracker over the five tables, the table-clearing routine and the repository. Room calls
 * createOpenDelegate and createInvalidationTracker while building the database. The delegate later
 * calls back into initInvalidationTracker on each open.
 */
package com.valmetia.newime.core.data.statistics

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegateMarker
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import app.statistics.StatisticsBucketRepository
import kotlin.reflect.KClass

public class LocalStatisticsDatabase_Impl : LocalStatisticsDatabase() {
  /**
   * lazy builds a single repository on the first getDao call and returns that same instance
   * afterwards.
   */
  private val daoHolder: Lazy<StatisticsBucketRepository> = lazy {
    StatisticsBucketRepository(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegateMarker {
    val delegate = LocalStatisticsOpenDelegate(this)
    return delegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val shadowTablesMap = mutableMapOf<String, String>()
    val viewTables = mutableMapOf<String, Set<String>>()
    // Only tables named here notify observers, so a new table needs adding here as well as in the
    // delegate.
    return InvalidationTracker(
      this,
      shadowTablesMap,
      viewTables,
      "statistics_bucket",
      "task_delivery_cache",
      "task_evaluation_anchor",
      "local_coin_grant",
      "reward_event_outbox",
    )
  }

  public override fun clearAllTables() {
    // false means no foreign keys need handling. Rows in the five tables are deleted, while the
    // tables themselves and room_master_table stay.
    super.performClear(false, "statistics_bucket", "task_delivery_cache", "task_evaluation_anchor", "local_coin_grant", "reward_event_outbox")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
    // The empty list declares that the repository needs no type converters.
    _typeConvertersMap.put(StatisticsBucketRepository::class, emptyList())
    return _typeConvertersMap
  }

  /** The tracker hook that Room keeps protected, for the open delegate, which is no inner class here. */
  internal fun initInvalidationTracker(connection: SQLiteConnection) {
    internalInitInvalidationTracker(connection)
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // With no auto-migrations, upgrades depend only on the migration objects in
    // LocalStatisticsDatabase.
    val _autoMigrationSpecsSet = mutableSetOf<KClass<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations = mutableListOf<Migration>()
    return _autoMigrations
  }

  internal override fun getDao(): StatisticsBucketRepository = daoHolder.value

  internal companion object {
    public val DEFAULT_INDEX: Int = 0
  }
}
