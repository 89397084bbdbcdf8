/*
 * Provides the Room-backed SQLite storage for the `packs` and `stickers` tables and the pack
 * data-access object. `createOpenHelper` builds a `RoomOpenHelper` whose delegate creates, drops
 * and validates both tables, then lets the configuration's factory build the real helper.
 * `createInvalidationTracker` watches the same two tables, so observers are told when they change.
 * `clearAllTables` empties both tables inside one transaction. `userPackDAO` lazily builds a
 * single `PackDaoImpl` per database instance and stores it in a volatile field that every caller
 * shares.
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

import app.pack.dao.PackDao;
import app.pack.dao.PackDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDatabase_Impl extends UserDatabase {
  // Volatile so the unlocked read in `userPackDAO` sees an instance that was fully built inside
  // the synchronized block.
  public volatile PackDao _oldUserPackDAO;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1 goes to the delegate. The trailing identity hash is the same string
    // `createAllTables` stores, so a freshly created file passes Room's identity check on later
    // opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
    	@Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL and `packId` is the primary key. Any change here must be
        // mirrored in `onValidateSchema`, or opening an existing database will fail validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `packs` (`packId` TEXT NOT NULL, `categoryDescription` TEXT NOT NULL, `categoryID` TEXT NOT NULL, `categoryIconFile` TEXT NOT NULL, `whatsAppIconFile` TEXT NOT NULL, `categoryName` TEXT NOT NULL, `color` TEXT NOT NULL, `userID` TEXT NOT NULL, `userName` TEXT NOT NULL, `userProfileImage` TEXT NOT NULL, `originalsFile` TEXT NOT NULL, `publishedCategoryID` TEXT NOT NULL, `originalCategoryID` TEXT NOT NULL, `accessoryIcon` TEXT NOT NULL, `groups` TEXT NOT NULL, `numberOfStickers` INTEGER NOT NULL, `nrodownloads` INTEGER NOT NULL, `status` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `releasedAt` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `accessoryOrder` INTEGER NOT NULL, `isFree` INTEGER NOT NULL, `isOriginal` INTEGER NOT NULL, `isCustom` INTEGER NOT NULL, `isPhoto` INTEGER NOT NULL, `isAnimated` INTEGER NOT NULL, `isDailyPack` INTEGER NOT NULL, `isAccessory` INTEGER NOT NULL, PRIMARY KEY(`packId`))");
                // A non-unique composite index; validation expects exactly this name and column
                // order.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_packs_packId_categoryID` ON `packs` (`packId`, `categoryID`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stickers` (`stickerId` TEXT NOT NULL, `categoryID` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `status` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `order` INTEGER NOT NULL, `stickerDescription` TEXT NOT NULL, `stickerIconFile` TEXT NOT NULL, `animatedStickerIconFile` TEXT NOT NULL, `whatsAppIconFile` TEXT NOT NULL, `originalStickerID` TEXT NOT NULL, `originalCategoryID` TEXT NOT NULL, PRIMARY KEY(`stickerId`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_stickers_stickerId_categoryID` ON `stickers` (`stickerId`, `categoryID`)");
        // The master table keeps one row whose hash must equal the identity hash given to
        // `RoomOpenHelper`, so editing one without the other breaks opening.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '230309470c4717b473342d89685794d6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; `room_master_table` stays and is rewritten by
        // the next `createAllTables`.
        _db.execSQL("DROP TABLE IF EXISTS `packs`");
        _db.execSQL("DROP TABLE IF EXISTS `stickers`");
        // `mCallbacks` is null when no callbacks were registered, so the loop is guarded rather
        // than assumed non-empty.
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
        // The database handle is stored and the invalidation tracker initialised before user
        // callbacks run, so callbacks can already query and observe changes.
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
        // Removes any Room FTS sync triggers before a migration; neither table declared here uses
        // FTS.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // Capacity 30 matches the 30 columns. Each `Column` takes name, type affinity, notNull,
        // primary-key position (1 for `packId`, 0 for the rest), default value (none) and a
        // created-from flag.
        final HashMap<String, TableInfo.Column> _columnsPacks = new HashMap<String, TableInfo.Column>(30);
        _columnsPacks.put("packId", new TableInfo.Column("packId", "TEXT", true, 1, null, 1));
        _columnsPacks.put("categoryDescription", new TableInfo.Column("categoryDescription", "TEXT", true, 0, null, 1));
        _columnsPacks.put("categoryID", new TableInfo.Column("categoryID", "TEXT", true, 0, null, 1));
        _columnsPacks.put("categoryIconFile", new TableInfo.Column("categoryIconFile", "TEXT", true, 0, null, 1));
        _columnsPacks.put("whatsAppIconFile", new TableInfo.Column("whatsAppIconFile", "TEXT", true, 0, null, 1));
        _columnsPacks.put("categoryName", new TableInfo.Column("categoryName", "TEXT", true, 0, null, 1));
        _columnsPacks.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, 1));
        _columnsPacks.put("userID", new TableInfo.Column("userID", "TEXT", true, 0, null, 1));
        _columnsPacks.put("userName", new TableInfo.Column("userName", "TEXT", true, 0, null, 1));
        _columnsPacks.put("userProfileImage", new TableInfo.Column("userProfileImage", "TEXT", true, 0, null, 1));
        _columnsPacks.put("originalsFile", new TableInfo.Column("originalsFile", "TEXT", true, 0, null, 1));
        _columnsPacks.put("publishedCategoryID", new TableInfo.Column("publishedCategoryID", "TEXT", true, 0, null, 1));
        _columnsPacks.put("originalCategoryID", new TableInfo.Column("originalCategoryID", "TEXT", true, 0, null, 1));
        _columnsPacks.put("accessoryIcon", new TableInfo.Column("accessoryIcon", "TEXT", true, 0, null, 1));
        _columnsPacks.put("groups", new TableInfo.Column("groups", "TEXT", true, 0, null, 1));
        _columnsPacks.put("numberOfStickers", new TableInfo.Column("numberOfStickers", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("nrodownloads", new TableInfo.Column("nrodownloads", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("releasedAt", new TableInfo.Column("releasedAt", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("accessoryOrder", new TableInfo.Column("accessoryOrder", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("isFree", new TableInfo.Column("isFree", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("isOriginal", new TableInfo.Column("isOriginal", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("isCustom", new TableInfo.Column("isCustom", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("isPhoto", new TableInfo.Column("isPhoto", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("isAnimated", new TableInfo.Column("isAnimated", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("isDailyPack", new TableInfo.Column("isDailyPack", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("isAccessory", new TableInfo.Column("isAccessory", "INTEGER", true, 0, null, 1));
        // No foreign keys are declared, so an empty set is expected. An existing table with any
        // foreign key would make the comparison below fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPacks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPacks = new HashSet<TableInfo.Index>(1);
        _indicesPacks.add(new TableInfo.Index("index_packs_packId_categoryID", false, Arrays.asList("packId", "categoryID")));
        final TableInfo _infoPacks = new TableInfo("packs", _columnsPacks, _foreignKeysPacks, _indicesPacks);
        // Reads the live table's columns, foreign keys and indices from the open database so they
        // can be compared with the expected description.
        final TableInfo _existingPacks = TableInfo.read(_db, "packs");
        // Any difference in columns, keys or indices returns a failed result, which the open
        // helper treats as a failed open rather than using a mismatched table.
        if (!_infoPacks.equals(_existingPacks)) {
          // The message names the entity class and prints both descriptions, so a mismatch shows
          // exactly which column or index differs.
          return new RoomOpenHelper.ValidationResult(false, "packs(com.dravevex.stickers.profile.database.entity.PackEntity).\n"
                  + " Expected:\n" + _infoPacks + "\n"
                  + " Found:\n" + _existingPacks);
        }
        // Capacity 12 matches the twelve sticker columns; `stickerId` is the only primary-key
        // column.
        final HashMap<String, TableInfo.Column> _columnsStickers = new HashMap<String, TableInfo.Column>(12);
        _columnsStickers.put("stickerId", new TableInfo.Column("stickerId", "TEXT", true, 1, null, 1));
        _columnsStickers.put("categoryID", new TableInfo.Column("categoryID", "TEXT", true, 0, null, 1));
        _columnsStickers.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
        _columnsStickers.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        _columnsStickers.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
        _columnsStickers.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        _columnsStickers.put("stickerDescription", new TableInfo.Column("stickerDescription", "TEXT", true, 0, null, 1));
        _columnsStickers.put("stickerIconFile", new TableInfo.Column("stickerIconFile", "TEXT", true, 0, null, 1));
        _columnsStickers.put("animatedStickerIconFile", new TableInfo.Column("animatedStickerIconFile", "TEXT", true, 0, null, 1));
        _columnsStickers.put("whatsAppIconFile", new TableInfo.Column("whatsAppIconFile", "TEXT", true, 0, null, 1));
        _columnsStickers.put("originalStickerID", new TableInfo.Column("originalStickerID", "TEXT", true, 0, null, 1));
        _columnsStickers.put("originalCategoryID", new TableInfo.Column("originalCategoryID", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStickers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStickers = new HashSet<TableInfo.Index>(1);
        _indicesStickers.add(new TableInfo.Index("index_stickers_stickerId_categoryID", false, Arrays.asList("stickerId", "categoryID")));
        final TableInfo _infoStickers = new TableInfo("stickers", _columnsStickers, _foreignKeysStickers, _indicesStickers);
        final TableInfo _existingStickers = TableInfo.read(_db, "stickers");
        // Checked only after `packs` has passed, so the first failing table is the one reported.
        if (!_infoStickers.equals(_existingStickers)) {
          return new RoomOpenHelper.ValidationResult(false, "stickers(com.dravevex.stickers.profile.database.entity.StickerEntity).\n"
                  + " Expected:\n" + _infoStickers + "\n"
                  + " Found:\n" + _existingStickers);
        }
        // Both tables match, so the database is accepted as is.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Nothing to restore after migration, since this schema creates no FTS triggers.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "230309470c4717b473342d89685794d6", "cdc636453c530e42506bc4912b7b32a0");
    // A null `name` is passed through unchanged; in SQLite open helpers a null name means an
    // in-memory database.
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // Only the context is required; without it the helper configuration cannot be built.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
    // Only the helper object is created here. The file is opened, and the delegate callbacks run,
    // on the first readable or writable database request.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // With no FTS shadow tables and no views, both maps stay empty and the tracker watches only
    // the two named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "packs", "stickers");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since deleting and vacuuming can block for a long
    // time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or, on failure,
      // neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `packs`");
      _db.execSQL("DELETE FROM `stickers`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even after an exception. Without `setTransactionSuccessful` the transaction rolls
      // back, yet the checkpoint and vacuum below still run.
      super.endTransaction();
      // A full write-ahead-log checkpoint copies logged changes into the main file before
      // vacuuming; the cursor is closed at once because only the side effect is needed.
      _db.query(new SimpleSQLiteQuery("PRAGMA wal_checkpoint(FULL)")).close();
      // SQLite cannot VACUUM inside a transaction, so it runs only when none is open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PackDao userPackDAO() {
    // Fast path without locking once the object exists.
    if (_oldUserPackDAO != null) {
      return _oldUserPackDAO;
    } else {
      synchronized(this) {
        // Checked again under the lock so two threads that both saw null do not each create a
        // separate object.
        if(_oldUserPackDAO == null) {
          _oldUserPackDAO = new PackDaoImpl(this);
        }
        return _oldUserPackDAO;
      }
    }
  }
}
