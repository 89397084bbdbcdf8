/*
 * Reads and writes PackApi rows in the `packs` table for PackApiDao. Each write suspends through
 * CoroutinesRoom.execute and runs one of four statements built in the constructor, inside its own
 * transaction. The read returns LiveData whose Callable does several steps: it loads all packs,
 * gathers their distinct packIds as map keys, fills one sticker list per key from `stickers` with
 * IN queries of at most MAX_BIND_PARAMETER_CNT keys, and builds one UserPackApiModel per pack row.
 * One StringListConverter turns category lists into JSON text on write and back on read, for both
 * packs and stickers.
 */
package app.pack.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import app.data.converter.StringListConverter;

import com.dravevex.stickers.api.database.entity.PackApi;
import com.dravevex.stickers.api.database.entity.StickerApi;
import com.dravevex.stickers.profile.database.entity.relationship.UserPackApiModel;

import androidx.collection.ArrayMap;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room-style DAO for the `packs` table: each write binds a PackApi into fixed SQL, and the
 * LiveData read joins every pack with its rows from `stickers`.
 */
public final class PackApiDaoImpl implements PackApiDao {
    /**
     * Every statement, query and transaction in this class runs on this database.
     */
    public final RoomDatabase __db;

    /**
     * Runs the INSERT OR REPLACE once for each pack passed to insert.
     */
    public final EntityInsertionAdapter<PackApi> __insertionAdapterOfPackApi;

    /**
     * Matches on packId alone and is used by delete(PackApi).
     */
    public final EntityDeletionOrUpdateAdapter<PackApi> __deletionAdapterOfPackApi;

    /**
     * Rewrites every column of the row whose packId matches, and is used by update.
     */
    public final EntityDeletionOrUpdateAdapter<PackApi> __updateAdapterOfPackApi;

    /**
     * Used by delete(String); acquire and release must be paired so the same statement can be
     * handed out on the next call.
     */
    public final SharedSQLiteStatement __preparedStmtOfDelete;

    /**
     * One instance serves both directions, so categories written by the bind methods and read back
     * in getPacksWithStickers or fetchRelationshipStickersAsStickerApi follow the same JSON form.
     */
    public final StringListConverter __stringListConverter = new StringListConverter();

