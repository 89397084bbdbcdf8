/*
 * Stores billing product details in the AugmentedSkuDetails table and reads them back through
 * Room. Writes go through one insertion adapter built in the constructor, which binds eight
 * columns by position into an INSERT OR REPLACE statement inside a transaction. Reads come in two
 * shapes. getById is a blocking lookup that returns one row or null. Two LiveData queries,
 * filtered on type 'inapp' or 'subs', rerun whenever Room's invalidation tracker sees the table
 * change. Every read path maps a cursor row into AugmentedSkuDetails the same way, turning the
 * integer canPurchase column back into a boolean.
 */
package app.billing.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.dravevex.stickers.billing.database.entity.AugmentedSkuDetails;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.android.billingclient.api.SkuDetails;

/**
 * Implements SkuDetailsDao over one RoomDatabase; the database and the insertion adapter are
 * created once and shared by every call on this instance.
 */
public final class AugmentedSkuDaoImpl implements SkuDetailsDao {
    /**
     * Database used by all methods for transactions, queries and the invalidation tracker behind
     * the LiveData results.
     */
    public final RoomDatabase __db;
    /**
     * Reused by insert(AugmentedSkuDetails); it prepares the SQL from createQuery and calls bind
     * once per entity before executing.
     */
    public final EntityInsertionAdapter<AugmentedSkuDetails> __insertionAdapterOfAugmentedSkuDetails;

