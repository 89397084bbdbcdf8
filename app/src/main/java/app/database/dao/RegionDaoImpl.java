/*
 * Keeps a regions table of code, value and conversionValue through Room. The constructor builds
 * three statement adapters: insert with replace on conflict, delete keyed by code, and update
 * keyed by code. The DAO methods either reuse these adapters or, in getRegion, query a single row
 * by code. Each write runs in its own transaction that commits only if the adapter returns
 * normally. getRegion also reads inside a transaction and hands back null when no row has the
 * code.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.dravevex.stickers.api.database.entity.RegionApi;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for the `regions` table. Every method hands its work to CoroutinesRoom.execute and
 * delivers the result through the continuation `$completion`. The `true` argument runs the callable
 * in a transaction context.
 */
public final class RegionDaoImpl implements RegionDao {
    /**
     * Database shared by all adapters and every suspend method.
     */
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<RegionApi> __insertionAdapterOfRegionApi;
    /**
     * Binds only code, so a delete matches on code alone; the value fields of the passed RegionApi
     * play no part.
     */
    public final EntityDeletionOrUpdateAdapter<RegionApi> __deletionAdapterOfRegionApi;
    public final EntityDeletionOrUpdateAdapter<RegionApi> __updateAdapterOfRegionApi;

    public RegionDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRegionApi = new EntityInsertionAdapter<RegionApi>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `regions` (`code`,`value`,`conversionValue`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RegionApi value) {
                if (value.getCode() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getCode());
                }
                // value and conversionValue are primitive doubles, so they are bound directly with
                // no null branch.
                statement.bindDouble(2, value.getValue());
                statement.bindDouble(3, value.getConversionValue());
            }
        };
        this.__deletionAdapterOfRegionApi = new EntityDeletionOrUpdateAdapter<RegionApi>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `regions` WHERE `code` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RegionApi value) {
                if (value.getCode() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getCode());
                }
            }
        };
        this.__updateAdapterOfRegionApi = new EntityDeletionOrUpdateAdapter<RegionApi>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT stops the statement on a constraint violation; an object whose code has
                // no row simply updates nothing, without error.
                return "UPDATE OR ABORT `regions` SET `code` = ?,`value` = ?,`conversionValue` = ? WHERE `code` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RegionApi value) {
                if (value.getCode() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getCode());
                }
                statement.bindDouble(2, value.getValue());
                statement.bindDouble(3, value.getConversionValue());
                // The fourth slot binds the same code for the WHERE clause, so an update can never
                // change a row's code; RegionApi("X", …) rewrites only row X.
                if (value.getCode() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getCode());
                }
            }
        };
    }

    @Override
    public Object insert(final RegionApi[] regions, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // If the adapter throws, setTransactionSuccessful is skipped and endTransaction
                // rolls back every row of `regions`, so a partial insert is never committed.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfRegionApi.insert(regions);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Deletes the row with region's code; the affected-row count from handle is discarded, so a
     * missing code is a silent no-op.
     */
    public Object delete(final RegionApi region, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    __deletionAdapterOfRegionApi.handle(region);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * handleMultiple runs the update once per element; all of them share one transaction, so an
     * exception on a later element also rolls back the earlier ones.
     */
    public Object update(final RegionApi[] regions, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    __updateAdapterOfRegionApi.handleMultiple(regions);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object getRegion(final String code, Continuation<? super RegionApi> $completion) {
        // The statement is bound before the callable is queued, and the callable releases it after
        // its single use.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM regions WHERE code = ?", 1);
        // A null code binds NULL, which `code = ?` never matches, so the continuation receives
        // null.
        if (code == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, code);
        }
        return CoroutinesRoom.execute(__db, true, new Callable<RegionApi>() {
            @Override
            public RegionApi call() throws Exception {
                __db.beginTransaction();
                try {
                    Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                    try {
                        // Resolves each column's index in the cursor by its name
                        final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
                        final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
                        final int _cursorIndexOfConversionValue = CursorUtil.getColumnIndexOrThrow(_cursor, "conversionValue");
                        final RegionApi _result;
                        // Only the first match is mapped; an empty cursor leads to a null result
                        // instead of an exception.
                        if (_cursor.moveToFirst()) {
                          final String _tmpCode;
                          _tmpCode = _cursor.getString(_cursorIndexOfCode);
                          final double _tmpValue;
                          _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
                          final double _tmpConversionValue;
                          _tmpConversionValue = _cursor.getDouble(_cursorIndexOfConversionValue);
                          _result = new RegionApi(_tmpCode,_tmpValue,_tmpConversionValue);
                        } else {
                          _result = null;
                        }
                        // Nothing is written here; marking the transaction successful lets
                        // endTransaction finish normally instead of rolling back.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        // The cursor and statement are freed even when mapping throws, before the
                        // outer finally ends the transaction.
                        _cursor.close();
                        _statement.release();
                    }
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }
}
