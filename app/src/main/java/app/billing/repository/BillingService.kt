/*
 * Retrofit interface: setSubscription POSTs a SubscriptionModel body to the subscription path,
 * with the BILLING_AUTH header on every call.
 */
package app.billing.repository

import app.ads.BillingClient
import app.repository.ApiResponse
import com.dravevex.stickers.billing.model.SubscriptionModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * The subscription report service (BillingClient.BASE_URL).
 */
interface BillingService {
    @Headers(BillingClient.BILLING_AUTH)
    @POST("subscription")
    suspend fun setSubscription(@Body subscription: SubscriptionModel): ApiResponse<SubscriptionModel>
}
