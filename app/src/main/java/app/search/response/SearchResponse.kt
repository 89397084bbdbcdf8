/*
 * Wraps one search reply, with results defaulting to an empty list.
 */
package app.search.response

data class SearchResponse<T>(
    var success: Boolean = false,
    var code: Int = 0,
    var message: String = "",
    var body: List<T> = emptyList()
)
