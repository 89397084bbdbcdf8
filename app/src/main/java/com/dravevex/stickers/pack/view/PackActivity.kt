/*
 * Shows one sticker pack passed in the "pack" intent extra and lets the user add it to WhatsApp.
 * onCreate subscribes observerStickers to the view model's sticker LiveData. Each emission logs an
 * event and runs showPack, which binds the header, builds the StickerPack and its list JSON, and
 * fills the grid. After the grid's layout pass it calls onViewLoaded, which sets the share
 * button's state through checkPack. Packs in the free category share through a rewarded ad. Other
 * packs share only with premium and otherwise open the paywall. sharePack sets isDownloading so
 * that the next checkPack records the download once WhatsApp reports the pack as whitelisted.
 */
package com.dravevex.stickers.pack.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import app.resource.ViewIds
import app.billing.viewmodel.BillingViewModel
import app.sticker.adapter.StickerAdapter
import app.pack.viewmodel.PackViewModel
import app.ads.AdManager
import app.ads.StickerFiles
import app.ads.checkInternet
import app.ads.NumberFormatter.formatCounter
import app.ads.logNameEvent
import app.ads.PK_CL_DOWNLOAD
import app.ads.PK_PR
import app.ads.PK_PR_STICKERS
import app.ads.PK_WHATS_ERROR
import app.ads.setGridSpan
import app.ads.showCustomDialog
import app.sticker.pack.AddStickerPackActivity
import app.sticker.pack.StickerPackCreator
import app.sticker.pack.WhatsAppHelper
import com.chartboost.sdk.Chartboost
import com.dravevex.stickers.R
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.entity.StickerApi
import com.dravevex.stickers.billing.view.PaywallActivity
import com.dravevex.stickers.profile.view.ProfileActivity
import com.dravevex.stickers.utils.wp.StickerPack
import com.google.android.material.snackbar.Snackbar
import app.ads.AdActivityTracker
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class PackActivity : AddStickerPackActivity() {

    /**
     * Read from the intent in onCreate; showPack finishes the activity while it is null.
     */
    private var pack: PackApi? = null
    private lateinit var vm: PackViewModel
    private lateinit var billingViewModel: BillingViewModel
    private lateinit var packStickersAdapter: StickerAdapter
    private lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener
    /**
     * Built in showPack from the pack and its stickers; checkPack returns early while it is still
     * null.
     */
    private var stickerPack: StickerPack? = null
    /**
     * Read once in onCreate; decides between sharing directly, going through the reward flow and
     * opening the paywall.
     */
    private var hasPremium = false
    /**
     * Set to true by the rewarded-ad callback and watched by the share flow; it also changes the
     * button label in checkPack.
     */
    private val hasReward = MutableLiveData(false)
    /**
     * Set by sharePack and cleared at the end of every checkPack, so only the checkPack run right
     * after a share can record a download.
     */
    private var isDownloading = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pack)

        showLoading()
        hasReward.value = false

        if (intent.hasExtra("pack")) {
            // A missing parcelable falls back to an empty PackApi instead of null.
            pack = intent.getParcelableExtra("pack") ?: PackApi()

            vm = ViewModelProvider(this).get(PackViewModel::class.java)

            billingViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)

            pack?.let { pack ->
                vm.getStickersByPackID(pack.packId).observe(
                    this,
                    observerStickers
                )
            } ?: finish()

            hasPremium = billingViewModel.hasPremium
        } else finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        // If onCreate finished early without the extra, vm was never initialized; the resulting
        // exception is only logged here.
        try {
            lifecycleScope.cancel()
            vm.viewModelScope.cancel()
            pack?.let {
                vm.getStickersByPackID(it.packId).removeObserver(observerStickers)
            }
            hasReward.removeObservers(this)
        } catch (e: Exception) {
            Log.d(PackActivity::class.java.simpleName, e.toString())
        }
    }

    override fun onBackPressed() {
        // Chartboost gets the first chance to consume the back press, and the activity only goes
        // back when it declines.
        if (Chartboost.onBackPressed()) return
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        AdActivityTracker.onActivityPaused(this)
    }

    override fun onResume() {
        super.onResume()
        AdActivityTracker.onActivityResumed(this)
    }

    //------------ Observers ------------------

    private val observerStickers =
        Observer<List<StickerApi>> {

            val name = pack?.name.orEmpty()
            logNameEvent(

                PK_PR,

                name
            )

            // Every emission, including one after a retry re-observes, runs showPack in a new
            // coroutine, so the views are rebound on each update.
            lifecycleScope.launch {
                showPack(it)
            }
        }

    //------------ Functions ------------------

    suspend fun showPack(stickers: List<StickerApi>) {

        findViewById<AppCompatImageView>(ViewIds.pack_nav).setOnClickListener {
            onBackPressed()
        }
        val pack = pack ?: run {
            finish()
            return
        }

        findViewById<AppCompatTextView>(ViewIds.pack_name).text = pack.name

        // With no author id the author row is hidden; otherwise it shows the user name, or the
        // anonymous label, and opens that author's profile.
        if (pack.authId.isNullOrBlank()) {
            findViewById<AppCompatTextView>(ViewIds.pack_author)?.visibility = View.GONE
        } else {
            findViewById<AppCompatTextView>(ViewIds.pack_author)?.text =
                if (pack.userName.isNullOrBlank()) getString(R.string.anonymous) else pack.userName
            findViewById<LinearLayoutCompat>(ViewIds.pack_info)?.setOnClickListener {
                goToUserPacks(pack.authId)
            }
        }

        // A zero download count hides the counter row instead of showing "0".
        if (pack.downloads > 0) {
            findViewById<AppCompatTextView>(ViewIds.pack_counter_value).text =
                formatCounter(pack.downloads)
        } else {
            findViewById<View>(ViewIds.pack_like_counter).visibility = View.GONE
        }

        // With no stickers the first dialog action goes back, and the second re-observes the
        // stickers after an internet check, which re-enters showPack.
        if (stickers.isEmpty()) {
            hideLoading()

            showCustomDialog(

                R.string.dialog_ops_title,

                R.string.dialog_no_stickers_message,

                {
                    onBackPressed()
                },

                {
                    checkInternet {
                        vm.getStickersByPackID(pack.packId).observe(
                            this,
                            observerStickers
                        )
                    }
                },

                R.string.cancel,

                R.string.retry
            )
            return
        }

        // Sticker files for this pack live under a root path keyed by packId, and the same path is
        // rebuilt later before sharing.
        val filesDirRootPath = StickerFiles.getRootPath(pack.packId)

        stickerPack = StickerPackCreator.createStickerPack(pack, stickers, filesDirRootPath)

        // If no StickerPack could be built, the screen closes rather than showing a grid it cannot
        // share.
        val stickPack = stickerPack ?: run {
            finish()
            return
        }

        // Writes the pack list JSON into the app's files directory from the built pack.
        StickerPackCreator.createStickerPackListJson(stickPack, filesDir)

        packStickersAdapter = StickerAdapter(stickers)

        findViewById<RecyclerView>(ViewIds.pack_stickers_recyclerView).apply {
            adapter = packStickersAdapter

            // Waits for a layout pass of the RecyclerView before setting the grid span from the
            // sticker size and margin dimensions. It then runs onViewLoaded and unregisters
            // itself.
            layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                lifecycleScope.launch {

                    val size = resources.getDimensionPixelSize(R.dimen.sticker_size)
                    val margin = resources.getDimensionPixelSize(R.dimen.sticker_margin)

                    this@apply.setGridSpan(size, margin)

                    onViewLoaded()
                    this@apply.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
                }
            }
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }

        val sharePackBtn = findViewById<LinearLayoutCompat>(ViewIds.pack_share_btn)
        // Shares once hasReward turns true and then drops every hasReward observer, so one reward
        // leads to one share.
        val observerReward = Observer<Boolean> {
            if (it) {
                sharePack(pack, stickPack)
                hasReward.removeObservers(this)
            }
        }
        // Both lambdas are handed to AdManager: skipAd shares at once, while rewardedAd only flips
        // hasReward and lets observerReward do the sharing.
        val skipAd = { sharePack(pack, stickPack) }
        val rewardedAd = { hasReward.value = true }

        // Applies the sticker limit, then prepares the sticker image files under loading before
        // sharing. Without premium it observes hasReward; if the reward already set it to true,
        // LiveData delivers that value on observe and the share runs at once.
        val share: () -> Unit = {
            checkShareToWhatsApp(stickers.size) {
                lifecycleScope.launch {
                    showLoading()
                    val rootPath = StickerFiles.getRootPath(pack.packId)
                    StickerPackCreator.getStickerApiImageFile(rootPath, stickers)
                    hideLoading()
                    if (hasPremium) sharePack(pack, stickPack)
                    else hasReward.observe(this@PackActivity, observerReward)
                }
            }
        }

        sharePackBtn.setOnClickListener {

            // Free packs always go through the rewarded-ad call. Paid packs share only with
            // premium and otherwise open the paywall.
            if (isPackFree(pack)) {

                AdManager.showRewardedAd(

                    activity = this,

                    share,

                    rewardedAd,

                    skipAd
                ) { hideLoading() }

            } else {
                if (hasPremium) share()
                else startActivity(Intent(this, PaywallActivity::class.java))
            }
        }
    }

    suspend fun onViewLoaded() {
        checkPack()
        hideLoading()

        val name = pack?.name.orEmpty()
        logNameEvent(

            PK_PR_STICKERS,

            name
        )
    }

    private fun sharePack(pack: PackApi, stickPack: StickerPack) {
        addStickerPackToWhatsApp(stickPack.identifier, stickPack.name)

        logNameEvent(

            PK_CL_DOWNLOAD,

            pack.name.orEmpty()
        )

        isDownloading = true
    }

    /**
     * Without WhatsApp the share button is hidden, an indefinite snackbar explains why and an
     * event is logged. With WhatsApp the button state depends on whether the pack is already
     * whitelisted there.
     */
    override suspend fun checkPack() {
        if (!WhatsAppHelper.hasWhatsAppInstalled(this)) {
            findViewById<LinearLayoutCompat>(ViewIds.pack_share_btn)?.visibility = View.GONE
            hideLoading()

            val packMain =
                findViewById<ConstraintLayout>(ViewIds.pack_main)

            Snackbar.make(
                packMain,
                R.string.whatsapp_error,
                Snackbar.LENGTH_INDEFINITE
            ).show()

            val name = pack?.name.orEmpty()
            logNameEvent(

                PK_WHATS_ERROR,

                name
            )
            return
        }

        val shareBtn = findViewById<LinearLayoutCompat>(ViewIds.pack_share_btn) ?: return
        val stickerPack = stickerPack ?: return

        if (WhatsAppHelper.isWhitelisted(this, stickerPack.identifier)) {
            shareBtn.isEnabled = false
            shareBtn.background = ContextCompat.getDrawable(this, R.drawable.shape_button_share_disabled)
            findViewById<AppCompatTextView>(ViewIds.pack_share_btn_text)?.text =
                getString(R.string.already_saved_whatsapp)

            // A download is recorded only when the pack became whitelisted after sharePack ran in
            // this activity.
            if (isDownloading) {
                pack?.let {
                    vm.recordPackDownload(it.packId)
                }
            }
        } else {
            shareBtn.isEnabled = true
            shareBtn.background = ContextCompat.getDrawable(this, R.drawable.shape_button_share_enabled)

            // For example, a free pack without premium and with a rewarded ad loaded reads "watch
            // video" until the reward sets hasReward. After that, or with no ad loaded, it reads
            // "save".
            findViewById<AppCompatTextView>(ViewIds.pack_share_btn_text)?.text =
                if (isPackFree(pack) && !hasPremium) {
                    if (AdManager.isRewardedAdLoaded() && hasReward.value == false) {
                        getString(R.string.watch_video_to_download)
                    } else {
                        getString(R.string.save_to_whatsapp)
                    }
                } else getString(R.string.save_to_whatsapp)
        }

        isDownloading = false

        // The button is shown only here, after its state is known; the early returns above leave
        // it unchanged.
        shareBtn.visibility = View.VISIBLE
    }

    /**
     * Opens the author's profile after the internet check, with the author id and "pack" as the
     * source.
     */
    private fun goToUserPacks(authId: String?) {
        checkInternet {
            val intent = Intent(this, ProfileActivity::class.java).apply {
                putExtra("auth_id", authId)
                putExtra("from", "pack")
            }
            startActivity(intent)
        }
    }

    private fun isPackFree(item: PackApi?): Boolean {
        // True only when the categories contain this fixed id; a null pack or null categories
        // count as not free.
        return item?.categories?.contains("OWDJAO93ohdb9rdRvCPV") ?: false
    }

    private fun checkShareToWhatsApp(
        numberOfStickers: Int,
        share: () -> Unit
    ) {
        // For example, 31 stickers show a limit dialog whose first action does nothing and whose
        // second still shares, while 30 share directly.
        if (numberOfStickers > 30) {
            showCustomDialog(

                R.string.dialog_ops_title,

                R.string.dialog_sticker_limit_message,

                { },

                { share() }
            )
        } else share()
    }
}
