/*
 * Mirrors the API client for BillingService, with "billing/" appended to the backend URL so
 * relative endpoint paths resolve beneath it; billingService is built once, on first access.
 */
package app.ads

import app.billing.repository.BillingService
import com.dravevex.stickers.BuildConfig
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object BillingClient {
    const val BASE_URL = BuildConfig.BACKEND_URL + "billing/"
    private const val PUBLIC = "YOUR_BILLING_API_KEY"
    /**
     * Formatted as a single "Name: value" header line.
     */
    const val BILLING_AUTH = "Authorization: $PUBLIC"
    private val logging = HttpLoggingInterceptor()
    private val httpClient = OkHttpClient.Builder()

    private fun retrofit(): Retrofit {
        // Body logging only for debug builds
        logging.level =
            if (BuildConfig.BUILD_TYPE.equals("debug", ignoreCase = true)) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        // The interceptor is added before build(), so the built client carries it with the level
        // just set.
        httpClient.addInterceptor(logging)
        return Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create())
            .client(httpClient.build()).build()
    }

    val billingService = retrofit().create(BillingService::class.java)
}
