/*
 * Persists StickerApi rows in the `stickers` table through Room's adapter classes. Each suspend
 * method hands a Callable to CoroutinesRoom.execute, so the write runs inside a transaction, and
 * the caller resumes when it finishes. The constructor builds one adapter or shared statement per
 * SQL string. Insert and update share bindSticker, so both fill the same nine columns in the same
 * order. Every write begins a transaction, marks it successful only after the statement runs, and
 * ends it in finally, so an exception rolls back the whole batch.
 */
package app.pack.dao;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.converter.StringListConverter;

import com.dravevex.stickers.api.database.entity.StickerApi;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room-style DAO for the `stickers` table of the user's database: each write binds a StickerApi
 * into fixed SQL keyed by uid.
 */
public final class StickerApiDaoImpl implements StickerApiDao {
    public final RoomDatabase __db;

    /**
     * Uses INSERT OR REPLACE, so a sticker whose uid already has a row overwrites that row instead
     * of failing. This lets insert also act as an upsert.
     */
    public final EntityInsertionAdapter<StickerApi> __insertionAdapterOfStickerApi;

    public final EntityDeletionOrUpdateAdapter<StickerApi> __deletionAdapterOfStickerApi;

    public final EntityDeletionOrUpdateAdapter<StickerApi> __updateAdapterOfStickerApi;

    /**
     * Acquired and released on each call to delete(String), so Room reuses one compiled statement
     * instead of preparing the SQL every time.
     */
    public final SharedSQLiteStatement __preparedStmtOfDelete;

    /**
     * Turns the categories list into a JSON string for its column; this single instance serves
     * every bind.
     */
    public final StringListConverter __stringListConverter = new StringListConverter();

    public StickerApiDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfStickerApi = new EntityInsertionAdapter<StickerApi>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `stickers` (`uid`,`packUid`,`fileURL`,`animatedFileURL`,`categories`,`aiScore`,`packOrder`,`active`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, StickerApi entity) {
                bindSticker(statement, entity);
            }
        };
        this.__deletionAdapterOfStickerApi = new EntityDeletionOrUpdateAdapter<StickerApi>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `stickers` WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, StickerApi entity) {
                statement.bindString(1, entity.getUid());
            }
        };
        this.__updateAdapterOfStickerApi = new EntityDeletionOrUpdateAdapter<StickerApi>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `stickers` SET `uid` = ?,`packUid` = ?,`fileURL` = ?,`animatedFileURL` = ?,`categories` = ?,`aiScore` = ?,`packOrder` = ?,`active` = ?,`updatedAt` = ? WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, StickerApi entity) {
                bindSticker(statement, entity);
                // Position 10 is the WHERE placeholder, so the uid is bound a second time to pick
                // the row. A sticker with no stored row updates nothing.
                statement.bindString(10, entity.getUid());
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM stickers WHERE uid = ?";
            }
        };
    }

    // Positions 1 to 9 follow the column list of the insert and update statements.
    private void bindSticker(SupportSQLiteStatement statement, StickerApi entity) {
        statement.bindString(1, entity.getUid());
        statement.bindString(2, entity.getPackUid());
        statement.bindString(3, entity.getFileURL());
        // A null animated URL or categories list is stored as SQL NULL rather than passed to
        // bindString or the converter.
        if (entity.getAnimatedFileURL() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, entity.getAnimatedFileURL());
        }
        if (entity.getCategories() == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, __stringListConverter.toJson(entity.getCategories()));
        }
        statement.bindDouble(6, entity.getAiScore());
        statement.bindLong(7, entity.getPackOrder());
        // The boolean active is stored as an integer, so true binds 1 and false binds 0 at
        // position 8.
        statement.bindLong(8, entity.getActive() ? 1 : 0);
        statement.bindLong(9, entity.getUpdatedAt());
    }

    @Override
    public Object insert(final StickerApi[] stickers, Continuation<? super Unit> $completion) {
        // The true argument makes Room run the Callable on its transaction executor. The suspend
        // call resumes $completion with Unit once the callable returns.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // All stickers in the array are written inside one transaction, so a failure
                    // part way through leaves none of them inserted.
                    __insertionAdapterOfStickerApi.insert(stickers);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object update(final StickerApi[] stickers, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // handleMultiple runs the UPDATE once per sticker, binding each one through
                    // the adapter's bind.
                    __updateAdapterOfStickerApi.handleMultiple(stickers);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object delete(final StickerApi sticker, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // Deletes the row that matches the sticker's uid; no other field of the entity
                    // is read.
                    __deletionAdapterOfStickerApi.handle(sticker);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object delete(final String id, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The statement is acquired and bound before the transaction opens. It is released
                // in finally after the transaction ends, so it goes back to the pool even when
                // executeUpdateDelete throws.
                SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
                _stmt.bindString(1, id);
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDelete.release(_stmt);
                }
            }
        }, $completion);
    }
}
