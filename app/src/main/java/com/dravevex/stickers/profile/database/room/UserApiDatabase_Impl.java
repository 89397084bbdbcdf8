/*
 * Room database implementation behind UserApiDatabase. It hands out one shared DAO per table and
 * builds the SQLite helper that creates, drops, opens and validates the packs and stickers tables
 * at schema version 1. The SQL in createAllTables, the column maps in onValidateSchema, the hash
 * in room_master_table and the table names given to the invalidation tracker all describe the same
 * schema and must change together. InsertPackWorker and InsertStickerWorker reach the tables
 * through userPackDAO and userStickerDAO.
 */
package com.dravevex.stickers.profile.database.room;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.pack.dao.PackApiDao;
import app.pack.dao.PackApiDaoImpl;
import app.pack.dao.StickerApiDao;
import app.pack.dao.StickerApiDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The user's own packs and stickers ("user_api_database"): a `packs` table of PackApi rows and a
 * `stickers` table of StickerApi rows linked to their pack through packUid.
 */
public final class UserApiDatabase_Impl extends UserApiDatabase {
  /**
   * Volatile so that a DAO built under the lock is visible to threads that read it without
   * locking; the same holds for _stickerApiDao.
   */
  public volatile PackApiDao _packApiDao;

  public volatile StickerApiDao _stickerApiDao;

  /**
   * Double-checked locking: once the DAO exists the lock is skipped, and the check inside the lock
   * keeps two callers from each building one.
   */
  @Override
  public PackApiDao userPackDAO() {
    if (_packApiDao != null) {
      return _packApiDao;
    } else {
      synchronized (this) {
        if (_packApiDao == null) {
          _packApiDao = new PackApiDaoImpl(this);
        }
        return _packApiDao;
      }
    }
  }

