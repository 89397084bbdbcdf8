/*
 * Room DAO for API sticker rows: deletes match either an entity's primary key or a raw id, and
 * inserts replace any row with a clashing key.
 */
package app.pack.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dravevex.stickers.api.database.entity.StickerApi

@Dao
interface StickerApiDao {

    @Delete
    suspend fun delete(entity: StickerApi)

    @Query("DELETE FROM `stickers` WHERE id=:id")
    suspend fun delete(id: String)

    @Update
    suspend fun update(vararg entities: StickerApi)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg entities: StickerApi)

}
