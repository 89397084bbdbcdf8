/*
 * Builds one Retrofit SearchService against the backend's search/v2/ path, with Gson conversion
 * and an OkHttp client. It is created once, when this file's properties initialize, and
 * getSearchService hands back that same instance.
 */
package app.ads

import app.search.repository.SearchService
import com.dravevex.stickers.BuildConfig
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 Search API Client.
 **/
const val BASE_URL = BuildConfig.BACKEND_URL + "search/v2/"

const val PUBLIC = "YOUR_API_KEY"

/**
 * A header line in the form name, colon, value.
 */
const val AUTH = "Authorization: $PUBLIC"
private val logging: HttpLoggingInterceptor = HttpLoggingInterceptor()
private val httpClient = OkHttpClient.Builder()
private fun retrofit(): Retrofit {
    // Logs requests at BASIC level only for debug builds and turns logging off otherwise.
    logging.level = if (BuildConfig.BUILD_TYPE.equals("debug", ignoreCase = true)) {
        HttpLoggingInterceptor.Level.BASIC
    } else {
        HttpLoggingInterceptor.Level.NONE
    }

    // add logging as last interceptor
    httpClient.addInterceptor(logging)

    return Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .client(httpClient.build())
        .build()
}

/**
 * retrofit() is called only here, so the interceptor is added to the builder once.
 */
private val searchService: SearchService = retrofit().create(SearchService::class.java)
fun getSearchService(): SearchService {
    return searchService
}
