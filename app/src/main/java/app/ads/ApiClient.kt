/*
 * Builds one Retrofit client for StickersService against BuildConfig.BACKEND_URL, parsing JSON
 * with Gson; apiService is created once, when the object is first accessed.
 */
package app.ads

import app.repository.StickersService
import com.dravevex.stickers.BuildConfig
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    const val BASE_URL = BuildConfig.BACKEND_URL
    private const val PUBLIC = "YOUR_API_KEY"
    /**
     * Formatted as a single "Name: value" header line.
     */
    const val API_AUTH = "Authorization: $PUBLIC"
    private val logging = HttpLoggingInterceptor()
    private val httpClient = OkHttpClient.Builder()

    private fun retrofit(): Retrofit {
        // Body logging only for debug builds
        logging.level =
            if (BuildConfig.BUILD_TYPE.equals("debug", ignoreCase = true)) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        httpClient.addInterceptor(logging)
        // Retrofit rejects a base URL whose path does not end in "/".
        return Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create())
            .client(httpClient.build()).build()
    }

    val apiService: StickersService = retrofit().create(StickersService::class.java)
}
