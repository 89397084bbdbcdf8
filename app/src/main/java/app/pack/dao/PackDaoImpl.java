/*
 * Reads and deletes sticker packs in a Room-backed SQLite database through suspend-style methods.
 * Each method runs a Callable in a transaction via CoroutinesRoom. Deletion binds each pack's id
 * into one prepared DELETE and runs it for every pack in the array. Reading loads all pack rows
 * newest-updated first, collects their category ids, fetches every sticker whose categoryID
 * matches one of them in batched IN queries, and pairs each pack with its sticker list. The
 * sticker lists are filled before the pack rows become objects, so the cursor is walked twice and
 * rewound in between.
 */
package app.pack.dao;

import android.database.Cursor;
import androidx.room.util.CursorUtil;

import androidx.collection.ArrayMap;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dravevex.stickers.profile.database.entity.PackEntity;
import com.dravevex.stickers.profile.database.entity.StickerEntity;
import com.dravevex.stickers.profile.database.entity.relationship.UserPackModel;

import app.data.converter.StringListConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Holds the database, a prepared delete adapter and a JSON list converter, all created once per
 * instance and reused by every call.
 */
public final class PackDaoImpl implements PackDao {
  /**
   * Each query and transaction runs against this database, and the delete adapter is built from
   * it.
   */
  public final RoomDatabase __db;

  /**
   * Its statement matches rows by packId only, so the other fields of a passed entity have no
   * effect on which row is deleted.
   */
  public final EntityDeletionOrUpdateAdapter<PackEntity> __deletionAdapterOfPackEntity;

  /**
   * Turns the stored text of the groups column into a List<String> when a pack row is read.
   */
  public final StringListConverter __stringListConverter = new StringListConverter();

