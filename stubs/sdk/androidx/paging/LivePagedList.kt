// Stand-in for paging-runtime-ktx 2.1 (`Config`, `toLiveData`), which the registry does not serve:
// the two calls the app makes, handing on to the served paging-runtime 2.1.2 builders.
package androidx.paging

import androidx.lifecycle.LiveData

fun Config(
    pageSize: Int,
    prefetchDistance: Int = pageSize,
    enablePlaceholders: Boolean = true,
    initialLoadSizeHint: Int = pageSize * 3,
    maxSize: Int = PagedList.Config.MAX_SIZE_UNBOUNDED
): PagedList.Config = PagedList.Config.Builder()
    .setPageSize(pageSize)
    .setPrefetchDistance(prefetchDistance)
    .setEnablePlaceholders(enablePlaceholders)
    .setInitialLoadSizeHint(initialLoadSizeHint)
    .setMaxSize(maxSize)
    .build()

/**
 * Only the config is taken; paging-runtime-ktx's toLiveData also accepts initialLoadKey,
 * boundaryCallback and fetchExecutor.
 */
fun <Key, Value> DataSource.Factory<Key, Value>.toLiveData(config: PagedList.Config): LiveData<PagedList<Value>> =
    LivePagedListBuilder(this, config).build()
