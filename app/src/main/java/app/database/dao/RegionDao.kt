/*
 * Room access to regions: replacing inserts and a lookup of one region by its code.
 */
package app.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.dravevex.stickers.api.database.entity.RegionApi

@Dao
interface RegionDao {

    /**
     * A row that conflicts on a unique key replaces the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg region: RegionApi)

    /**
     * Null when no region has this code.
     */
    @Transaction
    @Query("SELECT * FROM regions WHERE code=:code")
    suspend fun getRegion(code: String): RegionApi?
}
