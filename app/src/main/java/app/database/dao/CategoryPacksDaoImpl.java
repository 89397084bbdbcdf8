/*
 * Stores and reads categories in a Room-managed SQLite database, and pairs each category with its
 * packs through the category_packs junction table. Writes (insert, update, delete) go through
 * three statement adapters built once in the constructor, and each write runs on a coroutine
 * inside its own transaction. Reads either fetch the newest updatedAt value or page through
 * categories. For each page, the converter gathers the page's category ids, calls
 * fetchRelationshipPacks to fill one pack list per id, then rescans the cursor to pair every
 * category with its list. The database handle and the JSON list converter are the state the
 * methods share.
 */
package app.database.dao;

import android.database.Cursor;

import com.dravevex.stickers.api.database.entity.CategoryApi;
import com.dravevex.stickers.api.database.entity.PackApi;
import com.dravevex.stickers.api.database.relations.CategoryPacksApi;

import app.data.converter.StringListConverter;

import androidx.collection.ArrayMap;
import androidx.paging.DataSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class CategoryPacksDaoImpl implements CategoryDao {
    // Database every query and adapter runs against; the adapters and paging sources below are all
    // bound to this same instance.
    public final RoomDatabase __db;

    // Reusable insert statement for categories, created once here and bound anew for each entity
    // passed to insert.
    public final EntityInsertionAdapter<CategoryApi> __insertionAdapterOfCategoryApi;

    // Reusable delete statement; it matches rows by categoryId only, so the other fields of the
    // passed entity are ignored.
    public final EntityDeletionOrUpdateAdapter<CategoryApi> __deletionAdapterOfCategoryApi;

    // Reusable update statement; it rewrites all eight columns of the row whose categoryId matches
    // the entity's.
    public final EntityDeletionOrUpdateAdapter<CategoryApi> __updateAdapterOfCategoryApi;

    // Turns the JSON text stored in the packs.categories column back into a List of strings while
    // rows from fetchRelationshipPacks are read.
    public final StringListConverter __stringListConverter = new StringListConverter();

    public CategoryPacksDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Bind positions 1 to 8 must follow the column order in the INSERT text. Reordering one
        // without the other would store values in the wrong columns.
        this.__insertionAdapterOfCategoryApi = new EntityInsertionAdapter<CategoryApi>(__db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a row that conflicts on a unique constraint is replaced rather
                // than aborting the statement, so inserting an existing category overwrites it.
                return "INSERT OR REPLACE INTO `categories` (`categoryId`,`name`,`color`,`coverFileUrl`,`priority`,`active`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CategoryApi value) {
                // Nullable text fields are bound as SQL NULL when absent, since bindString does
                // not take a null value.
                if (value.getCategoryId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getCategoryId());
                }
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getColor() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getColor());
                }
                if (value.getCoverFileUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCoverFileUrl());
                }
                // Primitive fields need no null check. Priority is widened to a long for binding.
                stmt.bindLong(5, value.getPriority());
                final int _tmp;
                // The boolean is stored as an integer, true as 1 and false as 0. The readers below
                // treat any nonzero value as true.
                _tmp = value.getActive() ? 1 : 0;
                stmt.bindLong(6, _tmp);
                stmt.bindLong(7, value.getCreatedAt());
                stmt.bindLong(8, value.getUpdatedAt());
            }
        };
        this.__deletionAdapterOfCategoryApi = new EntityDeletionOrUpdateAdapter<CategoryApi>(__db) {
            @Override
            public String createQuery() {
                // Only the key is bound, so a category with a null id binds NULL and matches no
                // row, because NULL never equals anything in SQL.
                return "DELETE FROM `categories` WHERE `categoryId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CategoryApi value) {
                if (value.getCategoryId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getCategoryId());
                }
            }
        };
        this.__updateAdapterOfCategoryApi = new EntityDeletionOrUpdateAdapter<CategoryApi>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation cancel this statement and throw, which
                // then rolls back the surrounding transaction in update.
                return "UPDATE OR ABORT `categories` SET `categoryId` = ?,`name` = ?,`color` = ?,`coverFileUrl` = ?,`priority` = ?,`active` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `categoryId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CategoryApi value) {
                if (value.getCategoryId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getCategoryId());
                }
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getColor() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getColor());
                }
                if (value.getCoverFileUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCoverFileUrl());
                }
                stmt.bindLong(5, value.getPriority());
                final int _tmp;
                _tmp = value.getActive() ? 1 : 0;
                stmt.bindLong(6, _tmp);
                stmt.bindLong(7, value.getCreatedAt());
                stmt.bindLong(8, value.getUpdatedAt());
                // Position 9 feeds the WHERE clause with the same id written at position 1. The
                // row is found by the entity's own id, so this statement cannot change a
                // category's key.
                if (value.getCategoryId() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getCategoryId());
                }
            }
        };
    }

    // Fills each list in the map with the packs that the junction table links to the list's
    // categoryId key. Packs are appended to the lists already in the map, so the caller keeps its
    // own references and reads the results from them. An empty map runs no query.
    private void fetchRelationshipPacks(final ArrayMap<String, ArrayList<PackApi>> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        if (__mapKeySet.isEmpty()) {
            return;
        }
        // Query in batches of at most 999 keys
        if (_map.size() > 999) {
            // A map with more than 999 keys is split into chunks of at most 999, and each chunk
            // recurses into the single-query path, which keeps every IN list within SQLite's
            // bound-parameter limit. For 2000 keys the calls get 999, 999 and then 2 keys.
            ArrayMap<String, ArrayList<PackApi>> _tmpInnerMap = new ArrayMap<String, ArrayList<PackApi>>(999);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                // The inner map holds the very same list objects as the outer map, so packs added
                // during the recursive call land in the caller's lists.
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                // When a chunk is full it is flushed and a fresh map is started. Reusing the old
                // one would resend the keys already queried.
                if (_tmpIndex == 999) {
                    fetchRelationshipPacks(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<String, ArrayList<PackApi>>(999);
                    _tmpIndex = 0;
                }
            }
            // Flushes the remainder. Without this, the last partial chunk, such as the 2 keys in
            // the 2000-key case, would get no packs.
            if (_tmpIndex > 0) {
                fetchRelationshipPacks(_tmpInnerMap);
            }
            return;
        }
        StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SELECT `packs`.`packId` AS `packId`,`packs`.`name` AS `name`,`packs`.`originalsFileURL` AS `originalsFileURL`,`packs`.`coverFileURL` AS `coverFileURL`,`packs`.`color` AS `color`,`packs`.`userStatus` AS `userStatus`,`packs`.`authId` AS `authId`,`packs`.`userName` AS `userName`,`packs`.`region` AS `region`,`packs`.`lang` AS `lang`,`packs`.`description` AS `description`,`packs`.`humanAnalysis` AS `humanAnalysis`,`packs`.`categories` AS `categories`,`packs`.`stickers` AS `stickers`,`packs`.`downloads` AS `downloads`,`packs`.`priority` AS `priority`,`packs`.`updatedAt` AS `updatedAt`,`packs`.`releasedAt` AS `releasedAt`,`packs`.`active` AS `active`,`packs`.`revalidate` AS `revalidate`,`packs`.`trashed` AS `trashed`,`packs`.`dailyPack` AS `dailyPack`,_junction.`categoryId` FROM `category_packs` AS _junction INNER JOIN `packs` ON (_junction.`packId` = `packs`.`packId`) WHERE _junction.`categoryId` IN (");
        final int _inputSize = __mapKeySet.size();
        // One ? placeholder is added per key, so three keys give IN (?,?,?), and the argument
        // count below matches it exactly.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : __mapKeySet) {
            // A null key is bound as NULL, but IN never matches NULL, so such a category's list
            // stays empty.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // Runs the query directly on the calling thread, with no cancellation signal. The callers
        // here invoke it from inside a page load.
        final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
        try {
            // getColumnIndex returns -1 for a missing column. Each field below checks for this and
            // falls back to null for text, 0 for numbers or false for flags.
            final int _cursorIndexOfPackId = CursorUtil.getColumnIndex(_cursor, "packId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
            final int _cursorIndexOfOriginalsFileURL = CursorUtil.getColumnIndex(_cursor, "originalsFileURL");
            final int _cursorIndexOfCoverFileURL = CursorUtil.getColumnIndex(_cursor, "coverFileURL");
            final int _cursorIndexOfColor = CursorUtil.getColumnIndex(_cursor, "color");
            final int _cursorIndexOfUserStatus = CursorUtil.getColumnIndex(_cursor, "userStatus");
            final int _cursorIndexOfAuthId = CursorUtil.getColumnIndex(_cursor, "authId");
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndex(_cursor, "userName");
            final int _cursorIndexOfRegion = CursorUtil.getColumnIndex(_cursor, "region");
            final int _cursorIndexOfLang = CursorUtil.getColumnIndex(_cursor, "lang");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(_cursor, "description");
            final int _cursorIndexOfHumanAnalysis = CursorUtil.getColumnIndex(_cursor, "humanAnalysis");
            final int _cursorIndexOfCategories = CursorUtil.getColumnIndex(_cursor, "categories");
            final int _cursorIndexOfStickers = CursorUtil.getColumnIndex(_cursor, "stickers");
            final int _cursorIndexOfDownloads = CursorUtil.getColumnIndex(_cursor, "downloads");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndex(_cursor, "priority");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndex(_cursor, "updatedAt");
            final int _cursorIndexOfReleasedAt = CursorUtil.getColumnIndex(_cursor, "releasedAt");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndex(_cursor, "active");
            final int _cursorIndexOfRevalidate = CursorUtil.getColumnIndex(_cursor, "revalidate");
            final int _cursorIndexOfTrashed = CursorUtil.getColumnIndex(_cursor, "trashed");
            final int _cursorIndexOfDailyPack = CursorUtil.getColumnIndex(_cursor, "dailyPack");
            while (_cursor.moveToNext()) {
                // Column 22 is the junction's categoryId
                final ArrayList<PackApi> _tmpRelation = _map.get(_cursor.getString(22));
                // A row whose category id is not a key in this map gets no list, and the row is
                // skipped.
                if (_tmpRelation != null) {
                    final String _tmpPackId;
                    if (_cursorIndexOfPackId == -1) {
                        _tmpPackId = null;
                    } else {
                        _tmpPackId = _cursor.getString(_cursorIndexOfPackId);
                    }
                    final String _tmpName;
                    if (_cursorIndexOfName == -1) {
                        _tmpName = null;
                    } else {
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                    }
                    final String _tmpOriginalsFileURL;
                    if (_cursorIndexOfOriginalsFileURL == -1) {
                        _tmpOriginalsFileURL = null;
                    } else {
                        _tmpOriginalsFileURL = _cursor.getString(_cursorIndexOfOriginalsFileURL);
                    }
                    final String _tmpCoverFileURL;
                    if (_cursorIndexOfCoverFileURL == -1) {
                        _tmpCoverFileURL = null;
                    } else {
                        _tmpCoverFileURL = _cursor.getString(_cursorIndexOfCoverFileURL);
                    }
                    final String _tmpColor;
                    if (_cursorIndexOfColor == -1) {
                        _tmpColor = null;
                    } else {
                        _tmpColor = _cursor.getString(_cursorIndexOfColor);
                    }
                    final String _tmpUserStatus;
                    if (_cursorIndexOfUserStatus == -1) {
                        _tmpUserStatus = null;
                    } else {
                        _tmpUserStatus = _cursor.getString(_cursorIndexOfUserStatus);
                    }
                    final String _tmpAuthId;
                    if (_cursorIndexOfAuthId == -1) {
                        _tmpAuthId = null;
                    } else {
                        _tmpAuthId = _cursor.getString(_cursorIndexOfAuthId);
                    }
                    final String _tmpUserName;
                    if (_cursorIndexOfUserName == -1) {
                        _tmpUserName = null;
                    } else {
                        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                    }
                    final String _tmpRegion;
                    if (_cursorIndexOfRegion == -1) {
                        _tmpRegion = null;
                    } else {
                        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                    }
                    final String _tmpLang;
                    if (_cursorIndexOfLang == -1) {
                        _tmpLang = null;
                    } else {
                        _tmpLang = _cursor.getString(_cursorIndexOfLang);
                    }
                    final String _tmpDescription;
                    if (_cursorIndexOfDescription == -1) {
                        _tmpDescription = null;
                    } else {
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                    }
                    final String _tmpHumanAnalysis;
                    if (_cursorIndexOfHumanAnalysis == -1) {
                        _tmpHumanAnalysis = null;
                    } else {
                        _tmpHumanAnalysis = _cursor.getString(_cursorIndexOfHumanAnalysis);
                    }
                    final List<String> _tmpCategories;
                    if (_cursorIndexOfCategories == -1) {
                        _tmpCategories = null;
                    } else {
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfCategories);
                        // The raw JSON text is decoded into a list. A missing column yields a null
                        // list instead of calling the converter.
                        _tmpCategories = __stringListConverter.fromJson(_tmp);
                    }
                    final int _tmpStickers;
                    if (_cursorIndexOfStickers == -1) {
                        _tmpStickers = 0;
                    } else {
                        _tmpStickers = _cursor.getInt(_cursorIndexOfStickers);
                    }
                    final int _tmpDownloads;
                    if (_cursorIndexOfDownloads == -1) {
                        _tmpDownloads = 0;
                    } else {
                        _tmpDownloads = _cursor.getInt(_cursorIndexOfDownloads);
                    }
                    final int _tmpPriority;
                    if (_cursorIndexOfPriority == -1) {
                        _tmpPriority = 0;
                    } else {
                        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                    }
                    final long _tmpUpdatedAt;
                    if (_cursorIndexOfUpdatedAt == -1) {
                        _tmpUpdatedAt = 0;
                    } else {
                        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                    }
                    final long _tmpReleasedAt;
                    if (_cursorIndexOfReleasedAt == -1) {
                        _tmpReleasedAt = 0;
                    } else {
                        _tmpReleasedAt = _cursor.getLong(_cursorIndexOfReleasedAt);
                    }
                    final boolean _tmpActive;
                    final int _tmp_1;
                    if (_cursorIndexOfActive == -1) {
                        _tmp_1 = 0;
                    } else {
                        _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
                    }
                    // Flags read as integers become true for any nonzero value. For example, a
                    // stored 1 or 2 gives true and a stored 0 gives false.
                    _tmpActive = _tmp_1 != 0;
                    final boolean _tmpRevalidate;
                    final int _tmp_2;
                    if (_cursorIndexOfRevalidate == -1) {
                        _tmp_2 = 0;
                    } else {
                        _tmp_2 = _cursor.getInt(_cursorIndexOfRevalidate);
                    }
                    _tmpRevalidate = _tmp_2 != 0;
                    final boolean _tmpTrashed;
                    final int _tmp_3;
                    if (_cursorIndexOfTrashed == -1) {
                        _tmp_3 = 0;
                    } else {
                        _tmp_3 = _cursor.getInt(_cursorIndexOfTrashed);
                    }
                    _tmpTrashed = _tmp_3 != 0;
                    final boolean _tmpDailyPack;
                    final int _tmp_4;
                    if (_cursorIndexOfDailyPack == -1) {
                        _tmp_4 = 0;
                    } else {
                        _tmp_4 = _cursor.getInt(_cursorIndexOfDailyPack);
                    }
                    _tmpDailyPack = _tmp_4 != 0;
                    // A pack linked to several categories in the page is built once per matching
                    // junction row, so each category's list gets its own PackApi object.
                    _tmpRelation.add(new PackApi(_tmpPackId,_tmpName,_tmpOriginalsFileURL,_tmpCoverFileURL,_tmpColor,_tmpUserStatus,_tmpAuthId,_tmpUserName,_tmpRegion,_tmpLang,_tmpDescription,_tmpHumanAnalysis,_tmpCategories,_tmpStickers,_tmpDownloads,_tmpPriority,_tmpUpdatedAt,_tmpReleasedAt,_tmpActive,_tmpRevalidate,_tmpTrashed,_tmpDailyPack));
                }
            }
        } finally {
            // The cursor is closed even if building a PackApi throws, so a bad row cannot leak it.
            _cursor.close();
        }
    }

    @Override
    public Object delete(final CategoryApi category, Continuation<? super Unit> $completion) {
        // The true flag asks Room to treat this as a write. The callable still opens its own
        // transaction around the delete.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // setTransactionSuccessful is reached only if the adapter call returns. If it
                // throws, endTransaction in the finally block rolls the delete back.
                __db.beginTransaction();
                try {
                    __deletionAdapterOfCategoryApi.handle(category);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public DataSource.Factory<Integer, CategoryPacksApi> getCategoryPacks() {
        // Sorts by priority from high to low and then by name from A to Z. For example, (5,"b"),
        // (1,"c") and (5,"a") come back as (5,"a"), (5,"b"), (1,"c").
        final String _sql = "SELECT * FROM categories ORDER BY priority DESC, name ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new DataSource.Factory<Integer, CategoryPacksApi>() {
            @Override
            public LimitOffsetDataSource<CategoryPacksApi> create() {
                // The source pages the base query with LIMIT and OFFSET, runs each page in a
                // transaction, and is invalidated when any of the three named tables changes. This
                // is why pack edits also refresh the category pages.
                return new LimitOffsetDataSource<CategoryPacksApi>(__db, _statement, true, new String[]{"category_packs","packs","categories"}) {
                    @Override
                    public List<CategoryPacksApi> convertRows(Cursor cursor) {
                        // Unlike in fetchRelationshipPacks, a missing category column throws here
                        // instead of defaulting, since these columns come from SELECT * on
                        // categories.
                        final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(cursor, "categoryId");
                        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                        final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(cursor, "color");
                        final int _cursorIndexOfCoverFileUrl = CursorUtil.getColumnIndexOrThrow(cursor, "coverFileUrl");
                        final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(cursor, "priority");
                        final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(cursor, "active");
                        final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
                        final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
                        // The first pass makes one empty list per distinct category id on this
                        // page. A repeated id keeps its first list, so rows with the same id share
                        // one list.
                        final ArrayMap<String, ArrayList<PackApi>> _collectionPacks = new ArrayMap<String, ArrayList<PackApi>>();
                        while (cursor.moveToNext()) {
                            final String _tmpKey = cursor.getString(_cursorIndexOfCategoryId);
                            if (_collectionPacks.get(_tmpKey) == null) {
                                _collectionPacks.put(_tmpKey, new ArrayList<PackApi>());
                            }
                        }
                        // Rewinds to before the first row. Without it the second pass would start
                        // at the end and return an empty page.
                        cursor.moveToPosition(-1);
                        // One batched lookup fills every list of the page at once, instead of one
                        // query per category.
                        fetchRelationshipPacks(_collectionPacks);
                        final List<CategoryPacksApi> _result = new ArrayList<CategoryPacksApi>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            final CategoryApi _tmpCategory;
                            // The category is null only when all eight columns are NULL. If any
                            // one of them holds a value, a full CategoryApi is built.
                            if (!(cursor.isNull(_cursorIndexOfCategoryId) && cursor.isNull(_cursorIndexOfName) && cursor.isNull(_cursorIndexOfColor) && cursor.isNull(_cursorIndexOfCoverFileUrl) && cursor.isNull(_cursorIndexOfPriority) && cursor.isNull(_cursorIndexOfActive) && cursor.isNull(_cursorIndexOfCreatedAt) && cursor.isNull(_cursorIndexOfUpdatedAt))) {
                                final String _tmpCategoryId;
                                _tmpCategoryId = cursor.getString(_cursorIndexOfCategoryId);
                                final String _tmpName;
                                _tmpName = cursor.getString(_cursorIndexOfName);
                                final String _tmpColor;
                                _tmpColor = cursor.getString(_cursorIndexOfColor);
                                final String _tmpCoverFileUrl;
                                _tmpCoverFileUrl = cursor.getString(_cursorIndexOfCoverFileUrl);
                                final int _tmpPriority;
                                _tmpPriority = cursor.getInt(_cursorIndexOfPriority);
                                final boolean _tmpActive;
                                final int _tmp;
                                _tmp = cursor.getInt(_cursorIndexOfActive);
                                _tmpActive = _tmp != 0;
                                final long _tmpCreatedAt;
                                _tmpCreatedAt = cursor.getLong(_cursorIndexOfCreatedAt);
                                final long _tmpUpdatedAt;
                                _tmpUpdatedAt = cursor.getLong(_cursorIndexOfUpdatedAt);
                                _tmpCategory = new CategoryApi(_tmpCategoryId,_tmpName,_tmpColor,_tmpCoverFileUrl,_tmpPriority,_tmpActive,_tmpCreatedAt,_tmpUpdatedAt);
                            } else  {
                                _tmpCategory = null;
                            }
                            // The packs are looked up by the row's id even when the category
                            // itself is null. A missing list is replaced by an empty one, so every
                            // item carries a non-null list.
                            ArrayList<PackApi> _tmpPacksCollection = _collectionPacks.get(cursor.getString(_cursorIndexOfCategoryId));
                            if (_tmpPacksCollection == null) {
                                _tmpPacksCollection = new ArrayList<PackApi>();
                            }
                            final CategoryPacksApi _item = new CategoryPacksApi(_tmpCategory, _tmpPacksCollection);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    @Override
    public Object getLastUpdateAt(Continuation<? super Long> $completion) {
        // SQLite sorts NULL below every value, so in descending order a NULL updatedAt is chosen
        // only if every row is NULL.
        final String _sql = "SELECT updatedAt FROM categories ORDER BY updatedAt DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return CoroutinesRoom.execute(__db, false, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    Long _result;
                    // An empty table leaves no first row, so the result is null instead of a
                    // number.
                    if (_cursor.moveToFirst()) {
                        final Long _tmp;
                        // A NULL value is reported as null, not as 0, which getLong alone would
                        // return.
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(0);
                        }
                        _result = _tmp;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // The statement is released after the cursor closes, returning it to Room's
                    // shared query pool.
                    _statement.release();
                }
            }
        }, $completion);
    }

    @Override
    public Object insert(final CategoryApi[] categories,
            Continuation<? super Unit> $completion) {
        // All given categories are written in one transaction, so if one insert fails, none of
        // them are kept.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // Each element is bound and run through the same reused insert statement, in
                    // array order. An empty array writes nothing.
                    __insertionAdapterOfCategoryApi.insert(categories);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    // Updates every given category by its id inside one transaction. An id with no matching row
    // changes nothing and raises no error.
    public Object update(final CategoryApi[] categories,
            Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // handleMultiple runs the update once per element. The count of changed rows
                    // it returns is ignored here.
                    __updateAdapterOfCategoryApi.handleMultiple(categories);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }
}
