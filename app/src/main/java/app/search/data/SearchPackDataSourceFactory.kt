/*
 * Builds a new SearchPackDataSource for the same query and shared scope each time the paging
 * library asks for one, such as after an invalidation.
 */
package app.search.data

import androidx.paging.DataSource
import com.dravevex.stickers.api.database.entity.PackApi
import kotlinx.coroutines.CoroutineScope

class SearchPackDataSourceFactory(private val query: String,private val scope: CoroutineScope) :
    DataSource.Factory<Int, PackApi>() {
    override fun create(): DataSource<Int, PackApi> {
        return SearchPackDataSource(query,scope)
    }
}
