/*
 * Runs the app's home screen. On create it asks for storage permission, connects tenjin, builds
 * the view models and either starts the paywall and ad SDKs or, for premium users, reads a dynamic
 * link straight away. It then observes the paged category list. The first non-empty page shows
 * HomeFragment, whose onHomeViewCreated callback hides the splash and sets up the bottom
 * navigation. The two tabs and the pack, category and save-to-pack screens are fragments swapped
 * into one container. isHomeVisible tracks which tab is showing, and most user actions go through
 * checkInternet and AdManager.showInterstitialAd as a block.
 */
package com.dravevex.stickers.home.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagedList
import com.chartboost.sdk.Chartboost
import com.dravevex.stickers.R
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.relations.CategoryPacksApi
import com.dravevex.stickers.billing.view.PaywallActivity
import com.dravevex.stickers.editor.view.EditorMainActivity
import com.dravevex.stickers.pack.view.PackActivity
import com.dravevex.stickers.profile.database.entity.relationship.UserPackApiModel
import com.dravevex.stickers.profile.view.ProfileActivity
import com.dravevex.stickers.search.view.SearchActivity
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.tenjin.android.Callback
import app.billing.viewmodel.BillingViewModel
import app.category.packs2.CategoryFragment
import app.category.adapter.CategoryPacksAdapter
import app.home.ui.HomeFragment
import app.home.viewmodel.HomeViewModel
import app.pack.listener.OnPackSelectedListener
import app.profile.fragment.ProfileFragment
import app.profile.fragment.SaveToPackFragment
import app.profile.fragment.UserPackFragment
import app.ads.checkInternet
import app.ads.tenjin
import app.ads.initAdsSDKs
import app.ads.logEvent
import app.ads.logNameEvent
import app.ads.logNetworkType
import app.ads.logTabItem
import app.ads.AdManager
import app.ads.AdActivityTracker
import app.ads.HM_CL_CATEGORY
import app.ads.HM_CL_PACK
import app.ads.HM_CL_SEARCH
import app.ads.HM_PR
import app.ads.HM_PR_PACKS
import app.ads.FIRST_OPEN
import kotlinx.coroutines.launch

/**
 * Implements the listener interfaces of its fragments and of CategoryPacksAdapter, so those views
 * call back here to navigate instead of touching the fragment manager themselves.
 */
