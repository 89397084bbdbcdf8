/*
 * Gives the screens one place to ask for interstitial, rewarded and native ads and to check
 * premium, and keeps a weak hold on the resumed activity that ads would show over. Every show call
 * runs the caller's callbacks synchronously on the calling thread before it returns, so callers
 * can put their follow-up work in those callbacks without waiting. Premium comes from
 * BillingRepository, which reads the last stored status.
 */
package app.ads

import android.app.Activity
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.billing.repository.BillingRepository
import com.dravevex.stickers.utils.StickerApplication
import java.lang.ref.WeakReference

/**
 * Interstitial, rewarded and native ads. No ad network is reachable here (the ad SDKs are
 * stand-ins that never load an ad), so no ad is ever loaded: each show call goes straight on
 * with the callbacks the caller gives for "no ad", and no screen waits on an ad.
 */
object AdManager {

    /**
     * Built on first use from StickerApplication.instance; only hasPremium reads it.
     */
    private val billing by lazy { BillingRepository(StickerApplication.instance) }

    /**
     * Users with premium see no ads: premium is what the billing code last recorded.
     */
    fun hasPremium(): Boolean = billing.hasPremiumStatus()

    /**
     * Shows an interstitial over the resumed activity when one is loaded; [onClosed] runs once
     * it is closed, or at once when there is none (or the user has premium).
     */
    fun showInterstitialAd(onClosed: () -> Unit = {}) {
        // onClosed runs exactly once per call, whatever the premium status.
        onClosed()
    }

    fun isRewardedAdLoaded(): Boolean = false

    /**
     * [onStart] runs first; then [onRewarded] once the ad's reward is earned, or [onSkip] when the
     * ad is closed early; [onFinish] runs last. With no ad to show (always here) there is nothing
     * to watch, so the reward is earned at once: the caller's [onStart] decides when it is used.
     */
    fun showRewardedAd(
        activity: Activity,
        onStart: () -> Unit,
        onRewarded: () -> Unit,
        onSkip: () -> Unit,
        onFinish: () -> Unit
    ) {
        // These run in this fixed order on the caller's thread; onSkip is never called here.
        onStart()
        onRewarded()
        onFinish()
    }

    /**
     * Hands a loaded native ad to the ad row's holder (PackAdapter.AdViewHolder.setAd). With none
     * loaded the row stays without an ad.
     */
    fun showNativeAds(context: Context, holder: RecyclerView.ViewHolder) {}
}

/**
 * Keeps the activity the ads show over: the resumed one, while it is resumed.
 */
object AdActivityTracker {
    /**
     * Held weakly, so the tracker never keeps a finished activity alive, and get() may return
     * null.
     */
    var resumedActivity: WeakReference<Activity>? = null
        private set

    fun onActivityResumed(activity: Activity) {
        resumedActivity = WeakReference(activity)
    }

    fun onActivityPaused(activity: Activity) {
        // The check is by identity, so a pause from some other activity leaves the tracked one in
        // place.
        if (resumedActivity?.get() === activity) resumedActivity = null
    }
}

/**
 * Starts the ad SDKs for users without premium, with the activity that is showing.
 */
fun initAdsSDKs(activity: Activity) {
    // Only records the activity in AdActivityTracker; no premium check is made here.
    AdActivityTracker.onActivityResumed(activity)
}