    /**
     * All four statements are built once here and reused; their SQL and the bind positions below
     * must be changed together.
     */
    public PackApiDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPackApi = new EntityInsertionAdapter<PackApi>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means inserting a pack that clashes on a unique key replaces the
                // stored row instead of failing. The column order here fixes bind positions 1 to
                // 22.
                return "INSERT OR REPLACE INTO `packs` (`packId`,`name`,`originalsFileURL`,`coverFileURL`,`color`,`userStatus`,`authId`,`userName`,`region`,`lang`,`description`,`humanAnalysis`,`categories`,`stickers`,`downloads`,`priority`,`updatedAt`,`releasedAt`,`active`,`revalidate`,`trashed`,`dailyPack`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Positions must follow the column list in the SQL: strings 1 to 12, categories 13,
            // numbers 14 to 18, flags 19 to 22. Any null string is stored as SQL NULL.
            @Override
            public void bind(SupportSQLiteStatement statement, PackApi entity) {
                // packId is the only thing the update and delete statements match on, so a pack
                // stored with a NULL packId cannot later be updated or deleted through this class.
                if (entity.getPackId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getPackId());
                }
                if (entity.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getName());
                }
                if (entity.getOriginalsFileURL() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getOriginalsFileURL());
                }
                if (entity.getCoverFileURL() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getCoverFileURL());
                }
                if (entity.getColor() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getColor());
                }
                if (entity.getUserStatus() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getUserStatus());
                }
                if (entity.getAuthId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getAuthId());
                }
                if (entity.getUserName() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getUserName());
                }
                if (entity.getRegion() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getRegion());
                }
                if (entity.getLang() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getLang());
                }
                if (entity.getDescription() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getDescription());
                }
                if (entity.getHumanAnalysis() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getHumanAnalysis());
                }
                // The category list is stored as one JSON text column. A null from the converter
                // becomes SQL NULL rather than a string.
                String _tmp = __stringListConverter.toJson(entity.getCategories());
                if (_tmp == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, _tmp);
                }
                // Counts and timestamps all go in as SQLite integers through bindLong. The read
                // path takes the first three back with getInt and the last two with getLong.
                statement.bindLong(14, entity.getStickers());
                statement.bindLong(15, entity.getDownloads());
                statement.bindLong(16, entity.getPriority());
                statement.bindLong(17, entity.getUpdatedAt());
                statement.bindLong(18, entity.getReleasedAt());
                // Flags are stored as 1 or 0, and the read path turns any nonzero value back into
                // true.
                int _tmp_1 = entity.getActive() ? 1 : 0;
                statement.bindLong(19, _tmp_1);
                int _tmp_2 = entity.getRevalidate() ? 1 : 0;
                statement.bindLong(20, _tmp_2);
                int _tmp_3 = entity.getTrashed() ? 1 : 0;
                statement.bindLong(21, _tmp_3);
                int _tmp_4 = entity.getDailyPack() ? 1 : 0;
                statement.bindLong(22, _tmp_4);
            }
        };
        this.__deletionAdapterOfPackApi = new EntityDeletionOrUpdateAdapter<PackApi>(__db) {
            @Override
            public String createQuery() {
                // Only packId is bound, so every other field of the passed entity is ignored when
                // deleting.
                return "DELETE FROM `packs` WHERE `packId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PackApi entity) {
                if (entity.getPackId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getPackId());
                }
            }
        };
        // Its bind must repeat the insert bind exactly for positions 1 to 22. A new column
        // therefore means changing both SQL strings and both bind methods, in the same order.
        this.__updateAdapterOfPackApi = new EntityDeletionOrUpdateAdapter<PackApi>(__db) {
            @Override
            public String createQuery() {
                // There are 23 placeholders: 22 for SET in insert order, then packId again for
                // WHERE. OR ABORT makes a constraint clash fail the statement instead of replacing
                // rows.
                return "UPDATE OR ABORT `packs` SET `packId` = ?,`name` = ?,`originalsFileURL` = ?,`coverFileURL` = ?,`color` = ?,`userStatus` = ?,`authId` = ?,`userName` = ?,`region` = ?,`lang` = ?,`description` = ?,`humanAnalysis` = ?,`categories` = ?,`stickers` = ?,`downloads` = ?,`priority` = ?,`updatedAt` = ?,`releasedAt` = ?,`active` = ?,`revalidate` = ?,`trashed` = ?,`dailyPack` = ? WHERE `packId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PackApi entity) {
                if (entity.getPackId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getPackId());
                }
                if (entity.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getName());
                }
                if (entity.getOriginalsFileURL() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getOriginalsFileURL());
                }
                if (entity.getCoverFileURL() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getCoverFileURL());
                }
                if (entity.getColor() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getColor());
                }
                if (entity.getUserStatus() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getUserStatus());
                }
                if (entity.getAuthId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getAuthId());
                }
                if (entity.getUserName() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getUserName());
                }
                if (entity.getRegion() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getRegion());
                }
                if (entity.getLang() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getLang());
                }
                if (entity.getDescription() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getDescription());
                }
                if (entity.getHumanAnalysis() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getHumanAnalysis());
                }
                String _tmp = __stringListConverter.toJson(entity.getCategories());
                if (_tmp == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, _tmp);
                }
                statement.bindLong(14, entity.getStickers());
                statement.bindLong(15, entity.getDownloads());
                statement.bindLong(16, entity.getPriority());
                statement.bindLong(17, entity.getUpdatedAt());
                statement.bindLong(18, entity.getReleasedAt());
                int _tmp_1 = entity.getActive() ? 1 : 0;
                statement.bindLong(19, _tmp_1);
                int _tmp_2 = entity.getRevalidate() ? 1 : 0;
                statement.bindLong(20, _tmp_2);
                int _tmp_3 = entity.getTrashed() ? 1 : 0;
                statement.bindLong(21, _tmp_3);
                int _tmp_4 = entity.getDailyPack() ? 1 : 0;
                statement.bindLong(22, _tmp_4);
                // Position 23 feeds the WHERE clause. It reuses the entity's own packId, so an
                // update can never move a row to another id.
                if (entity.getPackId() == null) {
                    // With a null packId the WHERE compares against NULL, so the update reaches no
                    // row.
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, entity.getPackId());
                }
            }
        };
        // This deletes by a bare id string, for callers that hold no PackApi.
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM packs WHERE packId = ?";
            }
        };
    }

    /**
     * All packs in the array share one transaction. If any row throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back the whole batch.
     */
    @Override
    public Object insert(final PackApi[] packs, Continuation<? super Unit> $completion) {
        // The true argument tells CoroutinesRoom.execute that the Callable needs a transaction, so
        // it runs on the database's transaction dispatcher. The suspended caller resumes with
        // Unit, or with the exception the Callable throws.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // beginTransaction comes before try, so the finally's endTransaction only closes a
                // transaction that actually began.
                __db.beginTransaction();
                try {
                    // Each element is bound and executed in turn; an empty array executes nothing
                    // and commits an empty transaction.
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
     * Packs with no matching row change nothing and raise no error. The whole batch still commits
     * or rolls back together.
     */
    @Override
    public Object update(final PackApi[] packs, Continuation<? super Unit> $completion) {
        // Unlike insert, this never adds a row, so a pack must be inserted before its fields can
        // be changed here.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // Under OR ABORT a constraint clash throws out of handleMultiple, which skips
                    // setTransactionSuccessful for the whole array.
                    __updateAdapterOfPackApi.handleMultiple(packs);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Only the pack's packId matters. The row is removed inside its own transaction.
     */
    @Override
    public Object delete(final PackApi pack, Continuation<? super Unit> $completion) {
        // delete(PackApi) and delete(String) reach rows by packId, but through different
        // statements: the deletion adapter here and the shared prepared statement below.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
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
     * A null id binds NULL, and `packId = NULL` matches no row in SQL, so nothing is deleted.
     */
    @Override
    public Object delete(final String id, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The shared statement is bound before the transaction opens and released only in
                // the finally block, so it goes back for reuse even when execution throws.
                SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
                if (id == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindString(1, id);
                }
                __db.beginTransaction();
                try {
                    // The count of removed rows that this returns is not used, so the call ends
                    // the same way whether or not the id existed.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    // Release comes after endTransaction, so the statement is not handed back
                    // while the transaction is still open.
                    __preparedStmtOfDelete.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * Newest first by updatedAt. Each pack comes with its stickers, which are loaded by a second
     * query on the same connection.
     */
    @Override
    public LiveData<List<UserPackApiModel>> getPacksWithStickers() {
        // Acquired once per LiveData with no arguments, so every re-run of call() reuses this
        // query object.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM packs ORDER BY updatedAt DESC", 0);
        // Listing both tables means a write to either `packs` or `stickers` re-runs this query, so
        // sticker changes also refresh the packs list.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"stickers", "packs"}, true, new Callable<List<UserPackApiModel>>() {
            // The query object lives as long as this Callable and is released only when it is
            // collected.
            @Override
            public void finalize() {
                _statement.release();
            }

            // Runs again each time the tracker reports a write to either table while the LiveData
            // is observed, and builds a new list on every run.
            @Override
            public List<UserPackApiModel> call() throws Exception {
                // The pack read and the sticker read share one transaction, so both see the same
                // state of the database.
                __db.beginTransaction();
                try {
                    // No cancellation signal is passed, so a started read goes on until every row
                    // is read or something throws.
                    Cursor _cursor = DBUtil.query(__db, _statement, true, null);
                    try {
                        // Column positions are found by name once, before both passes.
                        // getColumnIndexOrThrow makes a missing `packs` column fail the whole
                        // read, while the sticker read below falls back to defaults.
                        int _cursorIndexOfPackId = CursorUtil.getColumnIndexOrThrow(_cursor, "packId");
                        int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                        int _cursorIndexOfOriginalsFileURL = CursorUtil.getColumnIndexOrThrow(_cursor, "originalsFileURL");
                        int _cursorIndexOfCoverFileURL = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFileURL");
                        int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
                        int _cursorIndexOfUserStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "userStatus");
                        int _cursorIndexOfAuthId = CursorUtil.getColumnIndexOrThrow(_cursor, "authId");
                        int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
                        int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
                        int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
                        int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                        int _cursorIndexOfHumanAnalysis = CursorUtil.getColumnIndexOrThrow(_cursor, "humanAnalysis");
                        int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
                        int _cursorIndexOfStickers = CursorUtil.getColumnIndexOrThrow(_cursor, "stickers");
                        int _cursorIndexOfDownloads = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads");
                        int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
                        int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
                        int _cursorIndexOfReleasedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "releasedAt");
                        int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
                        int _cursorIndexOfRevalidate = CursorUtil.getColumnIndexOrThrow(_cursor, "revalidate");
                        int _cursorIndexOfTrashed = CursorUtil.getColumnIndexOrThrow(_cursor, "trashed");
                        int _cursorIndexOfDailyPack = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyPack");
                        // This maps packId to its sticker list. It is filled with empty lists
                        // first and then appended to by fetchRelationshipStickersAsStickerApi.
                        ArrayMap<String, ArrayList<StickerApi>> _collectionStickers = new ArrayMap<>();
                        // The first pass reads only packIds, so the stickers for all packs can be
                        // fetched with one IN query per chunk instead of one query per pack.
                        while (_cursor.moveToNext()) {
                            // A NULL packId becomes a null key, which ArrayMap accepts like any
                            // other.
                            String _tmpKey = _cursor.getString(_cursorIndexOfPackId);
                            // Duplicate packIds keep the first list, so each key is queried once.
                            if (_collectionStickers.get(_tmpKey) == null) {
                                _collectionStickers.put(_tmpKey, new ArrayList<StickerApi>());
                            }
                        }
                        // This rewinds to before the first row; without it the second loop would
                        // see no rows.
                        _cursor.moveToPosition(-1);
                        // This has to run before the second pass, which reads the lists this call
                        // fills.
                        fetchRelationshipStickersAsStickerApi(_collectionStickers);
                        // Pre-sized to the row count, because each row adds exactly one model.
                        List<UserPackApiModel> _result = new ArrayList<>(_cursor.getCount());
                        // The second pass walks the rows in the same updatedAt DESC order. Two
                        // rows with one packId would each get a model, both holding the same list
                        // object.
                        while (_cursor.moveToNext()) {
                            PackApi _tmpPack;
                            // A row whose columns are all null maps to a null pack.
                            if (_cursor.isNull(_cursorIndexOfPackId) && _cursor.isNull(_cursorIndexOfName)
                                    && _cursor.isNull(_cursorIndexOfOriginalsFileURL) && _cursor.isNull(_cursorIndexOfCoverFileURL)
                                    && _cursor.isNull(_cursorIndexOfColor) && _cursor.isNull(_cursorIndexOfUserStatus)
                                    && _cursor.isNull(_cursorIndexOfAuthId) && _cursor.isNull(_cursorIndexOfUserName)
                                    && _cursor.isNull(_cursorIndexOfRegion) && _cursor.isNull(_cursorIndexOfLang)
                                    && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfHumanAnalysis)
                                    && _cursor.isNull(_cursorIndexOfCategories) && _cursor.isNull(_cursorIndexOfStickers)
                                    && _cursor.isNull(_cursorIndexOfDownloads) && _cursor.isNull(_cursorIndexOfPriority)
                                    && _cursor.isNull(_cursorIndexOfUpdatedAt) && _cursor.isNull(_cursorIndexOfReleasedAt)
                                    && _cursor.isNull(_cursorIndexOfActive) && _cursor.isNull(_cursorIndexOfRevalidate)
                                    && _cursor.isNull(_cursorIndexOfTrashed) && _cursor.isNull(_cursorIndexOfDailyPack)) {
                                // Such a row still adds a model, with a null pack and the stickers
                                // found under its packId.
                                _tmpPack = null;
                            } else {
                                String _tmpPackId = _cursor.getString(_cursorIndexOfPackId);
                                String _tmpName = _cursor.getString(_cursorIndexOfName);
                                String _tmpOriginalsFileURL = _cursor.getString(_cursorIndexOfOriginalsFileURL);
                                String _tmpCoverFileURL = _cursor.getString(_cursorIndexOfCoverFileURL);
                                String _tmpColor = _cursor.getString(_cursorIndexOfColor);
                                String _tmpUserStatus = _cursor.getString(_cursorIndexOfUserStatus);
                                String _tmpAuthId = _cursor.getString(_cursorIndexOfAuthId);
                                String _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                                String _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                                String _tmpLang = _cursor.getString(_cursorIndexOfLang);
                                String _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                                String _tmpHumanAnalysis = _cursor.getString(_cursorIndexOfHumanAnalysis);
                                String _tmpCategoriesJson = _cursor.getString(_cursorIndexOfCategories);
                                // This is the inverse of toJson on the write path, so a stored
                                // NULL goes to the converter as null.
                                List<String> _tmpCategories = __stringListConverter.fromJson(_tmpCategoriesJson);
                                // Counts come back as int and timestamps as long, matching
                                // positions 14 to 18 of the write path. A timestamp above the int
                                // range therefore comes back whole.
                                int _tmpStickerCount = _cursor.getInt(_cursorIndexOfStickers);
                                int _tmpDownloads = _cursor.getInt(_cursorIndexOfDownloads);
                                int _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                                long _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                                long _tmpReleasedAt = _cursor.getLong(_cursorIndexOfReleasedAt);
                                boolean _tmpActive = _cursor.getInt(_cursorIndexOfActive) != 0;
                                boolean _tmpRevalidate = _cursor.getInt(_cursorIndexOfRevalidate) != 0;
                                boolean _tmpTrashed = _cursor.getInt(_cursorIndexOfTrashed) != 0;
                                boolean _tmpDailyPack = _cursor.getInt(_cursorIndexOfDailyPack) != 0;
                                // Arguments are positional and follow the table's column order.
                                // Twelve String parameters sit in a row, so a swap here would
                                // still compile; check any change against the column list.
                                _tmpPack = new PackApi(_tmpPackId, _tmpName, _tmpOriginalsFileURL, _tmpCoverFileURL, _tmpColor,
                                        _tmpUserStatus, _tmpAuthId, _tmpUserName, _tmpRegion, _tmpLang, _tmpDescription,
                                        _tmpHumanAnalysis, _tmpCategories, _tmpStickerCount, _tmpDownloads, _tmpPriority,
                                        _tmpUpdatedAt, _tmpReleasedAt, _tmpActive, _tmpRevalidate, _tmpTrashed, _tmpDailyPack);
                            }
                            // Looking up by the row's packId again ties the right list to the
                            // right pack. A null key gives whatever was stored under null, if
                            // anything.
                            ArrayList<StickerApi> _tmpStickers = _collectionStickers.get(_cursor.getString(_cursorIndexOfPackId));
                            // This fallback means the model never receives a null sticker list.
                            if (_tmpStickers == null) {
                                _tmpStickers = new ArrayList<>();
                            }
                            // The model gets the very list that
                            // fetchRelationshipStickersAsStickerApi appended to, not a copy.
                            _result.add(new UserPackApiModel(_tmpPack, _tmpStickers));
                        }
                        // This is reached only once every row has been read; otherwise
                        // endTransaction below rolls the read back.
                        __db.setTransactionSuccessful();
                        // The return happens inside both try blocks, so the cursor is closed and
                        // the transaction ended before the LiveData receives the list.
                        return _result;
                    } finally {
                        // This inner finally closes the cursor before the outer one ends the
                        // transaction, even if a column lookup or a row mapping throws.
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    /**
     * Appends to each list in _map the stickers whose packUid equals that key. Keys with no
     * stickers keep their empty list.
     */
    private void fetchRelationshipStickersAsStickerApi(ArrayMap<String, ArrayList<StickerApi>> _map) {
        // keySet is a view of _map, so the IN list below holds exactly the map's current keys.
        Set<String> keySet = _map.keySet();
        // An empty key set sends no query at all, since an `IN ()` list would have nothing to
        // bind.
        if (!keySet.isEmpty()) {
            // Larger maps are cut into chunks, and each chunk is passed back into this method. No
            // chunk is bigger than the limit, so each recursive call goes straight to the query
            // branch.
            if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                // Query in chunks of 999 keys to stay within SQLite's bind-argument limit.
                ArrayMap<String, ArrayList<StickerApi>> _tmpInnerMap = new ArrayMap<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
                // With limit at 2500, the loop flushes after entries 999 and 1998, and the tail
                // flush handles the last 502. Each chunk takes the very list objects from _map, so
                // results land in the caller's lists.
                int tmpIndex = 0;
                int mapIndex = 0;
                int limit = _map.size();
                while (mapIndex < limit) {
                    // Walking by index with keyAt and valueAt relies on _map not changing during
                    // the loop; appending to its lists adds or removes no keys.
                    _tmpInnerMap.put(_map.keyAt(mapIndex), _map.valueAt(mapIndex));
                    mapIndex++;
                    tmpIndex++;
                    // For 1000 keys this triggers once, after the first 999, and the single
                    // leftover key goes to the tail flush.
                    if (tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                        fetchRelationshipStickersAsStickerApi(_tmpInnerMap);
                        _tmpInnerMap = new ArrayMap<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
                        tmpIndex = 0;
                    }
                }
                // This handles the final partial chunk; without it, keys past the last multiple of
                // 999 would get no stickers.
                if (tmpIndex > 0) {
                    fetchRelationshipStickersAsStickerApi(_tmpInnerMap);
                }
            } else {
                // This is the key count of this call, at most MAX_BIND_PARAMETER_CNT, because
                // larger maps took the branch above.
                int _inputSize = keySet.size();
                StringBuilder _stringBuilder = new StringBuilder();
                // There is no ORDER BY, so stickers within a pack arrive in whatever order SQLite
                // returns them, not by packOrder.
                _stringBuilder.append("SELECT `uid`,`packUid`,`fileURL`,`animatedFileURL`,`categories`,`aiScore`,`packOrder`,`active`,`updatedAt` FROM `stickers` WHERE `packUid` IN (");
                // Three keys give `IN (?,?,?)`, and _argCount below is then 3.
                StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
                _stringBuilder.append(")");
                // One bind argument per key, and nothing else is bound, so the count equals the
                // key count.
                int _argCount = _inputSize + 0;
                // The argument count given here must equal the number of placeholders written
                // above.
                RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _argCount);
                Iterator<String> _it = keySet.iterator();
                // Bind positions start at 1, so the keys fill positions 1 to _inputSize in key-set
                // order.
                int _argIndex = 1;
                while (_it.hasNext()) {
                    String _item = _it.next();
                    // A null key binds NULL, but `IN` never matches NULL, so no stickers are found
                    // for it.
                    if (_item == null) {
                        _statement.bindNull(_argIndex);
                    } else {
                        _statement.bindString(_argIndex, _item);
                    }
                    _argIndex++;
                }
                // No transaction is opened here; this relies on the caller's, which
                // getPacksWithStickers provides.
                Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfPackUid = CursorUtil.getColumnIndex(_cursor, "packUid");
                    // The code treats -1 as a missing column. Without packUid no sticker can be
                    // matched, so every list stays empty.
                    if (_cursorIndexOfPackUid != -1) {
                        int _cursorIndexOfUid = CursorUtil.getColumnIndex(_cursor, "uid");
                        // packUid is looked up a second time, for the StickerApi field, and both
                        // lookups give the same index.
                        int _cursorIndexOfPackUid2 = CursorUtil.getColumnIndex(_cursor, "packUid");
                        int _cursorIndexOfFileURL = CursorUtil.getColumnIndex(_cursor, "fileURL");
                        int _cursorIndexOfAnimatedFileURL = CursorUtil.getColumnIndex(_cursor, "animatedFileURL");
                        int _cursorIndexOfCategories = CursorUtil.getColumnIndex(_cursor, "categories");
                        int _cursorIndexOfAiScore = CursorUtil.getColumnIndex(_cursor, "aiScore");
                        int _cursorIndexOfPackOrder = CursorUtil.getColumnIndex(_cursor, "packOrder");
                        int _cursorIndexOfActive = CursorUtil.getColumnIndex(_cursor, "active");
                        int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndex(_cursor, "updatedAt");
                        // Each sticker row goes onto the one list under its packUid, so a pack's
                        // stickers gather across rows in cursor order.
                        while (_cursor.moveToNext()) {
                            // A row whose packUid is not a key in this map, such as a case
                            // mismatch, is skipped.
                            ArrayList<StickerApi> _tmpRelation = _map.get(_cursor.getString(_cursorIndexOfPackUid));
                            if (_tmpRelation != null) {
                                // Each column the code treats as missing falls back to null, 0,
                                // 0.0 or false instead of failing the whole load.
                                String _tmpUid = _cursorIndexOfUid == -1 ? null : _cursor.getString(_cursorIndexOfUid);
                                String _tmpPackUid = _cursorIndexOfPackUid2 == -1 ? null : _cursor.getString(_cursorIndexOfPackUid2);
                                String _tmpFileURL = _cursorIndexOfFileURL == -1 ? null : _cursor.getString(_cursorIndexOfFileURL);
                                String _tmpAnimatedFileURL = _cursorIndexOfAnimatedFileURL == -1 ? null : _cursor.getString(_cursorIndexOfAnimatedFileURL);
                                List<String> _tmpCategories = _cursorIndexOfCategories == -1 ? null : this.__stringListConverter.fromJson(_cursor.getString(_cursorIndexOfCategories));
                                float _tmpAiScore = _cursorIndexOfAiScore == -1 ? 0.0F : _cursor.getFloat(_cursorIndexOfAiScore);
                                int _tmpPackOrder = _cursorIndexOfPackOrder == -1 ? 0 : _cursor.getInt(_cursorIndexOfPackOrder);
                                boolean _tmpActive = _cursorIndexOfActive == -1 ? false : _cursor.getInt(_cursorIndexOfActive) != 0;
                                long _tmpUpdatedAt = _cursorIndexOfUpdatedAt == -1 ? 0L : _cursor.getLong(_cursorIndexOfUpdatedAt);
                                // Arguments follow the SELECT's column order (uid, packUid,
                                // fileURL, animatedFileURL, categories, aiScore, packOrder,
                                // active, updatedAt), so a change to one needs the same change to
                                // the other.
                                _tmpRelation.add(new StickerApi(_tmpUid, _tmpPackUid, _tmpFileURL, _tmpAnimatedFileURL, _tmpCategories, _tmpAiScore, _tmpPackOrder, _tmpActive, _tmpUpdatedAt));
                            }
                        }
                    }
                } finally {
                    // Closing in finally frees the cursor even when mapping a row throws; the
                    // caller's transaction stays open.
                    _cursor.close();
                }
            }
        }
    }
}
