/*
 * Room database implementation behind the app's category, pack and region storage. Each DAO
 * accessor builds one DAO instance bound to this database on first use and caches it in a volatile
 * field. createOpenHelper wires a RoomOpenHelper delegate that creates, drops, validates and opens
 * four tables: categories, packs, regions and the category_packs link table. It then hands the
 * resulting configuration to the configured SQLite helper factory. createInvalidationTracker
 * registers the same four tables for change notification, and clearAllTables empties them in one
 * transaction before compacting the file.
 */
package com.dravevex.stickers.api.database.room;

import android.content.Context;

import app.database.dao.CategoryDao;
import app.database.dao.CategoryPacksDaoImpl;
import app.database.dao.PackDao;
import app.database.dao.PackDaoImpl;
import app.database.dao.RegionDao;
import app.database.dao.RegionDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class ApiDatabase_Impl extends ApiDatabase {
  /**
   * Cached DAO instances. They are volatile so that a value written inside the synchronized block
   * is visible to the unsynchronized null check in the accessors on other threads.
   */
  public volatile CategoryDao _categoryApiDAO;

  public volatile PackDao _packApiDAO;

  public volatile RegionDao _regionApiDAO;

  @Override
  public CategoryDao categoryDAO() {
    // Double-checked locking: the fast path returns the cached DAO without locking. Otherwise the
    // lock on this database ensures only one CategoryPacksDaoImpl is constructed, even when
    // several threads race here.
    if (_categoryApiDAO != null) {
      return _categoryApiDAO;
    } else {
      synchronized (this) {
        // Checked again under the lock because another thread may have set the field between the
        // first check and acquiring the monitor.
        if (_categoryApiDAO == null) {
          _categoryApiDAO = new CategoryPacksDaoImpl(this);
        }
        return _categoryApiDAO;
      }
    }
  }

  @Override
  public PackDao packDAO() {
    // Same double-checked pattern as categoryDAO and the same monitor, so creation of different
    // DAO types is also serialized.
    if (_packApiDAO != null) {
      return _packApiDAO;
    } else {
      synchronized (this) {
        if (_packApiDAO == null) {
          _packApiDAO = new PackDaoImpl(this);
        }
        return _packApiDAO;
      }
    }
  }

  @Override
  public RegionDao regionDAO() {
    // Same pattern again; the first caller that finds the field null builds the single
    // RegionDaoImpl.
    if (_regionApiDAO != null) {
      return _regionApiDAO;
    } else {
      synchronized (this) {
        if (_regionApiDAO == null) {
          _regionApiDAO = new RegionDaoImpl(this);
        }
        return _regionApiDAO;
      }
    }
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper checks an existing file against the schema version 5 given to the delegate
    // and the two hash strings passed after it. This check decides whether the file is opened
    // directly, migrated, or rejected.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs when the file is first created, or after dropAllTables during a destructive
        // rebuild. IF NOT EXISTS keeps each statement harmless when a table already exists. Column
        // types and NOT NULL flags here must stay in step with onValidateSchema, or the next
        // validation fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`categoryId` TEXT NOT NULL, `name` TEXT NOT NULL, `color` TEXT NOT NULL, `coverFileUrl` TEXT NOT NULL, `priority` INTEGER NOT NULL, `active` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`categoryId`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_categories_categoryId` ON `categories` (`categoryId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `packs` (`packId` TEXT NOT NULL, `name` TEXT, `originalsFileURL` TEXT, `coverFileURL` TEXT NOT NULL, `color` TEXT NOT NULL, `userStatus` TEXT NOT NULL, `authId` TEXT, `userName` TEXT, `region` TEXT, `lang` TEXT, `description` TEXT, `humanAnalysis` TEXT, `categories` TEXT NOT NULL, `stickers` INTEGER NOT NULL, `downloads` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `releasedAt` INTEGER NOT NULL, `active` INTEGER NOT NULL, `revalidate` INTEGER NOT NULL, `trashed` INTEGER NOT NULL, `dailyPack` INTEGER NOT NULL, PRIMARY KEY(`packId`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_packs_packId` ON `packs` (`packId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `regions` (`code` TEXT NOT NULL, `value` REAL NOT NULL, `conversionValue` REAL NOT NULL, PRIMARY KEY(`code`))");
        // The composite primary key (categoryId, packId) rejects a duplicate pair. The two
        // separate indexes let lookups start from either the category side or the pack side.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category_packs` (`categoryId` TEXT NOT NULL, `packId` TEXT NOT NULL, PRIMARY KEY(`categoryId`, `packId`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_category_packs_categoryId` ON `category_packs` (`categoryId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_category_packs_packId` ON `category_packs` (`packId`)");
        // room_master_table holds the identity hash. Because the row id is fixed at 42, INSERT OR
        // REPLACE always overwrites that one row instead of adding another.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bcba8b3caf2a0c94de64e9b8fef36beb')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four data tables are dropped; room_master_table stays and is rewritten by
        // createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `categories`");
        _db.execSQL("DROP TABLE IF EXISTS `packs`");
        _db.execSQL("DROP TABLE IF EXISTS `regions`");
        _db.execSQL("DROP TABLE IF EXISTS `category_packs`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // The callbacks do no work on this event; null entries are still rejected.
            if (mCallbacks.get(_i) == null) {
              throw new NullPointerException();
            }
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // The callbacks do no work on this event; null entries are still rejected.
            if (mCallbacks.get(_i) == null) {
              throw new NullPointerException();
            }
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before the invalidation tracker is set up, since the tracker
        // and later queries work through it. User callbacks run last, so they see a fully
        // initialized database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's FTS sync triggers are removed before migration statements run so those statements
        // are not affected by them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is restored here, which matches the empty shadow-table map given to the
      // invalidation tracker.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Tables are checked in order and the method returns at the first mismatch, so a broken
      // categories table hides any problem in later tables. Each expected TableInfo is compared
      // with what TableInfo.read finds in the file. Equality covers columns, their types, NOT NULL
      // flags and primary key positions, foreign keys and indexes.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(8);
        // Column arguments are the name, affinity, NOT NULL flag, position in the primary key (0
        // means not part of it), default value, and how the column was defined. For example,
        // categoryId is NOT NULL and first in the key.
        _columnsCategories.put("categoryId", new TableInfo.Column("categoryId", "TEXT", true, 1, null, 1));
        _columnsCategories.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsCategories.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, 1));
        _columnsCategories.put("coverFileUrl", new TableInfo.Column("coverFileUrl", "TEXT", true, 0, null, 1));
        _columnsCategories.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
        _columnsCategories.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, 1));
        _columnsCategories.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
        _columnsCategories.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(1);
        _indicesCategories.add(new TableInfo.Index("index_categories_categoryId", true, Arrays.asList("categoryId")));
        final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final TableInfo _existingCategories = TableInfo.read(_db, "categories");
        // On a mismatch the result carries both descriptions, so the failure message shows which
        // column or index differs.
        if (! _infoCategories.equals(_existingCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "categories(com.dravevex.stickers.api.database.entity.CategoryApi).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        final HashMap<String, TableInfo.Column> _columnsPacks = new HashMap<String, TableInfo.Column>(22);
        _columnsPacks.put("packId", new TableInfo.Column("packId", "TEXT", true, 1, null, 1));
        // Unlike categories, several pack columns accept NULL: name, originalsFileURL, authId,
        // userName, region, lang, description and humanAnalysis. Their false notNull flag must
        // match the file, so making one of them NOT NULL needs a schema change on both sides.
        _columnsPacks.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsPacks.put("originalsFileURL", new TableInfo.Column("originalsFileURL", "TEXT", false, 0, null, 1));
        _columnsPacks.put("coverFileURL", new TableInfo.Column("coverFileURL", "TEXT", true, 0, null, 1));
        _columnsPacks.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, 1));
        _columnsPacks.put("userStatus", new TableInfo.Column("userStatus", "TEXT", true, 0, null, 1));
        _columnsPacks.put("authId", new TableInfo.Column("authId", "TEXT", false, 0, null, 1));
        _columnsPacks.put("userName", new TableInfo.Column("userName", "TEXT", false, 0, null, 1));
        _columnsPacks.put("region", new TableInfo.Column("region", "TEXT", false, 0, null, 1));
        _columnsPacks.put("lang", new TableInfo.Column("lang", "TEXT", false, 0, null, 1));
        _columnsPacks.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsPacks.put("humanAnalysis", new TableInfo.Column("humanAnalysis", "TEXT", false, 0, null, 1));
        _columnsPacks.put("categories", new TableInfo.Column("categories", "TEXT", true, 0, null, 1));
        _columnsPacks.put("stickers", new TableInfo.Column("stickers", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("downloads", new TableInfo.Column("downloads", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("releasedAt", new TableInfo.Column("releasedAt", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("revalidate", new TableInfo.Column("revalidate", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("trashed", new TableInfo.Column("trashed", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("dailyPack", new TableInfo.Column("dailyPack", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPacks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPacks = new HashSet<TableInfo.Index>(1);
        _indicesPacks.add(new TableInfo.Index("index_packs_packId", true, Arrays.asList("packId")));
        final TableInfo _infoPacks = new TableInfo("packs", _columnsPacks, _foreignKeysPacks, _indicesPacks);
        final TableInfo _existingPacks = TableInfo.read(_db, "packs");
        if (! _infoPacks.equals(_existingPacks)) {
          return new RoomOpenHelper.ValidationResult(false, "packs(com.dravevex.stickers.api.database.entity.PackApi).\n"
                  + " Expected:\n" + _infoPacks + "\n"
                  + " Found:\n" + _existingPacks);
        }
        final HashMap<String, TableInfo.Column> _columnsRegions = new HashMap<String, TableInfo.Column>(3);
        _columnsRegions.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, 1));
        _columnsRegions.put("value", new TableInfo.Column("value", "REAL", true, 0, null, 1));
        _columnsRegions.put("conversionValue", new TableInfo.Column("conversionValue", "REAL", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegions = new HashSet<TableInfo.ForeignKey>(0);
        // regions has no index beyond its primary key, so the expected index set is empty.
        final HashSet<TableInfo.Index> _indicesRegions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRegions = new TableInfo("regions", _columnsRegions, _foreignKeysRegions, _indicesRegions);
        final TableInfo _existingRegions = TableInfo.read(_db, "regions");
        if (! _infoRegions.equals(_existingRegions)) {
          return new RoomOpenHelper.ValidationResult(false, "regions(com.dravevex.stickers.api.database.entity.RegionApi).\n"
                  + " Expected:\n" + _infoRegions + "\n"
                  + " Found:\n" + _existingRegions);
        }
        final HashMap<String, TableInfo.Column> _columnsCategoryPacks = new HashMap<String, TableInfo.Column>(2);
        _columnsCategoryPacks.put("categoryId", new TableInfo.Column("categoryId", "TEXT", true, 1, null, 1));
        // Key positions 1 and 2 describe the composite key (categoryId, packId). Swapping them
        // would fail validation even though the same columns are keyed.
        _columnsCategoryPacks.put("packId", new TableInfo.Column("packId", "TEXT", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategoryPacks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategoryPacks = new HashSet<TableInfo.Index>(2);
        // Both indexes are non-unique because one categoryId appears with many packIds, and one
        // packId can appear with many categoryIds.
        _indicesCategoryPacks.add(new TableInfo.Index("index_category_packs_categoryId", false, Arrays.asList("categoryId")));
        _indicesCategoryPacks.add(new TableInfo.Index("index_category_packs_packId", false, Arrays.asList("packId")));
        final TableInfo _infoCategoryPacks = new TableInfo("category_packs", _columnsCategoryPacks, _foreignKeysCategoryPacks, _indicesCategoryPacks);
        final TableInfo _existingCategoryPacks = TableInfo.read(_db, "category_packs");
        if (! _infoCategoryPacks.equals(_existingCategoryPacks)) {
          return new RoomOpenHelper.ValidationResult(false, "category_packs(com.dravevex.stickers.api.database.relations.CategoryPacksApiCrossRef).\n"
                  + " Expected:\n" + _infoCategoryPacks + "\n"
                  + " Found:\n" + _existingCategoryPacks);
        }
        // Reached only when all four tables match their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "bcba8b3caf2a0c94de64e9b8fef36beb", "9b083908a4b14b7270f804c26c9a8585");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // A missing context is rejected before the SQLite configuration is built, because the builder
    // below needs one.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
    // The factory taken from the configuration chooses the concrete helper. The delegate methods
    // above run through the callback once that helper actually opens the database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: there are no FTS shadow tables and no views to map onto underlying
    // tables. Observers can therefore be notified only about the four listed tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "categories","packs","regions","category_packs");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the database was built to allow main-thread
    // queries, since deleting every row and vacuuming can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes commit together. If one throws, setTransactionSuccessful is skipped and
      // endTransaction rolls them all back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `categories`");
      _db.execSQL("DELETE FROM `packs`");
      _db.execSQL("DELETE FROM `regions`");
      _db.execSQL("DELETE FROM `category_packs`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even after a failure: a full WAL checkpoint moves committed pages into the main file
      // so the following VACUUM can shrink it.
      _db.query(new SimpleSQLiteQuery("PRAGMA wal_checkpoint(FULL)")).close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds an
      // outer one. In that case the rows are deleted but the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }
}