  /**
   * Uses the same instance lock as userPackDAO, so building one DAO briefly blocks the other.
   */
  @Override
  public StickerApiDao userStickerDAO() {
    if (_stickerApiDao != null) {
      return _stickerApiDao;
    } else {
      synchronized (this) {
        if (_stickerApiDao == null) {
          _stickerApiDao = new StickerApiDaoImpl(this);
        }
        return _stickerApiDao;
      }
    }
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // coverFileURL, color, userStatus and categories are NOT NULL, so inserting a row with
        // null in any of them fails with a constraint error. name, authId and the other plain TEXT
        // columns accept null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `packs` (`packId` TEXT NOT NULL, `name` TEXT, `originalsFileURL` TEXT, `coverFileURL` TEXT NOT NULL, `color` TEXT NOT NULL, `userStatus` TEXT NOT NULL, `authId` TEXT, `userName` TEXT, `region` TEXT, `lang` TEXT, `description` TEXT, `humanAnalysis` TEXT, `categories` TEXT NOT NULL, `stickers` INTEGER NOT NULL, `downloads` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `releasedAt` INTEGER NOT NULL, `active` INTEGER NOT NULL, `revalidate` INTEGER NOT NULL, `trashed` INTEGER NOT NULL, `dailyPack` INTEGER NOT NULL, PRIMARY KEY(`packId`))");
        // A unique index on packId, in addition to its primary key. Validation expects this index,
        // so removing it here alone fails the schema check.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_packs_packId` ON `packs` (`packId`)");
        // packUid has no foreign key, so SQLite neither checks that the pack exists nor deletes a
        // pack's stickers along with it; only the code that writes the rows keeps the link.
        // aiScore is REAL and packOrder is INTEGER, both NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stickers` (`uid` TEXT NOT NULL, `packUid` TEXT NOT NULL, `fileURL` TEXT NOT NULL, `animatedFileURL` TEXT, `categories` TEXT, `aiScore` REAL NOT NULL, `packOrder` INTEGER NOT NULL, `active` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored identity hash equals the hash passed to RoomOpenHelper below, and
        // RoomOpenHelper compares the two when the database opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fa01ce4540cb5dbbfff16704841c5ebf')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops both tables during a destructive migration, then tells each registered callback.
        _db.execSQL("DROP TABLE IF EXISTS `packs`");
        _db.execSQL("DROP TABLE IF EXISTS `stickers`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database handle and the invalidation tracker are set before the callbacks run, so
        // callbacks can query and observe right away.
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
        // Clears FTS sync triggers before migrating; neither table here is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The column arguments are name, SQL type, not-null, primary-key position, default value
        // and origin. These maps must match createAllTables exactly, because TableInfo compares
        // columns, foreign keys and indices.
        final HashMap<String, TableInfo.Column> _columnsPacks = new HashMap<String, TableInfo.Column>(22);
        _columnsPacks.put("packId", new TableInfo.Column("packId", "TEXT", true, 1, null, 1));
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
        // The only index is the unique one on packId, matching the CREATE UNIQUE INDEX above.
        _indicesPacks.add(new TableInfo.Index("index_packs_packId", true, Arrays.asList("packId")));
        final TableInfo _infoPacks = new TableInfo("packs", _columnsPacks, _foreignKeysPacks, _indicesPacks);
        final TableInfo _existingPacks = TableInfo.read(_db, "packs");
        // packs is checked first, and the method returns on the first mismatch, so a broken
        // stickers table is only reported once packs matches.
        if (! _infoPacks.equals(_existingPacks)) {
          return new RoomOpenHelper.ValidationResult(false, "packs(com.dravevex.stickers.api.database.entity.PackApi).\n"
                  + " Expected:\n" + _infoPacks + "\n"
                  + " Found:\n" + _existingPacks);
        }
        final HashMap<String, TableInfo.Column> _columnsStickers = new HashMap<String, TableInfo.Column>(9);
        // uid is the only primary-key column, at position 1. packUid is a required TEXT column
        // with no index, so lookups by pack have no index to use.
        _columnsStickers.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, 1));
        _columnsStickers.put("packUid", new TableInfo.Column("packUid", "TEXT", true, 0, null, 1));
        _columnsStickers.put("fileURL", new TableInfo.Column("fileURL", "TEXT", true, 0, null, 1));
        _columnsStickers.put("animatedFileURL", new TableInfo.Column("animatedFileURL", "TEXT", false, 0, null, 1));
        _columnsStickers.put("categories", new TableInfo.Column("categories", "TEXT", false, 0, null, 1));
        _columnsStickers.put("aiScore", new TableInfo.Column("aiScore", "REAL", true, 0, null, 1));
        _columnsStickers.put("packOrder", new TableInfo.Column("packOrder", "INTEGER", true, 0, null, 1));
        _columnsStickers.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, 1));
        _columnsStickers.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStickers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStickers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStickers = new TableInfo("stickers", _columnsStickers, _foreignKeysStickers, _indicesStickers);
        final TableInfo _existingStickers = TableInfo.read(_db, "stickers");
        if (! _infoStickers.equals(_existingStickers)) {
          return new RoomOpenHelper.ValidationResult(false, "stickers(com.dravevex.stickers.api.database.entity.StickerApi).\n"
                  + " Expected:\n" + _infoStickers + "\n"
                  + " Found:\n" + _existingStickers);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "fa01ce4540cb5dbbfff16704841c5ebf", "fa01ce4540cb5dbbfff16704841c5ebf");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // Fails before the helper factory is called when the configuration has no context.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both table names are registered, so writes to either table notify the observers of that
    // table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "packs","stickers");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the deletes, the checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `packs`");
      _db.execSQL("DELETE FROM `stickers`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even if the deletes failed. The WAL is checkpointed, and VACUUM runs only when no
      // outer transaction is open, because SQLite does not allow VACUUM inside a transaction.
      _db.query(new SimpleSQLiteQuery("PRAGMA wal_checkpoint(FULL)")).close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }
}