class HomeActivity :
    AppCompatActivity(),
    OnPackSelectedListener,
    HomeFragment.HomeCallbacks,
    ProfileFragment.ProfileListener,
    SaveToPackFragment.PackCreateListener,
    CategoryPacksAdapter.CategoryListener,
    BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Both view models are assigned in onCreate before anything reads them.
     */
    private lateinit var vm: HomeViewModel
    private lateinit var billingViewModel: BillingViewModel
    /**
     * Created once and handed to every new HomeFragment, so the paged data submitted by the
     * observer outlives each replaced home fragment.
     */
    private lateinit var categoryAdapter: CategoryPacksAdapter

    /**
     * Set to true by showHome and to false by showMyPacks, each before it changes the selected
     * tab. The navigation handler reads it to ignore a tap on the tab already shown.
     */
    private var isHomeVisible = false
    /**
     * Flipped once by the category observer so that only the first non-empty list triggers
     * showHome.
     */
    private var isHomeLoaded = false

    /**
     * Both are requested together under request code 1, but only the write permission's state
     * decides whether to ask.
     */
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    private var permissionAccepted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // On API 21 and below no runtime request is made, and the permission is taken as granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getPermissions()
        } else {
            permissionAccepted = true
        }
        tenjin.connect()
        // FirstOpenCallback holds no activity reference, so it can outlive this instance.
        tenjin.getDeeplink(FirstOpenCallback)
        categoryAdapter = CategoryPacksAdapter(this, this)
        vm = defaultViewModelProviderFactory.create(HomeViewModel::class.java)
        billingViewModel = defaultViewModelProviderFactory.create(BillingViewModel::class.java)
        // These three init calls run before checkPremiumStatus, which is what starts observing
        // categoriesWithPacks.
        vm.initUser()
        vm.initRegions()
        vm.initApi()
        checkPremiumStatus()
    }

    /**
     * Non-premium users get the paywall started for a result, the ad SDKs initialised and the home
     * observer set. Dynamic links are read only later, when the paywall returns RESULT_OK. Premium
     * users skip the paywall and read the link at once.
     */
    private fun checkPremiumStatus() {
        if (!billingViewModel.hasPremium) {
            showPaywall()
            initAdsSDKs(this)
            initHome()
        } else {
            initHome()
            checkDynamicLinks()
        }
    }

    private fun initHome() {
        setHomeObserver()
        logNetworkType()
    }

    private fun setHomeObserver() {
        vm.categoriesWithPacks.observe(this, observerCategoriesWithPacks)
    }

    /**
     * Reads the link that launched this activity. A URL containing "creators" in any case is
     * checked first, so a link with both words opens a profile. For a link ending in /packs/abc,
     * deepLinkPack("abc") runs. A link with no path segment does nothing.
     */
    private fun checkDynamicLinks() {
        try {
            FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener { pendingDynamicLinkData ->
                    var deepLink: Uri? = null
                    if (pendingDynamicLinkData != null) {
                        deepLink = pendingDynamicLinkData.link
                    }
                    deepLink?.let { link ->
                        val path = link.toString()
                        if (path.contains("creators", ignoreCase = true)) {
                            link.lastPathSegment?.let { deepLinkProfile(it) }
                        } else if (path.contains("packs", ignoreCase = true)) {
                            link.lastPathSegment?.let { deepLinkPack(it) }
                        }
                    }
                }
                .addOnFailureListener { e -> Log.d(javaClass.simpleName, e.toString()) }
        } catch (e: Exception) {
            Log.d(HomeActivity::class.java.simpleName, e.toString())
        }
    }

    /**
     * Request code 999 keeps this result apart from the editor's code 1 in onActivityResult.
     */
    private fun showPaywall() {
        startActivityForResult(Intent(this, PaywallActivity::class.java), PAYWALL_FINISHED)
    }

    private fun getPermissions() {
        // Only the write permission is checked. If it is missing, both permissions are requested.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, permissions, 1)
        } else {
            permissionAccepted = true
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == 1) {
            // Only the first result, the write permission, is read. A denial or an empty result,
            // as when the dialog is interrupted, closes the activity.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionAccepted = true
            } else {
                finish()
            }
        }
    }

    //region search

    override fun onSearchClick() {
        // No connection means neither the ad nor the search screen is reached. Otherwise goSearch
        // is handed to the ad call as its follow-up.
        checkInternet {
            AdManager.showInterstitialAd {
                goSearch()
            }
        }
    }

    internal fun goSearch() {
        startActivity(Intent(this, SearchActivity::class.java))
        logEvent(HM_CL_SEARCH)
    }

    //endregion

    //region bottom navigation

    private fun initBottomNav() {
        // Runs every time the home fragment's view is created, so the listeners are set again
        // after each tab switch back to home.
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).apply {
            visibility = View.VISIBLE
            setOnNavigationItemSelectedListener(this@HomeActivity)
        }
        findViewById<FloatingActionButton>(R.id.fabEditor).apply {
            setOnClickListener {
                AdManager.showInterstitialAd {
                    openGallery()
                }
                // Logged on every tap, outside the ad block, whether or not the editor ends up
                // opening.
                logTabItem("Create")
            }
            show()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_home -> {
                // showHome and showMyPacks set selectedItemId, which re-enters this method.
                // Because each sets isHomeVisible first, that re-entry takes no action and avoids
                // a loop.
                if (!isHomeVisible) {
                    AdManager.showInterstitialAd {
                        showHome()
                    }
                    logTabItem("Home")
                }
                // Returning true for both tabs keeps the tapped item highlighted even when nothing
                // is switched.
                return true
            }
            R.id.nav_my_packs -> {
                if (isHomeVisible) {
                    AdManager.showInterstitialAd {
                        showMyPacks()
                    }
                    logTabItem("My packs")
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    //endregion

    //region pack from editor

    internal fun openGallery() {
        // Request code 1 leads back to the editor_image branch of onActivityResult.
        startActivityForResult(Intent(this, EditorMainActivity::class.java), 1)
    }

    //endregion

    //region home

    private fun showHome() {
        // The flag must be set before selectedItemId below, or the re-entered navigation handler
        // would call showHome again.
        isHomeVisible = true
        val homeFragment = HomeFragment.newInstance(categoryAdapter)
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // Replaced without a back stack entry, so the home tab becomes the container's base
        // content.
        fragmentTransaction.replace(R.id.fragmentContainer, homeFragment)
        fragmentTransaction.commit()
        logEvent(HM_PR)
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId =
            R.id.nav_home
        // A separate interstitial request with no follow-up action, made on every showHome.
        AdManager.showInterstitialAd()
    }

    override fun onHomeViewCreated() {
        // The container stays hidden behind the splash until the home fragment reports its view,
        // so no half-built screen shows.
        findViewById<FrameLayout>(R.id.fragmentContainer).isVisible = true
        initBottomNav()
        findViewById<LinearLayoutCompat>(R.id.splash).isGone = true
        logEvent(HM_PR_PACKS)
    }

    //endregion

    //region categories

    override fun onCategorySelected(categoryPacks: CategoryPacksApi) {
        try {
            AdManager.showInterstitialAd {
                val categoryFragment = CategoryFragment.newInstance(categoryPacks)
                val fragmentManager = supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.fragmentContainer, categoryFragment)
                // Recorded under CATEGORY so that popping the back stack restores the fragment
                // this one replaced.
                fragmentTransaction.addToBackStack(CATEGORY)
                fragmentTransaction.commit()
            }
            // Logged when the category is tapped, independent of when the ad block runs.
            logNameEvent(HM_CL_CATEGORY, categoryPacks.category.name)
        } catch (e: Exception) {
            Log.d(HomeActivity::class.java.simpleName, e.toString())
        }
    }

    //endregion

    //region packs

    override fun onPackSelected(pack: PackApi) {
        try {
            checkInternet {
                AdManager.showInterstitialAd {
                    val intent = Intent(this, PackActivity::class.java).apply {
                        putExtra(PACK, pack)
                    }
                    startActivity(intent)
                }
                // The pack name is logged inside the internet check but outside the ad block. A
                // null name is logged as an empty string.
                logNameEvent(HM_CL_PACK, pack.name ?: "")
            }
        } catch (e: Exception) {
            Log.d(HomeActivity::class.java.simpleName, e.toString())
        }
    }

    private fun deepLinkPack(packId: String) {
        // The pack lookup runs in lifecycleScope, so it stops with the activity. An unknown id
        // gives null and is ignored. A found pack takes the same internet check, ad and logging as
        // a tapped pack.
        lifecycleScope.launch {
            vm.getPackById(packId)?.let { pack ->
                onPackSelected(pack)
            }
        }
    }

    //endregion

    //region profile

    override fun onProfileBackPressed() {
        // The home fragment is rebuilt rather than popped from the back stack.
        showHome()
    }

    override fun showCreatePack(userPack: UserPackApiModel?) {
        val packFragment = UserPackFragment.newInstance(userPack, null)
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragmentContainer, packFragment)
        // This overload is added to the back stack under PROFILE, while the overload taking a
        // sticker below is not.
        fragmentTransaction.addToBackStack(PROFILE)
        fragmentTransaction.commit()
    }

    override fun showCreatePack(userPack: UserPackApiModel?, sticker: ByteArray) {
        val packFragment = UserPackFragment.newInstance(userPack, sticker)
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragmentContainer, packFragment)
        fragmentTransaction.commit()
    }

    private fun deepLinkProfile(authId: String) {
        checkInternet {
            val intent = Intent(this, ProfileActivity::class.java).apply {
                // ProfileActivity receives the last link segment as auth_id, and "home" as the
                // from value.
                putExtra("auth_id", authId)
                putExtra("from", "home")
            }
            startActivity(intent)
        }
    }

    private fun showMyPacks() {
        try {
            // Cleared before selectedItemId is set so the re-entered navigation handler ignores
            // the change.
            isHomeVisible = false
            val fragment = ProfileFragment.newInstance()
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.fragmentContainer, fragment)
            fragmentTransaction.commit()
            findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId =
                R.id.nav_my_packs
        } catch (e: Exception) {
            Log.d(HomeActivity::class.java.simpleName, e.toString())
        }
    }

    private fun showSaveToPack(editorImage: ByteArray?) {
        // The profile tab is shown and selected first. The save-to-pack screen then replaces it on
        // the back stack, so popping returns to the profile list. A null image leaves the user on
        // the profile tab.
        showMyPacks()
        editorImage?.let {
            val saveToPackFragment = SaveToPackFragment.newInstance(it)
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.fragmentContainer, saveToPackFragment)
            fragmentTransaction.addToBackStack(PROFILE)
            fragmentTransaction.commit()
        }
    }

    //endregion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are dropped, so a paywall closed that way never triggers
        // the dynamic link check.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    data?.let {
                        if (it.hasExtra("editor_image")) {
                            // getByteArrayExtra can still return null here. showSaveToPack handles
                            // that by showing only the profile tab.
                            it.getByteArrayExtra("editor_image").let { editorImage ->
                                showSaveToPack(editorImage)
                            }
                        }
                    }
                }
                PAYWALL_FINISHED -> checkDynamicLinks()
            }
        }
    }

    // Back presses are only handed to Chartboost; the activity itself is not closed here.
    override fun onBackPressed() {
        Chartboost.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // The ad tracker is told of every pause and resume so it can follow which activity is in
        // front.
        AdActivityTracker.onActivityPaused(this)
    }

    override fun onResume() {
        super.onResume()
        AdActivityTracker.onActivityResumed(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The observer was added with this activity as owner, and it is removed explicitly as
        // well.
        vm.categoriesWithPacks.removeObserver(observerCategoriesWithPacks)
        // The ad manager is torn down only when the activity is really finishing, not when it is
        // destroyed to be recreated.
        if (isFinishing) {
            InneractiveAdManager.destroy()
        }
    }

    companion object {
        /**
         * These names serve both as back stack names and as the PACK extra key for PackActivity.
         */
        const val PROFILE = "profile"
        const val PACK = "pack"
        const val CATEGORY = "category"

        const val PAYWALL_FINISHED = 999
    }

    /**
     * The adapter gets every page update. The home fragment is shown only for the first non-empty
     * list, so a null or empty list keeps the splash visible. After that, isHomeLoaded stops the
     * fragment being replaced again, whichever tab is shown.
     */
    private val observerCategoriesWithPacks = object : Observer<PagedList<CategoryPacksApi>> {
        override fun onChanged(data: PagedList<CategoryPacksApi>?) {
            categoryAdapter.submitList(data)
            if (!isHomeLoaded && data?.isNotEmpty() == true) {
                isHomeLoaded = true
                showHome()
            }
        }
    }

    /**
     * Logs FIRST_OPEN only when the tenjin open result is true. The opened flag and the deep link
     * parameters are ignored.
     */
    private object FirstOpenCallback : Callback {
        override fun onSuccess(opened: Boolean, openResult: Boolean, parameters: MutableMap<String, String>?) {
            if (openResult) {
                tenjin.eventWithName(FIRST_OPEN)
            }
        }
    }
}
