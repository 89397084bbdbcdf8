/*
 * Background job that reports a purchase to the billing backend. It reads the TOKEN and SKU
 * strings from its input data and loads the stored profile. It then collects country, install
 * time, region conversion value and the advertising pair into a SubscriptionModel and sends it. If
 * the backend accepts it, the SKU is saved into the profile. If TOKEN, SKU or the profile is
 * missing, the job fails without retrying; a rejected request makes WorkManager schedule a retry.
 */
package com.dravevex.stickers.billing.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.repository.ApiRepository
import app.billing.repository.BillingRepository
import app.ads.getDefaultCountry
import app.ads.getFirstInstallTime
import app.ads.getAdvertisingId
import app.ads.getProfile
import app.ads.setProfile
import com.dravevex.stickers.billing.model.SubscriptionModel

class SubscriptionWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {
    override suspend fun doWork(): Result {
        val sub =
            inputData.getString(TOKEN) ?: return Result.failure()
        val sku = inputData.getString(SKU) ?: return Result.failure()
        val profile = getProfile() ?: return Result.failure()
        val region = ApiRepository.getRegion()
        // Both halves of the returned pair go, in order, into the last two model fields.
        val ad = getAdvertisingId(applicationContext, "subscription")
        val exit = SubscriptionModel(
                getDefaultCountry(),
                getDefaultCountry(),
                profile.authId,
                profile.version,
                sku,
                sub,
                getFirstInstallTime(),
                region.conversionValue,
                ad.first,
                ad.second
        )
        val response = BillingRepository.setSubscription(exit)
        if (response.success) {
            // The profile is changed only after the backend confirms, so a retried run starts from
            // the unchanged profile.
            profile.subscription = sku
            setProfile(profile)
            return Result.success()
        }

        return Result.retry()
    }

    companion object {
        const val TOKEN: String = "token"
        const val SKU: String = "sku"
    }
}