  /**
   * Stores the database and builds the delete adapter against it; no statement runs until a DAO
   * method is called.
   */
  public PackDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter supplies the SQL and the binding rule, and handleMultiple calls bind
    // once per entity and runs the statement each time.
    this.__deletionAdapterOfPackEntity = new EntityDeletionOrUpdateAdapter<PackEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `packs` WHERE `packId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PackEntity entity) {
        // A null packId is bound as SQL NULL, and `packId = NULL` is never true in SQLite, so such
        // an entity deletes no row rather than failing.
        if (entity.getPackId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getPackId());
        }
      }
    };
  }

  /**
   * Returns whatever CoroutinesRoom.execute returns, which is either Unit or a suspension marker
   * that the Kotlin caller resolves through the continuation.
   */
  @Override
  public Object delete(final PackEntity[] packs,
      final Continuation<? super Unit> continuation) {
    // The true flag asks Room to run the callable as a transaction on its executor, and the
    // explicit begin and end below wrap all deletions in one transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // An empty array runs no statement. If a deletion throws, the transaction is never
          // marked successful, so the finally block rolls back the deletions already run for
          // earlier packs.
          __deletionAdapterOfPackEntity.handleMultiple(packs);
          // Must come after every deletion and before endTransaction, because endTransaction
          // commits only when this flag is set.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Yields one UserPackModel per pack row in descending updatedAt order, each with the stickers
   * whose categoryID equals the pack's categoryID.
   */
  @Override
  public Object getPacksWithStickers(
      final Continuation<? super List<UserPackModel>> continuation) {
    final String _sql = "SELECT * FROM packs ORDER BY updatedAt DESC";
    // The statement comes from Room's pool with zero bind arguments and is handed back by release
    // in the inner finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, true, new Callable<List<UserPackModel>>() {
      @Override
      public List<UserPackModel> call() throws Exception {
        // Reading packs and stickers in one transaction keeps the sticker query consistent with
        // the pack rows already read, so no write lands between them.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Each getColumnIndexOrThrow throws if the pack result lacks that column, which ends
            // the call before any object is built and leaves the transaction unmarked.
            final int _cursorIndexOfPackId = CursorUtil.getColumnIndexOrThrow(_cursor, "packId");
            final int _cursorIndexOfCategoryDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryDescription");
            final int _cursorIndexOfCategoryID = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryID");
            final int _cursorIndexOfCategoryIconFile = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryIconFile");
            final int _cursorIndexOfWhatsAppIconFile = CursorUtil.getColumnIndexOrThrow(_cursor, "whatsAppIconFile");
            final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
            final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
            final int _cursorIndexOfUserProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileImage");
            final int _cursorIndexOfOriginalsFile = CursorUtil.getColumnIndexOrThrow(_cursor, "originalsFile");
            final int _cursorIndexOfPublishedCategoryID = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedCategoryID");
            final int _cursorIndexOfOriginalCategoryID = CursorUtil.getColumnIndexOrThrow(_cursor, "originalCategoryID");
            final int _cursorIndexOfAccessoryIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "accessoryIcon");
            final int _cursorIndexOfGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "groups");
            final int _cursorIndexOfNumberOfStickers = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfStickers");
            final int _cursorIndexOfNrodownloads = CursorUtil.getColumnIndexOrThrow(_cursor, "nrodownloads");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfReleasedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "releasedAt");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfAccessoryOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "accessoryOrder");
            final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "isFree");
            final int _cursorIndexOfIsOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "isOriginal");
            final int _cursorIndexOfIsCustom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustom");
            final int _cursorIndexOfIsPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "isPhoto");
            final int _cursorIndexOfIsAnimated = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnimated");
            final int _cursorIndexOfIsDailyPack = CursorUtil.getColumnIndexOrThrow(_cursor, "isDailyPack");
            final int _cursorIndexOfIsAccessory = CursorUtil.getColumnIndexOrThrow(_cursor, "isAccessory");
            // Keys are category ids, not pack ids, so two packs with the same categoryID share one
            // list instance in the result.
            final ArrayMap<String, ArrayList<StickerEntity>> _collectionSticker = new ArrayMap<String, ArrayList<StickerEntity>>();
            while (_cursor.moveToNext()) {
                // This first pass only gathers keys. A null categoryID becomes a null key, later
                // bound as NULL, which matches no sticker, so its list stays empty.
                final String _tmpKey = _cursor.getString(_cursorIndexOfCategoryID);
                if (_collectionSticker.get(_tmpKey) == null) {
                    _collectionSticker.put(_tmpKey, new ArrayList<StickerEntity>());
                }
            }
            // Rewinds to before the first row. Without it the cursor would already be past the
            // last row and the second loop would build no models.
            _cursor.moveToPosition(-1);
            // Fills the lists already stored in the map in place, so the second pass can read them
            // back by key.
            __fetchRelationshipstickersAscomDravevexStickersProfileDatabaseEntityStickerEntity(_collectionSticker);
            // Sized to the row count because the loop adds exactly one model per row.
            final List<UserPackModel> _result = new ArrayList<UserPackModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final PackEntity _tmpPack;
              final boolean _tmp;
              _tmp = _cursor.isNull(_cursorIndexOfPackId);
              final boolean _tmp_1;
              _tmp_1 = _cursor.isNull(_cursorIndexOfCategoryDescription);
              final boolean _tmp_2;
              _tmp_2 = _cursor.isNull(_cursorIndexOfCategoryID);
              final boolean _tmp_3;
              _tmp_3 = _cursor.isNull(_cursorIndexOfCategoryIconFile);
              final boolean _tmp_4;
              _tmp_4 = _cursor.isNull(_cursorIndexOfWhatsAppIconFile);
              final boolean _tmp_5;
              _tmp_5 = _cursor.isNull(_cursorIndexOfCategoryName);
              final boolean _tmp_6;
              _tmp_6 = _cursor.isNull(_cursorIndexOfColor);
              final boolean _tmp_7;
              _tmp_7 = _cursor.isNull(_cursorIndexOfUserID);
              final boolean _tmp_8;
              _tmp_8 = _cursor.isNull(_cursorIndexOfUserName);
              final boolean _tmp_9;
              _tmp_9 = _cursor.isNull(_cursorIndexOfUserProfileImage);
              final boolean _tmp_10;
              _tmp_10 = _cursor.isNull(_cursorIndexOfOriginalsFile);
              final boolean _tmp_11;
              _tmp_11 = _cursor.isNull(_cursorIndexOfPublishedCategoryID);
              final boolean _tmp_12;
              _tmp_12 = _cursor.isNull(_cursorIndexOfOriginalCategoryID);
              final boolean _tmp_13;
              _tmp_13 = _cursor.isNull(_cursorIndexOfAccessoryIcon);
              final boolean _tmp_14;
              _tmp_14 = _cursor.isNull(_cursorIndexOfGroups);
              final boolean _tmp_15;
              _tmp_15 = _cursor.isNull(_cursorIndexOfNumberOfStickers);
              final boolean _tmp_16;
              _tmp_16 = _cursor.isNull(_cursorIndexOfNrodownloads);
              final boolean _tmp_17;
              _tmp_17 = _cursor.isNull(_cursorIndexOfStatus);
              final boolean _tmp_18;
              _tmp_18 = _cursor.isNull(_cursorIndexOfCreatedAt);
              final boolean _tmp_19;
              _tmp_19 = _cursor.isNull(_cursorIndexOfUpdatedAt);
              final boolean _tmp_20;
              _tmp_20 = _cursor.isNull(_cursorIndexOfReleasedAt);
              final boolean _tmp_21;
              _tmp_21 = _cursor.isNull(_cursorIndexOfPriority);
              final boolean _tmp_22;
              _tmp_22 = _cursor.isNull(_cursorIndexOfAccessoryOrder);
              final boolean _tmp_23;
              _tmp_23 = _cursor.isNull(_cursorIndexOfIsFree);
              final boolean _tmp_24;
              _tmp_24 = _cursor.isNull(_cursorIndexOfIsOriginal);
              final boolean _tmp_25;
              _tmp_25 = _cursor.isNull(_cursorIndexOfIsCustom);
              final boolean _tmp_26;
              _tmp_26 = _cursor.isNull(_cursorIndexOfIsPhoto);
              final boolean _tmp_27;
              _tmp_27 = _cursor.isNull(_cursorIndexOfIsAnimated);
              final boolean _tmp_28;
              _tmp_28 = _cursor.isNull(_cursorIndexOfIsDailyPack);
              final boolean _tmp_29;
              _tmp_29 = _cursor.isNull(_cursorIndexOfIsAccessory);
              // The pack is null only when every one of its columns is null.
              if (_tmp && _tmp_1 && _tmp_2 && _tmp_3 && _tmp_4 && _tmp_5 && _tmp_6 && _tmp_7 && _tmp_8 && _tmp_9 && _tmp_10 && _tmp_11 && _tmp_12 && _tmp_13 && _tmp_14 && _tmp_15 && _tmp_16 && _tmp_17 && _tmp_18 && _tmp_19 && _tmp_20 && _tmp_21 && _tmp_22 && _tmp_23 && _tmp_24 && _tmp_25 && _tmp_26 && _tmp_27 && _tmp_28 && _tmp_29) {
                _tmpPack = null;
              } else {
                final String _tmp_30;
                _tmp_30 = _cursor.getString(_cursorIndexOfPackId);
                final String _tmp_31;
                _tmp_31 = _cursor.getString(_cursorIndexOfCategoryDescription);
                final String _tmp_32;
                _tmp_32 = _cursor.getString(_cursorIndexOfCategoryID);
                final String _tmp_33;
                _tmp_33 = _cursor.getString(_cursorIndexOfCategoryIconFile);
                final String _tmp_34;
                _tmp_34 = _cursor.getString(_cursorIndexOfWhatsAppIconFile);
                final String _tmp_35;
                _tmp_35 = _cursor.getString(_cursorIndexOfCategoryName);
                final String _tmp_36;
                _tmp_36 = _cursor.getString(_cursorIndexOfColor);
                final String _tmp_37;
                _tmp_37 = _cursor.getString(_cursorIndexOfUserID);
                final String _tmp_38;
                _tmp_38 = _cursor.getString(_cursorIndexOfUserName);
                final String _tmp_39;
                _tmp_39 = _cursor.getString(_cursorIndexOfUserProfileImage);
                final String _tmp_40;
                _tmp_40 = _cursor.getString(_cursorIndexOfOriginalsFile);
                final String _tmp_41;
                _tmp_41 = _cursor.getString(_cursorIndexOfPublishedCategoryID);
                final String _tmp_42;
                _tmp_42 = _cursor.getString(_cursorIndexOfOriginalCategoryID);
                final String _tmp_43;
                _tmp_43 = _cursor.getString(_cursorIndexOfAccessoryIcon);
                final String _tmp_44;
                _tmp_44 = _cursor.getString(_cursorIndexOfGroups);
                final List<String> _tmp_45;
                // The raw groups text goes through the converter before the pack is built, so the
                // converter decides what a null or malformed value becomes.
                _tmp_45 = __stringListConverter.fromJson(_tmp_44);
                final int _tmp_46;
                _tmp_46 = _cursor.getInt(_cursorIndexOfNumberOfStickers);
                final int _tmp_47;
                _tmp_47 = _cursor.getInt(_cursorIndexOfNrodownloads);
                final int _tmp_48;
                _tmp_48 = _cursor.getInt(_cursorIndexOfStatus);
                final int _tmp_49;
                _tmp_49 = _cursor.getInt(_cursorIndexOfCreatedAt);
                final int _tmp_50;
                _tmp_50 = _cursor.getInt(_cursorIndexOfUpdatedAt);
                final int _tmp_51;
                _tmp_51 = _cursor.getInt(_cursorIndexOfReleasedAt);
                final int _tmp_52;
                _tmp_52 = _cursor.getInt(_cursorIndexOfPriority);
                final int _tmp_53;
                _tmp_53 = _cursor.getInt(_cursorIndexOfAccessoryOrder);
                final boolean _tmp_54;
                final int _tmp_55;
                _tmp_55 = _cursor.getInt(_cursorIndexOfIsFree);
                // Stored flags are integers, and any nonzero value counts as true: 1 and 2 both
                // yield true, and only 0 yields false.
                _tmp_54 = _tmp_55 != 0;
                final boolean _tmp_56;
                final int _tmp_57;
                _tmp_57 = _cursor.getInt(_cursorIndexOfIsOriginal);
                _tmp_56 = _tmp_57 != 0;
                final boolean _tmp_58;
                final int _tmp_59;
                _tmp_59 = _cursor.getInt(_cursorIndexOfIsCustom);
                _tmp_58 = _tmp_59 != 0;
                final boolean _tmp_60;
                final int _tmp_61;
                _tmp_61 = _cursor.getInt(_cursorIndexOfIsPhoto);
                _tmp_60 = _tmp_61 != 0;
                final boolean _tmp_62;
                final int _tmp_63;
                _tmp_63 = _cursor.getInt(_cursorIndexOfIsAnimated);
                _tmp_62 = _tmp_63 != 0;
                final boolean _tmp_64;
                final int _tmp_65;
                _tmp_65 = _cursor.getInt(_cursorIndexOfIsDailyPack);
                _tmp_64 = _tmp_65 != 0;
                final boolean _tmp_66;
                final int _tmp_67;
                _tmp_67 = _cursor.getInt(_cursorIndexOfIsAccessory);
                _tmp_66 = _tmp_67 != 0;
                // Arguments follow the column order read above, with the converted groups list in
                // place of the raw text. Any change to the constructor's parameter order must be
                // matched here.
                _tmpPack = new PackEntity(_tmp_30,_tmp_31,_tmp_32,_tmp_33,_tmp_34,_tmp_35,_tmp_36,_tmp_37,_tmp_38,_tmp_39,_tmp_40,_tmp_41,_tmp_42,_tmp_43,_tmp_45,_tmp_46,_tmp_47,_tmp_48,_tmp_49,_tmp_50,_tmp_51,_tmp_52,_tmp_53,_tmp_54,_tmp_56,_tmp_58,_tmp_60,_tmp_62,_tmp_64,_tmp_66);
              }
              final ArrayList<StickerEntity> _tmpStickersCollection;
              final String _tmpKey_1;
              // The key is read again from the current row, so it equals the key added for this
              // row in the first pass.
              _tmpKey_1 = _cursor.getString(_cursorIndexOfCategoryID);
              _tmpStickersCollection = _collectionSticker.get(_tmpKey_1);
              final ArrayList<StickerEntity> _tmpStickers;
              // The first pass seeded a list for every row's key, so the fallback empty list only
              // guarantees a non-null value.
              if (_tmpStickersCollection != null) {
                _tmpStickers = _tmpStickersCollection;
              } else {
                _tmpStickers =new ArrayList<StickerEntity>();
              }
              // A row whose columns are all null still yields a model, with a null pack and an
              // empty sticker list, since its null key matches no sticker.
              _result.add(new UserPackModel(_tmpPack,_tmpStickers));
            }
            // Reached only after every row is converted. An exception earlier skips it, and
            // endTransaction then rolls back.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed and the pooled statement handed back even when reading throws,
            // and both happen before the outer endTransaction.
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Fills each list in the map with the stickers whose categoryID equals that list's key. When
   * there are more keys than the bind-parameter limit, it recurses on smaller maps. It returns
   * nothing and changes only the lists.
   */
  private void __fetchRelationshipstickersAscomDravevexStickersProfileDatabaseEntityStickerEntity(
      final ArrayMap<String, ArrayList<StickerEntity>> _map) {
    final Set<String> _keySet = _map.keySet();
    // An empty map means there were no pack rows, so no query runs.
    if (_keySet.isEmpty()) {
      return;
    }
    // Room's MAX_BIND_PARAMETER_CNT caps the placeholders per statement, and above it a single IN
    // list would exceed what SQLite accepts.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Split large key sets into batches of 999 and fetch each batch separately.
      ArrayMap<String, ArrayList<StickerEntity>> _tmpInnerMap = new ArrayMap<String, ArrayList<StickerEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      // _tmpIndex counts the keys in the current batch, while _mapIndex walks the whole map by
      // position.
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The inner map holds the same list objects as the outer one, so stickers added during a
        // batch land in the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // For 2500 keys, two full batches of 999 are sent here as each fills, and the remaining
        // 502 are sent by the check after the loop.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipstickersAscomDravevexStickersProfileDatabaseEntityStickerEntity(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<StickerEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the last, partly filled batch. When the key count is an exact multiple of the limit,
      // this batch is empty and is skipped.
      if (_tmpIndex > 0) {
        __fetchRelationshipstickersAscomDravevexStickersProfileDatabaseEntityStickerEntity(_tmpInnerMap);
      }
      // Returning here keeps the single-query path below from also running on the full, oversized
      // map.
      return;
    }
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT `stickerId`,`categoryID`,`createdAt`,`status`,`updatedAt`,`order`,`stickerDescription`,`stickerIconFile`,`animatedStickerIconFile`,`whatsAppIconFile`,`originalStickerID`,`originalCategoryID` FROM `stickers` WHERE `categoryID` IN (");
    final int _inputSize = _keySet.size();
    // Adds one placeholder per key, separated by commas, so three keys give "?,?,?" inside the
    // parentheses.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQLite bind indexes start at 1, and the loop binds the keys in the key set's iteration
    // order, one per placeholder.
    int _argIndex = 1;
    for (String _item : _keySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // No cursor copy and no cancellation signal are requested, and the caller's open transaction
    // covers this read.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 instead of throwing, so a missing categoryID column leaves every
      // list empty rather than failing.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "categoryID");
      if (_itemKeyIndex == -1) {
        return;
      }
      // The other columns use the same lenient lookup, and a missing one gives null for text
      // fields and 0 for int fields in every sticker.
      final int _cursorIndexOfStickerId = CursorUtil.getColumnIndex(_cursor, "stickerId");
      final int _cursorIndexOfCategoryID = CursorUtil.getColumnIndex(_cursor, "categoryID");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndex(_cursor, "createdAt");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndex(_cursor, "status");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndex(_cursor, "updatedAt");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndex(_cursor, "order");
      final int _cursorIndexOfStickerDescription = CursorUtil.getColumnIndex(_cursor, "stickerDescription");
      final int _cursorIndexOfStickerIconFile = CursorUtil.getColumnIndex(_cursor, "stickerIconFile");
      final int _cursorIndexOfAnimatedStickerIconFile = CursorUtil.getColumnIndex(_cursor, "animatedStickerIconFile");
      final int _cursorIndexOfWhatsAppIconFile = CursorUtil.getColumnIndex(_cursor, "whatsAppIconFile");
      final int _cursorIndexOfOriginalStickerID = CursorUtil.getColumnIndex(_cursor, "originalStickerID");
      final int _cursorIndexOfOriginalCategoryID = CursorUtil.getColumnIndex(_cursor, "originalCategoryID");
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        // Rows whose key has no entry in this map are skipped, so a batch adds only to its own
        // lists.
        final ArrayList<StickerEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final String _tmpStickerId;
          if (_cursorIndexOfStickerId != -1) {
            _tmpStickerId = _cursor.getString(_cursorIndexOfStickerId);
          } else {
            _tmpStickerId = null;
          }
          final String _tmpCategoryID;
          if (_cursorIndexOfCategoryID != -1) {
            _tmpCategoryID = _cursor.getString(_cursorIndexOfCategoryID);
          } else {
            _tmpCategoryID = null;
          }
          final int _tmpCreatedAt;
          if (_cursorIndexOfCreatedAt != -1) {
            _tmpCreatedAt = _cursor.getInt(_cursorIndexOfCreatedAt);
          } else {
            _tmpCreatedAt = 0;
          }
          final int _tmpStatus;
          if (_cursorIndexOfStatus != -1) {
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          } else {
            _tmpStatus = 0;
          }
          final int _tmpUpdatedAt;
          if (_cursorIndexOfUpdatedAt != -1) {
            _tmpUpdatedAt = _cursor.getInt(_cursorIndexOfUpdatedAt);
          } else {
            _tmpUpdatedAt = 0;
          }
          final int _tmpOrder;
          if (_cursorIndexOfOrder != -1) {
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
          } else {
            _tmpOrder = 0;
          }
          final String _tmpStickerDescription;
          if (_cursorIndexOfStickerDescription != -1) {
            _tmpStickerDescription = _cursor.getString(_cursorIndexOfStickerDescription);
          } else {
            _tmpStickerDescription = null;
          }
          final String _tmpStickerIconFile;
          if (_cursorIndexOfStickerIconFile != -1) {
            _tmpStickerIconFile = _cursor.getString(_cursorIndexOfStickerIconFile);
          } else {
            _tmpStickerIconFile = null;
          }
          final String _tmpAnimatedStickerIconFile;
          if (_cursorIndexOfAnimatedStickerIconFile != -1) {
            _tmpAnimatedStickerIconFile = _cursor.getString(_cursorIndexOfAnimatedStickerIconFile);
          } else {
            _tmpAnimatedStickerIconFile = null;
          }
          final String _tmpWhatsAppIconFile;
          if (_cursorIndexOfWhatsAppIconFile != -1) {
            _tmpWhatsAppIconFile = _cursor.getString(_cursorIndexOfWhatsAppIconFile);
          } else {
            _tmpWhatsAppIconFile = null;
          }
          final String _tmpOriginalStickerID;
          if (_cursorIndexOfOriginalStickerID != -1) {
            _tmpOriginalStickerID = _cursor.getString(_cursorIndexOfOriginalStickerID);
          } else {
            _tmpOriginalStickerID = null;
          }
          final String _tmpOriginalCategoryID;
          if (_cursorIndexOfOriginalCategoryID != -1) {
            _tmpOriginalCategoryID = _cursor.getString(_cursorIndexOfOriginalCategoryID);
          } else {
            _tmpOriginalCategoryID = null;
          }
          // Stickers are appended in cursor order. The query has no ORDER BY, so order within a
          // list is whatever SQLite returns, and the order field is only stored on each sticker.
          _tmpRelation.add(new StickerEntity(_tmpStickerId,_tmpCategoryID,_tmpCreatedAt,_tmpStatus,_tmpUpdatedAt,_tmpOrder,_tmpStickerDescription,_tmpStickerIconFile,_tmpAnimatedStickerIconFile,_tmpWhatsAppIconFile,_tmpOriginalStickerID,_tmpOriginalCategoryID));
        }
      }
    } finally {
      // The cursor is closed even when building a sticker throws and on the early return for a
      // missing key column.
      _cursor.close();
    }
  }
}
