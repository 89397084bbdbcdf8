/*
 * Builds a new SearchUserDataSource with the same query and shared scope each time the paging
 * library asks for a source, such as after an invalidation.
 */
package app.search.data

import com.dravevex.stickers.search.model.UserModel
import androidx.paging.DataSource
import kotlinx.coroutines.CoroutineScope

class SearchUserDataSourceFactory(
    private val query: String,
    private val scope: CoroutineScope
) :
    DataSource.Factory<Int, UserModel>() {

    override fun create(): DataSource<Int, UserModel> {
        return SearchUserDataSource(query, scope)
    }
}
