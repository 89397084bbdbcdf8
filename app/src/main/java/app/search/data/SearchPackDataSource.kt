/*
 * Pages pack search results for one query. Each load launches a coroutine in this source's scope,
 * fetches one page of the requested size from the repository, and passes the list to the paging
 * callback with the next page number as key. Pages are numbered from 0.
 */
package app.search.data

import androidx.paging.PageKeyedDataSource
import app.search.repository.SearchRepository
import com.dravevex.stickers.api.database.entity.PackApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SearchPackDataSource(
    private val query: String,
    scope: CoroutineScope
) : PageKeyedDataSource<Int, PackApi>() {

    /**
     * This source's own child of the shared scope, so that invalidating it cancels only its own
     * loads and the next source still loads.
     */
    private val scope = CoroutineScope(scope.coroutineContext + Job(scope.coroutineContext[Job]))

    override fun invalidate() {
        super.invalidate()
        // Cancelling after super.invalidate stops loads still in flight, so their results never
        // reach the callbacks of a source that is already invalid.
        scope.cancel()
    }

    /**
     * Limit and page are sent to the repository as strings.
     */
    suspend fun getItems(limit: String, page: Int): List<PackApi> {
        return SearchRepository.searchPacks(query, limit, page.toString()).body
    }

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, PackApi>
    ) {
        val limit = params.requestedLoadSize.toString()
        scope.launch {
            getItems(limit, 0).also {
                // The previous key is null, so no page is loaded before page 0. The next key is 1.
                callback.onResult(it, null, 1)
            }
        }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, PackApi>) {
        val page = params.key
        val limit = params.requestedLoadSize.toString()
        scope.launch {
            getItems(limit, page).also {
                // For example, key 3 fetches page 3 and passes 4 as the next key.
                callback.onResult(it, page.plus(1))
            }
        }
    }

    /**
     * loadInitial gives no previous key, so the paging library has no key with which to call this.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, PackApi>) {
        val page = params.key
        val limit = params.requestedLoadSize.toString()
        scope.launch {
            getItems(limit, page).also {
                callback.onResult(it, page.plus(1))
            }
        }
    }
}
