/*
 * Builds paged search results for packs and users. Each call creates a data source factory bound
 * to the query and to viewModelScope, then turns it into LiveData of PagedList using one shared
 * config.
 */
package app.search.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Config
import androidx.paging.PagedList
import androidx.paging.toLiveData
import app.search.data.SearchPackDataSourceFactory
import app.search.data.SearchUserDataSourceFactory
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.search.model.UserModel

class SearchViewModel(application: Application): AndroidViewModel(application) {

    /**
     * Pages hold 15 items, and the next page is requested 15 items before the end. At most 90
     * items, six pages, stay in memory, so earlier pages can be dropped. There are no null
     * placeholders.
     */
    private val config = Config(
        pageSize = PAGE_SIZE,
        enablePlaceholders = false,
        prefetchDistance = PAGE_SIZE,
        maxSize = MAX_SIZE,
        initialLoadSizeHint = PAGE_SIZE
    )

    fun searchPacks(query: String): LiveData<PagedList<PackApi>> {
        // Each call builds a new factory and LiveData for that query.
        val factory = SearchPackDataSourceFactory(query, viewModelScope)
        return factory.toLiveData(config)
    }

    fun searchUsers(query: String): LiveData<PagedList<UserModel>> {
        val factory = SearchUserDataSourceFactory(query, viewModelScope)
        return factory.toLiveData(config)
    }

    companion object {
        const val PAGE_SIZE = 15
        const val MAX_SIZE = 90
    }
}
