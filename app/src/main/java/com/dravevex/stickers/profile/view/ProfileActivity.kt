/*
 * Shows one user's profile: it reads an auth id from the launching Intent, fetches that user's
 * packs through UserApiViewModel, then fills the avatar, name and a pack grid. The spinner shown
 * in onCreate is hidden once showUserPacks has filled the views. Picking a pack starts
 * PackActivity with that pack. Both the profile view and the pack click are logged with ids and
 * names, and pause, resume and back presses are handed to the ad components.
 */
package com.dravevex.stickers.profile.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.category.packs.CategoryPackAdapter
import app.pack.listener.OnPackSelectedListener
import app.profile.viewmodel.UserApiViewModel
import app.ads.LogParam
import app.ads.checkInternet
import app.ads.logEvent
import app.ads.setGridSpan
import com.chartboost.sdk.Chartboost
import com.squareup.picasso.Picasso
import com.dravevex.stickers.R
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.pack.view.PackActivity
import com.dravevex.stickers.profile.model.UserPacksModel
import com.dravevex.stickers.utils.view.CircularImageView
import app.ads.AdActivityTracker
import app.ads.PARAM_ID
import app.ads.PARAM_NAME
import app.ads.PP_CL_PACK
import app.ads.PP_PR
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ProfileActivity : AppCompatActivity(), OnPackSelectedListener {

    private lateinit var vm: UserApiViewModel
    /**
     * Assigned in showUserPacks and read back by GridSpanLayoutListener so that it can unregister
     * itself.
     */
    private lateinit var packLayoutListener: ViewTreeObserver.OnGlobalLayoutListener

    private var from = ""
    /**
     * Kept so that the profile-view log event can report which user was shown.
     */
    private var authId = ""

    companion object {
        const val PACK = "pack"
        const val FROM = "from"
        const val AUTH_ID = "auth_id"
    }

    private fun showLoading() {
        findViewById<ProgressBar?>(R.id.profile_progress)?.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        findViewById<ProgressBar?>(R.id.profile_progress)?.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        showLoading()

        vm = defaultViewModelProviderFactory.create(UserApiViewModel::class.java)
        from = intent.getStringExtra(FROM) ?: ""
        val authIdExtra = intent.getStringExtra(AUTH_ID)
        // Without an auth id nothing can be fetched, so the activity finishes instead of loading.
        if (authIdExtra != null) {
            authId = authIdExtra
            // The fetch runs in lifecycleScope, tied to this activity's lifecycle, and its result
            // goes straight to showUserPacks.
            lifecycleScope.launch {
                showUserPacks(vm.getUserPacksById(authIdExtra))
            }
        } else {
            finish()
        }

        findViewById<AppCompatImageView?>(R.id.profile_back_btn)?.setOnClickListener {
            finish()
        }
    }

    private fun showUserPacks(userPacks: UserPacksModel) {

        with(findViewById<CircularImageView?>(R.id.profile_image)) {
            val userImage = userPacks.profileImage
            // Picasso loads the image only when both the view and the URL exist; the animated
            // placeholder shows while it loads.
            if (this != null && userImage != null) {
                Picasso.get()
                    .load(Uri.parse(userImage))
                    .placeholder(R.drawable.ic_loading_animated)
                    .into(this@with)
            }
        }

        with(userPacks.userName) {
            // A null, empty or whitespace-only name shows the anonymous string instead, so "  "
            // becomes the anonymous label.
            findViewById<AppCompatTextView?>(R.id.profile_name)?.text =
                if (isNullOrBlank()) getString(R.string.anonymous) else this
        }

        with(findViewById<RecyclerView?>(R.id.profile_created_pack_grid)) {
            this?.run {
                adapter = CategoryPackAdapter(userPacks.packs, this@ProfileActivity)
                // The span is set from a global layout callback rather than here, so it runs after
                // the grid has been laid out.
                packLayoutListener = GridSpanLayoutListener(this)
                viewTreeObserver.addOnGlobalLayoutListener(packLayoutListener)
            }
        }
        hideLoading()
        // Logged after the views are filled; a missing name is sent as an empty string.
        logEvent(
            PP_PR, LogParam(PARAM_ID, authId),
            LogParam(PARAM_NAME, userPacks.userName ?: "")
        )
    }

    // Sets the grid span once the pack grid is laid out, then stops listening.
    inner class GridSpanLayoutListener(
        private val view: RecyclerView
    ) :
        ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Global layout can fire many times; removing the listener after this run stops the span
         * being set again on later layouts.
         */
        override fun onGlobalLayout() {
            lifecycleScope.launch {
                val packWidth = view.resources.getDimensionPixelSize(R.dimen.pack_item_width)
                val packMargin = view.resources.getDimensionPixelSize(R.dimen.pack_item_margin)
                view.setGridSpan(packWidth, packMargin)
                view.viewTreeObserver.removeOnGlobalLayoutListener(packLayoutListener)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleScope.cancel()
    }

    override fun onBackPressed() {
        // When Chartboost returns true it has taken the back press, so the activity stays open.
        if (Chartboost.onBackPressed()) {
            return
        }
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

    override fun onPackSelected(pack: PackApi) {
        // The intent and log event sit inside the checkInternet lambda, so they happen only if
        // that helper invokes it.
        checkInternet {
            Intent(this, PackActivity::class.java).apply {
                putExtra(PACK, pack)
            }.also {
                startActivity(it)
            }
            logEvent(
                PP_CL_PACK, LogParam(PARAM_ID, pack.packId), LogParam(
                    PARAM_NAME, pack.name ?: ""
                )
            )
        }
    }
}
