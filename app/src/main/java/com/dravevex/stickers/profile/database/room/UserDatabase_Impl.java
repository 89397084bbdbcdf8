package com.dravevex.stickers.profile.database.room;

import android.content.Context;

import app.room.coroutines.i_2;
import app.room.coroutines.k_2;
import app.room.coroutines.l_2;

import app.pack.dao.PackDao;
import app.pack.dao.PackDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDatabase_Impl extends UserDatabase {
  // The field is volatile so that the unlocked read in userPackDAO sees a fully built PackDaoImpl
  // rather than a partly initialised one.
  public volatile PackDao _oldUserPackDAO;

  @Override
  public i.a0.a.c createOpenHelper(i.y.c configuration) {
    final l_2 _openCallback = new l_2(configuration, new l_2.a(1) {
    	@Override
      public void createAllTables(i.a0.a.b _db) {
        ((i.a0.a.g.a)_db).a.execSQL("CREATE TABLE IF NOT EXISTS `packs` (`packId` TEXT NOT NULL, `categoryDescription` TEXT NOT NULL, `categoryID` TEXT NOT NULL, `categoryIconFile` TEXT NOT NULL, `whatsAppIconFile` TEXT NOT NULL, `categoryName` TEXT NOT NULL, `color` TEXT NOT NULL, `userID` TEXT NOT NULL, `userName` TEXT NOT NULL, `userProfileImage` TEXT NOT NULL, `originalsFile` TEXT NOT NULL, `publishedCategoryID` TEXT NOT NULL, `originalCategoryID` TEXT NOT NULL, `accessoryIcon` TEXT NOT NULL, `groups` TEXT NOT NULL, `numberOfStickers` INTEGER NOT NULL, `nrodownloads` INTEGER NOT NULL, `status` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `releasedAt` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `accessoryOrder` INTEGER NOT NULL, `isFree` INTEGER NOT NULL, `isOriginal` INTEGER NOT NULL, `isCustom` INTEGER NOT NULL, `isPhoto` INTEGER NOT NULL, `isAnimated` INTEGER NOT NULL, `isDailyPack` INTEGER NOT NULL, `isAccessory` INTEGER NOT NULL, PRIMARY KEY(`packId`))");
        i.a0.a.g.a _frameworkDb = (i.a0.a.g.a)_db;
        _frameworkDb.a.execSQL("CREATE INDEX IF NOT EXISTS `index_packs_packId_categoryID` ON `packs` (`packId`, `categoryID`)");
        _frameworkDb.a.execSQL("CREATE TABLE IF NOT EXISTS `stickers` (`stickerId` TEXT NOT NULL, `categoryID` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `status` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `order` INTEGER NOT NULL, `stickerDescription` TEXT NOT NULL, `stickerIconFile` TEXT NOT NULL, `animatedStickerIconFile` TEXT NOT NULL, `whatsAppIconFile` TEXT NOT NULL, `originalStickerID` TEXT NOT NULL, `originalCategoryID` TEXT NOT NULL, PRIMARY KEY(`stickerId`))");
        _frameworkDb.a.execSQL("CREATE INDEX IF NOT EXISTS `index_stickers_stickerId_categoryID` ON `stickers` (`stickerId`, `categoryID`)");
        _frameworkDb.a.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This literal must stay identical to the first string passed to the callback constructor;
        // the stored row and the value the callback receives have to agree.
        _frameworkDb.a.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '230309470c4717b473342d89685794d6')");
      }

      @Override
      public void dropAllTables(i.a0.a.b _db) {
        ((i.a0.a.g.a)_db).a.execSQL("DROP TABLE IF EXISTS `packs`");
        ((i.a0.a.g.a)_db).a.execSQL("DROP TABLE IF EXISTS `stickers`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).getClass();
          }
        }
      }

      @Override
      public void onCreate(i.a0.a.b _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).getClass();
          }
        }
      }

      @Override
      public void onOpen(i.a0.a.b _db) {
        // The database is stored before the tracker is initialised and before the callbacks run,
        // so both see the opened handle.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((k_2.b) mCallbacks.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(i.a0.a.b _db) {
        i.y.v.b.a(_db);
      }

      // Rebuilds the expected shape of each table and compares it with what the open file reports.
      // Any change to a CREATE statement in createAllTables needs the matching change here, or
      // every open fails validation.
      @Override
      public l_2.b onValidateSchema(
          i.a0.a.b _db) {
        // The capacity matches the 30 columns of packs. packId is the only entry with 1 in the
        // fourth argument, which mirrors PRIMARY KEY(`packId`).
        final HashMap<String, i.y.v.d.a> _columnsPacks = new HashMap<String, i.y.v.d.a>(30);
        _columnsPacks.put("packId", new i.y.v.d.a("packId", "TEXT", true, 1, null, 1));
        _columnsPacks.put("categoryDescription", new i.y.v.d.a("categoryDescription", "TEXT", true, 0, null, 1));
        _columnsPacks.put("categoryID", new i.y.v.d.a("categoryID", "TEXT", true, 0, null, 1));
        _columnsPacks.put("categoryIconFile", new i.y.v.d.a("categoryIconFile", "TEXT", true, 0, null, 1));
        _columnsPacks.put("whatsAppIconFile", new i.y.v.d.a("whatsAppIconFile", "TEXT", true, 0, null, 1));
        _columnsPacks.put("categoryName", new i.y.v.d.a("categoryName", "TEXT", true, 0, null, 1));
        _columnsPacks.put("color", new i.y.v.d.a("color", "TEXT", true, 0, null, 1));
        _columnsPacks.put("userID", new i.y.v.d.a("userID", "TEXT", true, 0, null, 1));
        _columnsPacks.put("userName", new i.y.v.d.a("userName", "TEXT", true, 0, null, 1));
        _columnsPacks.put("userProfileImage", new i.y.v.d.a("userProfileImage", "TEXT", true, 0, null, 1));
        _columnsPacks.put("originalsFile", new i.y.v.d.a("originalsFile", "TEXT", true, 0, null, 1));
        _columnsPacks.put("publishedCategoryID", new i.y.v.d.a("publishedCategoryID", "TEXT", true, 0, null, 1));
        _columnsPacks.put("originalCategoryID", new i.y.v.d.a("originalCategoryID", "TEXT", true, 0, null, 1));
        _columnsPacks.put("accessoryIcon", new i.y.v.d.a("accessoryIcon", "TEXT", true, 0, null, 1));
        _columnsPacks.put("groups", new i.y.v.d.a("groups", "TEXT", true, 0, null, 1));
        _columnsPacks.put("numberOfStickers", new i.y.v.d.a("numberOfStickers", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("nrodownloads", new i.y.v.d.a("nrodownloads", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("status", new i.y.v.d.a("status", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("createdAt", new i.y.v.d.a("createdAt", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("updatedAt", new i.y.v.d.a("updatedAt", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("releasedAt", new i.y.v.d.a("releasedAt", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("priority", new i.y.v.d.a("priority", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("accessoryOrder", new i.y.v.d.a("accessoryOrder", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("isFree", new i.y.v.d.a("isFree", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("isOriginal", new i.y.v.d.a("isOriginal", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("isCustom", new i.y.v.d.a("isCustom", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("isPhoto", new i.y.v.d.a("isPhoto", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("isAnimated", new i.y.v.d.a("isAnimated", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("isDailyPack", new i.y.v.d.a("isDailyPack", "INTEGER", true, 0, null, 1));
        _columnsPacks.put("isAccessory", new i.y.v.d.a("isAccessory", "INTEGER", true, 0, null, 1));
        // Neither CREATE TABLE declares foreign keys, so this set stays empty.
        final HashSet<i.y.v.d.b> _foreignKeysPacks = new HashSet<i.y.v.d.b>(0);
        final HashSet<i.y.v.d.d_2> _indicesPacks = new HashSet<i.y.v.d.d_2>(1);
        // The false flag matches the plain CREATE INDEX above. Adding UNIQUE there without
        // changing this flag would make validation fail.
        _indicesPacks.add(new i.y.v.d.d_2("index_packs_packId_categoryID", false, Arrays.asList("packId", "categoryID")));
        final i.y.v.d _infoPacks = new i.y.v.d("packs", _columnsPacks, _foreignKeysPacks, _indicesPacks);
        final i.y.v.d _existingPacks = i.y.v.d.a(_db, "packs");
        // The check stops at the first table that differs, so a mismatch in packs leaves stickers
        // unchecked. The message names the entity class and prints both descriptions for
        // comparison.
        if (!_infoPacks.equals(_existingPacks)) {
          return new l_2.b(false, "packs(com.dravevex.stickers.profile.database.entity.PackEntity).\n"
                  + " Expected:\n" + _infoPacks + "\n"
                  + " Found:\n" + _existingPacks);
        }
        // The capacity matches the 12 columns of stickers. stickerId alone carries the 1, matching
        // its PRIMARY KEY clause.
        final HashMap<String, i.y.v.d.a> _columnsStickers = new HashMap<String, i.y.v.d.a>(12);
        _columnsStickers.put("stickerId", new i.y.v.d.a("stickerId", "TEXT", true, 1, null, 1));
        _columnsStickers.put("categoryID", new i.y.v.d.a("categoryID", "TEXT", true, 0, null, 1));
        _columnsStickers.put("createdAt", new i.y.v.d.a("createdAt", "INTEGER", true, 0, null, 1));
        _columnsStickers.put("status", new i.y.v.d.a("status", "INTEGER", true, 0, null, 1));
        _columnsStickers.put("updatedAt", new i.y.v.d.a("updatedAt", "INTEGER", true, 0, null, 1));
        _columnsStickers.put("order", new i.y.v.d.a("order", "INTEGER", true, 0, null, 1));
        _columnsStickers.put("stickerDescription", new i.y.v.d.a("stickerDescription", "TEXT", true, 0, null, 1));
        _columnsStickers.put("stickerIconFile", new i.y.v.d.a("stickerIconFile", "TEXT", true, 0, null, 1));
        _columnsStickers.put("animatedStickerIconFile", new i.y.v.d.a("animatedStickerIconFile", "TEXT", true, 0, null, 1));
        _columnsStickers.put("whatsAppIconFile", new i.y.v.d.a("whatsAppIconFile", "TEXT", true, 0, null, 1));
        _columnsStickers.put("originalStickerID", new i.y.v.d.a("originalStickerID", "TEXT", true, 0, null, 1));
        _columnsStickers.put("originalCategoryID", new i.y.v.d.a("originalCategoryID", "TEXT", true, 0, null, 1));
        final HashSet<i.y.v.d.b> _foreignKeysStickers = new HashSet<i.y.v.d.b>(0);
        final HashSet<i.y.v.d.d_2> _indicesStickers = new HashSet<i.y.v.d.d_2>(1);
        _indicesStickers.add(new i.y.v.d.d_2("index_stickers_stickerId_categoryID", false, Arrays.asList("stickerId", "categoryID")));
        final i.y.v.d _infoStickers = new i.y.v.d("stickers", _columnsStickers, _foreignKeysStickers, _indicesStickers);
        final i.y.v.d _existingStickers = i.y.v.d.a(_db, "stickers");
        if (!_infoStickers.equals(_existingStickers)) {
          return new l_2.b(false, "stickers(com.dravevex.stickers.profile.database.entity.StickerEntity).\n"
                  + " Expected:\n" + _infoStickers + "\n"
                  + " Found:\n" + _existingStickers);
        }
        return new l_2.b(true, null);
      }

      @Override
      public void onPostMigrate(i.a0.a.b _db) {
      }
    }, "230309470c4717b473342d89685794d6", "cdc636453c530e42506bc4912b7b32a0");
    final Context _context = configuration.b;
    final String _name = configuration.c;
    // The null check comes after the callback is built, so a missing context still fails with
    // IllegalArgumentException before any helper is created.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final i.a0.a.c.b _sqliteConfig = new i.a0.a.c.b(_context, _name, _openCallback, false);
    final i.a0.a.c _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public i_2 createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names listed must be the tables built in createAllTables. No table here has a shadow
    // table or a view, so both maps stay empty.
    return new i_2(this, _shadowTablesMap, _viewTables, "packs", "stickers");
  }

  @Override
  public void clearAllTables() {
    // The deletes, checkpoint and VACUUM are blocking disk work, so calling this on the main
    // thread is refused before anything starts.
    super.assertNotMainThread();
    final i.a0.a.b _db = super.getOpenHelper().D();
    // Both deletes share one transaction, so either both tables end up empty or neither does.
    try {
      super.beginTransaction();
      ((i.a0.a.g.a)_db).a.execSQL("DELETE FROM `packs`");
      ((i.a0.a.g.a)_db).a.execSQL("DELETE FROM `stickers`");
      super.setTransactionSuccessful();
    } finally {
      // Closing the transaction sits in finally, so a failed delete still releases it. The
      // checkpoint and the conditional VACUUM also run after a failed delete.
      super.endTransaction();
      ((i.a0.a.g.a)_db).u(new i.a0.a.a("PRAGMA wal_checkpoint(FULL)")).close();
      // VACUUM only runs when t() returns false.
      if (!((i.a0.a.g.a)_db).t()) {
        ((i.a0.a.g.a)_db).a.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PackDao userPackDAO() {
    if (_oldUserPackDAO != null) {
      return _oldUserPackDAO;
    } else {
      synchronized(this) {
        // The second null check stops two threads that both passed the first check from each
        // creating their own instance.
        if(_oldUserPackDAO == null) {
          _oldUserPackDAO = new PackDaoImpl(this);
        }
        return _oldUserPackDAO;
      }
    }
  }
}
