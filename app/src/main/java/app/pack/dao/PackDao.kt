/*
 * Room DAO that reads every row of the packs table once, as user pack models, and deletes the
 * given pack entities by primary key.
 */
package app.pack.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Transaction
import com.dravevex.stickers.profile.database.entity.PackEntity
import com.dravevex.stickers.profile.database.entity.relationship.UserPackModel

@Dao
interface PackDao {

    @Transaction
    @Query("SELECT * FROM packs")
    suspend fun getPacksWithStickers(): MutableList<UserPackModel>

    @Delete
    suspend fun delete(vararg entities: PackEntity)

}
