/*
 * Room DAO for pack rows of the API entity: one observable read of every pack with its related
 * data, plus deletes, updates and inserts.
 */
package app.pack.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.profile.database.entity.relationship.UserPackApiModel

@Dao
interface PackApiDao {

    @Transaction
    @Query("SELECT * FROM packs")
    fun getPacksWithStickers(): LiveData<MutableList<UserPackApiModel>>

    @Delete
    suspend fun delete(entity: PackApi)

    @Query("DELETE FROM `packs` WHERE id=:id")
    suspend fun delete(id: String)

    @Update
    suspend fun update(vararg entities: PackApi)

    /**
     * REPLACE means a pack whose primary key already exists is removed and written again instead
     * of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg entities: PackApi)

}
