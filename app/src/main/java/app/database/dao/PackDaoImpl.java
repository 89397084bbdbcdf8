/*
 * Stores and reads sticker pack rows in the `packs` table and pack-to-category links in the
 * `category_packs` table through Room. The constructor builds every insert, update and delete
 * adapter and every shared delete statement once from the same RoomDatabase, and each later call
 * reuses them. Each write opens its own transaction inside CoroutinesRoom.execute, so a failure
 * midway rolls back the whole call, while the two reads run outside a transaction. The pack's
 * category list is written as JSON text and read back through one StringListConverter, so both
 * paths depend on it agreeing with itself.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dravevex.stickers.api.database.entity.PackApi;

import app.stickers.data.crossref.CategoryPacksApiCrossRef;
import app.data.converter.StringListConverter;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class PackDaoImpl implements PackDao {
  /**
   * Database that every adapter, shared statement and query in this class is bound to; all
   * transactions are begun and ended on it.
   */
  public final RoomDatabase __db;

  /**
   * Writes whole pack rows with INSERT OR REPLACE; an existing row that clashes on a key or unique
   * value is replaced instead of raising an error.
   */
  public final EntityInsertionAdapter<PackApi> __insertionAdapterOfPackApi;

  /**
   * Writes category-to-pack link rows; a duplicate link replaces the old one, so inserting the
   * same pair twice leaves one row.
   */
  public final EntityInsertionAdapter<CategoryPacksApiCrossRef> __insertionAdapterOfCategoryPacksApiCrossRef;

  /**
   * Deletes a pack row by matching only its packId; no other field of the passed object is read.
   */
  public final EntityDeletionOrUpdateAdapter<PackApi> __deletionAdapterOfPackApi;

  /**
   * Deletes one link row, and only when both categoryId and packId match the passed object.
   */
  public final EntityDeletionOrUpdateAdapter<CategoryPacksApiCrossRef> __deletionAdapterOfCategoryPacksApiCrossRef;

  /**
   * Rewrites every column of an existing pack row found by packId; it never creates a row when
   * none matches.
   */
  public final EntityDeletionOrUpdateAdapter<PackApi> __updateAdapterOfPackApi;

  /**
   * Removes every link for one category; reused across calls through acquire and release.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteCategoryRef;

  /**
   * Removes every link for one pack, across all categories.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeletePackRef;

  /**
   * Removes the pack row itself and leaves its rows in category_packs untouched.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeletePackById;

  /**
   * Single converter shared by both bind methods and by getPack, so the JSON written for
   * categories is the same form that is parsed back.
   */
  public final StringListConverter __stringListConverter = new StringListConverter();

  /**
   * Only sets fields; no SQL runs here, as each adapter and statement compiles its query when
   * first used.
   */
  public PackDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPackApi = new EntityInsertionAdapter<PackApi>(__db) {
      @Override
      public String createQuery() {
        // The 22 placeholders follow this column order, and bind below must use the same 1-based
        // positions; moving a column in one place but not the other writes values into the wrong
        // columns.
        return "INSERT OR REPLACE INTO `packs` (`packId`,`name`,`originalsFileURL`,`coverFileURL`,`color`,`userStatus`,`authId`,`userName`,`region`,`lang`,`description`,`humanAnalysis`,`categories`,`stickers`,`downloads`,`priority`,`updatedAt`,`releasedAt`,`active`,`revalidate`,`trashed`,`dailyPack`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PackApi value) {
        // Nullable text fields bind SQL NULL explicitly, because a null getter result cannot be
        // passed to bindString.
        if (value.getPackId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getOriginalsFileURL() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOriginalsFileURL());
        }
        if (value.getCoverFileURL() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCoverFileURL());
        }
        if (value.getColor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getColor());
        }
        if (value.getUserStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserStatus());
        }
        if (value.getAuthId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAuthId());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserName());
        }
        if (value.getRegion() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRegion());
        }
        if (value.getLang() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLang());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDescription());
        }
        if (value.getHumanAnalysis() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getHumanAnalysis());
        }
        // The categories list is stored as one text column; if the converter returns null for it,
        // the column is set to NULL rather than to any text.
        final String _tmp;
        _tmp = __stringListConverter.toJson(value.getCategories());
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        // Numeric fields are bound as 64-bit integers, which SQLite stores as INTEGER; getPack
        // reads the first three back as int and the two timestamps as long.
        stmt.bindLong(14, value.getStickers());
        stmt.bindLong(15, value.getDownloads());
        stmt.bindLong(16, value.getPriority());
        stmt.bindLong(17, value.getUpdatedAt());
        stmt.bindLong(18, value.getReleasedAt());
        final int _tmp_1;
        // Booleans are stored as 1 or 0, for example active true becomes 1; getPack turns any
        // nonzero value back into true.
        _tmp_1 = value.getActive() ? 1 : 0;
        stmt.bindLong(19, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getRevalidate() ? 1 : 0;
        stmt.bindLong(20, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getTrashed() ? 1 : 0;
        stmt.bindLong(21, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.getDailyPack() ? 1 : 0;
        stmt.bindLong(22, _tmp_4);
      }
    };
    this.__insertionAdapterOfCategoryPacksApiCrossRef = new EntityInsertionAdapter<CategoryPacksApiCrossRef>(__db) {
      @Override
      public String createQuery() {
        // Both placeholders are the composite pair; position 1 is categoryId and position 2 is
        // packId.
        return "INSERT OR REPLACE INTO `category_packs` (`categoryId`,`packId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryPacksApiCrossRef value) {
        if (value.getCategoryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCategoryId());
        }
        if (value.getPackId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackId());
        }
      }
    };
    this.__deletionAdapterOfPackApi = new EntityDeletionOrUpdateAdapter<PackApi>(__db) {
      @Override
      public String createQuery() {
        // A null packId binds NULL, and since `packId = NULL` is never true in SQL, such a delete
        // removes nothing.
        return "DELETE FROM `packs` WHERE `packId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PackApi value) {
        if (value.getPackId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackId());
        }
      }
    };
    this.__deletionAdapterOfCategoryPacksApiCrossRef = new EntityDeletionOrUpdateAdapter<CategoryPacksApiCrossRef>(__db) {
      @Override
      public String createQuery() {
        // Removing one pair leaves the pack's links to other categories and the pack row in place.
        return "DELETE FROM `category_packs` WHERE `categoryId` = ? AND `packId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryPacksApiCrossRef value) {
        if (value.getCategoryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCategoryId());
        }
        if (value.getPackId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackId());
        }
      }
    };
    this.__updateAdapterOfPackApi = new EntityDeletionOrUpdateAdapter<PackApi>(__db) {
      @Override
      public String createQuery() {
        // The 23rd placeholder repeats packId for the WHERE clause, so SET packId writes the same
        // value it matched on and this update cannot change a pack's key; a constraint failure
        // aborts the statement and, through the surrounding transaction, the whole batch.
        return "UPDATE OR ABORT `packs` SET `packId` = ?,`name` = ?,`originalsFileURL` = ?,`coverFileURL` = ?,`color` = ?,`userStatus` = ?,`authId` = ?,`userName` = ?,`region` = ?,`lang` = ?,`description` = ?,`humanAnalysis` = ?,`categories` = ?,`stickers` = ?,`downloads` = ?,`priority` = ?,`updatedAt` = ?,`releasedAt` = ?,`active` = ?,`revalidate` = ?,`trashed` = ?,`dailyPack` = ? WHERE `packId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PackApi value) {
        // Positions 1 to 22 mirror the insert adapter exactly; only position 23 is added.
        if (value.getPackId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getOriginalsFileURL() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOriginalsFileURL());
        }
        if (value.getCoverFileURL() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCoverFileURL());
        }
        if (value.getColor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getColor());
        }
        if (value.getUserStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserStatus());
        }
        if (value.getAuthId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAuthId());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserName());
        }
        if (value.getRegion() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRegion());
        }
        if (value.getLang() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLang());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDescription());
        }
        if (value.getHumanAnalysis() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getHumanAnalysis());
        }
        final String _tmp;
        _tmp = __stringListConverter.toJson(value.getCategories());
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        stmt.bindLong(14, value.getStickers());
        stmt.bindLong(15, value.getDownloads());
        stmt.bindLong(16, value.getPriority());
        stmt.bindLong(17, value.getUpdatedAt());
        stmt.bindLong(18, value.getReleasedAt());
        final int _tmp_1;
        _tmp_1 = value.getActive() ? 1 : 0;
        stmt.bindLong(19, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getRevalidate() ? 1 : 0;
        stmt.bindLong(20, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getTrashed() ? 1 : 0;
        stmt.bindLong(21, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.getDailyPack() ? 1 : 0;
        stmt.bindLong(22, _tmp_4);
        // packId again for the WHERE clause
        if (value.getPackId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getPackId());
        }
      }
    };
    this.__preparedStmtOfDeleteCategoryRef = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Runs without a transaction of its own; the calling method wraps it in one.
        final String _query = "DELETE FROM category_packs WHERE categoryId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePackRef = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM category_packs WHERE packId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePackById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes only from packs; in this class, links in category_packs go only through
        // deletePackRef, deleteCategoryRef or the link delete.
        final String _query = "DELETE FROM packs WHERE packId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final PackApi[] packs, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The transaction is begun inside the callable so that it runs on the thread Room gives
        // this work; endTransaction in finally commits only when setTransactionSuccessful was
        // reached.
        __db.beginTransaction();
        try {
          __insertionAdapterOfPackApi.insert(packs);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Updates each pack by packId in one transaction; packs whose packId has no row are skipped
   * without error, and the number of updated rows is not returned.
   */
  public Object update(final PackApi[] packs, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple binds and runs the update statement once per array element, in array
          // order.
          __updateAdapterOfPackApi.handleMultiple(packs);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final PackApi pack, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfPackApi.handle(pack);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Deletes a single category-pack link matched on both ids, in its own transaction.
   */
  public Object delete(final CategoryPacksApiCrossRef categoryPacks,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfCategoryPacksApiCrossRef.handle(categoryPacks);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insert(final CategoryPacksApiCrossRef[] categoryPacks,
      Continuation<? super Unit> $completion) {
    // Inserts all links in one transaction; duplicates replace the old rows, so repeating a call
    // with the same pairs is harmless.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCategoryPacksApiCrossRef.insert(categoryPacks);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteCategoryRef(final String categoryId, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is taken before the transaction starts and must be handed back in
        // finally so the next caller can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCategoryRef.acquire();
        int _argIndex = 1;
        // The id is bound at index 1, the query's only placeholder.
        if (categoryId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, categoryId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Release comes after endTransaction, so the statement is returned whether the delete
          // succeeded or threw.
          __preparedStmtOfDeleteCategoryRef.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deletePackRef(final String packId, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePackRef.acquire();
        int _argIndex = 1;
        if (packId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, packId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeletePackRef.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deletePackById(final String packId, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePackById.acquire();
        int _argIndex = 1;
        if (packId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, packId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeletePackById.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getPack(final String packId, Continuation<? super PackApi> $completion) {
    // Returns the pack with the given id, or null when no row matches; a null id also gives null,
    // since `packId = NULL` matches no row.
    final String _sql = "SELECT * FROM packs WHERE packId = ?";
    // The query is bound here, before the callable runs, and is released in the callable's
    // finally, so each call gets its own statement used once.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packId);
    }
    // false means the read runs without a transaction, so it does not wait behind Room's
    // transaction work.
    return CoroutinesRoom.execute(__db, false, new Callable<PackApi>() {
      @Override
      public PackApi call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the order SELECT * returns them in does not matter;
          // a missing column throws instead of reading the wrong field.
          final int _cursorIndexOfPackId = CursorUtil.getColumnIndexOrThrow(_cursor, "packId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfOriginalsFileURL = CursorUtil.getColumnIndexOrThrow(_cursor, "originalsFileURL");
          final int _cursorIndexOfCoverFileURL = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFileURL");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfUserStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "userStatus");
          final int _cursorIndexOfAuthId = CursorUtil.getColumnIndexOrThrow(_cursor, "authId");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
          final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
          final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfHumanAnalysis = CursorUtil.getColumnIndexOrThrow(_cursor, "humanAnalysis");
          final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
          final int _cursorIndexOfStickers = CursorUtil.getColumnIndexOrThrow(_cursor, "stickers");
          final int _cursorIndexOfDownloads = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfReleasedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "releasedAt");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final int _cursorIndexOfRevalidate = CursorUtil.getColumnIndexOrThrow(_cursor, "revalidate");
          final int _cursorIndexOfTrashed = CursorUtil.getColumnIndexOrThrow(_cursor, "trashed");
          final int _cursorIndexOfDailyPack = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyPack");
          final PackApi _result;
          // Only the first row is read; no check is made for further rows.
          if(_cursor.moveToFirst()) {
            final String _tmpPackId;
            _tmpPackId = _cursor.getString(_cursorIndexOfPackId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpOriginalsFileURL;
            _tmpOriginalsFileURL = _cursor.getString(_cursorIndexOfOriginalsFileURL);
            final String _tmpCoverFileURL;
            _tmpCoverFileURL = _cursor.getString(_cursorIndexOfCoverFileURL);
            final String _tmpColor;
            _tmpColor = _cursor.getString(_cursorIndexOfColor);
            final String _tmpUserStatus;
            _tmpUserStatus = _cursor.getString(_cursorIndexOfUserStatus);
            final String _tmpAuthId;
            _tmpAuthId = _cursor.getString(_cursorIndexOfAuthId);
            final String _tmpUserName;
            _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            final String _tmpRegion;
            _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
            final String _tmpLang;
            _tmpLang = _cursor.getString(_cursorIndexOfLang);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpHumanAnalysis;
            _tmpHumanAnalysis = _cursor.getString(_cursorIndexOfHumanAnalysis);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCategories);
            final List<String> _tmpCategories;
            // The stored JSON is turned back into a list by the same converter that wrote it; a
            // NULL column hands null to the converter.
            _tmpCategories = __stringListConverter.fromJson(_tmp);
            final int _tmpStickers;
            _tmpStickers = _cursor.getInt(_cursorIndexOfStickers);
            final int _tmpDownloads;
            _tmpDownloads = _cursor.getInt(_cursorIndexOfDownloads);
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final long _tmpReleasedAt;
            _tmpReleasedAt = _cursor.getLong(_cursorIndexOfReleasedAt);
            final boolean _tmpActive;
            // Any nonzero value counts as true, so a stored 1 reads back as true and 0 as false.
            _tmpActive = _cursor.getInt(_cursorIndexOfActive) != 0;
            final boolean _tmpRevalidate;
            _tmpRevalidate = _cursor.getInt(_cursorIndexOfRevalidate) != 0;
            final boolean _tmpTrashed;
            _tmpTrashed = _cursor.getInt(_cursorIndexOfTrashed) != 0;
            final boolean _tmpDailyPack;
            _tmpDailyPack = _cursor.getInt(_cursorIndexOfDailyPack) != 0;
            _result = new PackApi(_tmpPackId,_tmpName,_tmpOriginalsFileURL,_tmpCoverFileURL,_tmpColor,_tmpUserStatus,_tmpAuthId,_tmpUserName,_tmpRegion,_tmpLang,_tmpDescription,_tmpHumanAnalysis,_tmpCategories,_tmpStickers,_tmpDownloads,_tmpPriority,_tmpUpdatedAt,_tmpReleasedAt,_tmpActive,_tmpRevalidate,_tmpTrashed,_tmpDailyPack);
          } else {
            // No matching row gives null, which reaches the caller as the suspend result.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Closing the cursor before releasing the statement ends the read before the query
          // object is given back to Room.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getLastUpdateAt(Continuation<? super Long> $completion) {
    // Sorting descending and keeping one row gives the newest timestamp, for example rows with
    // 100, 250 and 180 give 250.
    final String _sql = "SELECT updatedAt FROM packs ORDER BY updatedAt DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if(_cursor.moveToFirst()) {
            final Long _tmp;
            // Column 0 is the only selected column; a NULL there is returned as null rather than
            // as 0, which getLong would give.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = _tmp;
          } else {
            // An empty packs table yields null, so callers can tell "no data yet" apart from any
            // real timestamp.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