    public AugmentedSkuDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAugmentedSkuDetails = new EntityInsertionAdapter<AugmentedSkuDetails>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means a row that clashes on a unique or primary key is deleted and
                // replaced rather than failing the insert; the column order here fixes the 1-based
                // indexes that bind uses below.
                return "INSERT OR REPLACE INTO `AugmentedSkuDetails` (`canPurchase`,`sku`,`type`,`price`,`title`,`description`,`currencyCode`,`originalJson`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AugmentedSkuDetails value) {
                // canPurchase is kept as an integer: true is stored as 1 and false as 0, and
                // readers turn any nonzero value back into true.
                final int _tmp;
                _tmp = value.getCanPurchase() ? 1 : 0;
                statement.bindLong(1, _tmp);
                // Each string column goes through bindNull when its getter returns null, so a
                // missing field becomes SQL NULL instead of reaching bindString.
                if (value.getSku() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getSku());
                }
                if (value.getType() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getType());
                }
                if (value.getPrice() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getPrice());
                }
                if (value.getTitle() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getTitle());
                }
                if (value.getDescription() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getDescription());
                }
                if (value.getCurrencyCode() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getCurrencyCode());
                }
                if (value.getOriginalJson() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getOriginalJson());
                }
            }
        };
    }

    /**
     * Writes one entity; if the adapter throws, setTransactionSuccessful is skipped and
     * endTransaction rolls the write back.
     */
    @Override
    public void insert(final AugmentedSkuDetails skuDetails) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAugmentedSkuDetails.insert(skuDetails);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Passes this DAO into the interface's default implementation, so any DAO calls it makes land
     * on this instance and share the outer transaction; the transaction commits only if that call
     * returns normally, and its result is returned unchanged.
     */
    @Override
    public SkuDetails insert(final SkuDetails skuDetails) {
        __db.beginTransaction();
        try {
            // Runs the interface's default implementation inside a transaction
            final SkuDetails _result = SkuDetailsDao.DefaultImpls.insert(this, skuDetails);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Blocking lookup that runs on the calling thread and returns the first row whose sku equals
     * skuId, or null when none matches.
     */
    @Override
    public AugmentedSkuDetails getById(final String skuId) {
        // Takes a statement with one argument slot from Room's pool; the finally block returns it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AugmentedSkuDetails WHERE sku = ?", 1);
        // A null skuId binds NULL, and `sku = NULL` is never true in SQL, so a null id always
        // yields a null result.
        if (skuId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, skuId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Resolves each column's index in the cursor by its name
            final int _cursorIndexOfCanPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "canPurchase");
            final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyCode");
            final int _cursorIndexOfOriginalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "originalJson");
            final AugmentedSkuDetails _result;
            // Only the first row is read; on an empty cursor moveToFirst is false and the method
            // returns null rather than throwing.
            if (_cursor.moveToFirst()) {
              final boolean _tmpCanPurchase;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfCanPurchase);
              // Any nonzero integer becomes true, for example 1 gives true and 0 gives false.
              _tmpCanPurchase = _tmp != 0;
              final String _tmpSku;
              _tmpSku = _cursor.getString(_cursorIndexOfSku);
              final String _tmpType;
              _tmpType = _cursor.getString(_cursorIndexOfType);
              final String _tmpPrice;
              _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
              final String _tmpTitle;
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              final String _tmpDescription;
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
              final String _tmpCurrencyCode;
              _tmpCurrencyCode = _cursor.getString(_cursorIndexOfCurrencyCode);
              final String _tmpOriginalJson;
              _tmpOriginalJson = _cursor.getString(_cursorIndexOfOriginalJson);
              _result = new AugmentedSkuDetails(_tmpCanPurchase,_tmpSku,_tmpType,_tmpPrice,_tmpTitle,_tmpDescription,_tmpCurrencyCode,_tmpOriginalJson);
            } else {
              _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the statement in finally frees both even when a
            // column lookup or mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns LiveData of every 'inapp' row; while it is observed, Room reruns call whenever
     * AugmentedSkuDetails is invalidated, and the false argument runs the query outside a
     * transaction.
     */
    @Override
    public LiveData<List<AugmentedSkuDetails>> getInAppSkuDetails() {
        // Acquired once and reused by every rerun of call, so it cannot be released after each
        // query; only finalize releases it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AugmentedSkuDetails WHERE type = 'inapp'", 0);
        return __db.getInvalidationTracker().createLiveData(new String[]{"AugmentedSkuDetails"}, false, new Callable<List<AugmentedSkuDetails>>() {
            @Override
            public void finalize() {
                _statement.release();
            }

            @Override
            public List<AugmentedSkuDetails> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfCanPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "canPurchase");
                    final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyCode");
                    final int _cursorIndexOfOriginalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "originalJson");
                    // Capacity comes from the row count; an empty table gives an empty list, never
                    // null.
                    final List<AugmentedSkuDetails> _result = new ArrayList<>(_cursor.getCount());
                    // The cursor starts before the first row, so moveToNext visits each row
                    // exactly once in query order.
                    while(_cursor.moveToNext()) {
                        final AugmentedSkuDetails _item;
                        final boolean _tmpCanPurchase;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfCanPurchase);
                        _tmpCanPurchase = _tmp != 0;
                        final String _tmpSku;
                        _tmpSku = _cursor.getString(_cursorIndexOfSku);
                        final String _tmpType;
                        _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpPrice;
                        _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        final String _tmpCurrencyCode;
                        _tmpCurrencyCode = _cursor.getString(_cursorIndexOfCurrencyCode);
                        final String _tmpOriginalJson;
                        _tmpOriginalJson = _cursor.getString(_cursorIndexOfOriginalJson);
                        _item = new AugmentedSkuDetails(_tmpCanPurchase,_tmpSku,_tmpType,_tmpPrice,_tmpTitle,_tmpDescription,_tmpCurrencyCode,_tmpOriginalJson);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Same observable query as getInAppSkuDetails, with its own statement and the same row
     * mapping, but filtered on type 'subs'.
     */
    @Override
    public LiveData<List<AugmentedSkuDetails>> getSubscriptionSkuDetails() {
        // The filter matches the literal 'subs' exactly; rows with any other type, or a NULL type,
        // appear in neither this list nor the in-app one.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AugmentedSkuDetails WHERE type = 'subs'", 0);
        return __db.getInvalidationTracker().createLiveData(new String[]{"AugmentedSkuDetails"}, false, new Callable<List<AugmentedSkuDetails>>() {
            @Override
            public void finalize() {
                _statement.release();
            }

            @Override
            public List<AugmentedSkuDetails> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfCanPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "canPurchase");
                    final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyCode");
                    final int _cursorIndexOfOriginalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "originalJson");
                    final List<AugmentedSkuDetails> _result = new ArrayList<>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final AugmentedSkuDetails _item;
                        final boolean _tmpCanPurchase;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfCanPurchase);
                        _tmpCanPurchase = _tmp != 0;
                        final String _tmpSku;
                        _tmpSku = _cursor.getString(_cursorIndexOfSku);
                        final String _tmpType;
                        _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpPrice;
                        _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        final String _tmpCurrencyCode;
                        _tmpCurrencyCode = _cursor.getString(_cursorIndexOfCurrencyCode);
                        final String _tmpOriginalJson;
                        _tmpOriginalJson = _cursor.getString(_cursorIndexOfOriginalJson);
                        _item = new AugmentedSkuDetails(_tmpCanPurchase,_tmpSku,_tmpType,_tmpPrice,_tmpTitle,_tmpDescription,_tmpCurrencyCode,_tmpOriginalJson);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }
}
