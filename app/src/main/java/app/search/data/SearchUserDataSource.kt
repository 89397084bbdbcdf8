/*
 * Loads user search results one page at a time for the paging library, asking SearchRepository for
 * the query with the page size and page number passed as strings. Each load runs as a coroutine on
 * this source's own scope and hands the response body to the paging callback, with the page number
 * plus one as the next key. Invalidating the source cancels that scope.
 */
package app.search.data

import androidx.paging.PageKeyedDataSource
import com.dravevex.stickers.search.model.UserModel
import app.search.repository.SearchRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SearchUserDataSource(
    private val query: String,
    scope: CoroutineScope
) :
    PageKeyedDataSource<Int, UserModel>() {

    /**
     * This source's own child of the shared scope, so that invalidating it cancels only its own
     * loads and the next source still loads.
     */
    private val scope = CoroutineScope(scope.coroutineContext + Job(scope.coroutineContext[Job]))

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, UserModel>
    ) {

        val limit = params.requestedLoadSize.toString()

        // The first load is always page 0 with a null previous key, so the list has nothing to
        // page back to before its start.
        scope.launch {
            val page = 0
            val items = getItems(limit, page)
            callback.onResult(items, null, page + 1)
        }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, UserModel>) {
        val limit = params.requestedLoadSize.toString()
        val page = params.key

        scope.launch {
            val items = getItems(limit, page)
            // The key counts pages rather than items: key 3 fetches page 3 and passes 4 to the
            // next loadAfter.
            callback.onResult(items, page + 1)
        }
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, UserModel>) {
        val limit = params.requestedLoadSize.toString()
        val page = params.key

        scope.launch {
            val items = getItems(limit, page)
            callback.onResult(items, page + 1)
        }
    }

    suspend fun getItems(limit: String, page: Int): List<UserModel> {
        return SearchRepository.searchUsers(query, limit, page.toString()).body
    }

    override fun invalidate() {
        super.invalidate()
        // Cancelling after super.invalidate drops any load still in flight, so its callback is
        // never called.
        scope.cancel()
    }
}
