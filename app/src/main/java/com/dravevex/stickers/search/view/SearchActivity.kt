/*
 * Runs a text search for sticker packs or creators and shows the results in one grid, whose
 * adapter is swapped between a pack adapter and a user adapter by two filter buttons. A search
 * flows from search() to searchPacks or searchUsers, which observe paged LiveData from the view
 * model; each observer submits the pages, logs the response, shows an interstitial and then calls
 * checkEmptyMessage. The flags isPackOn, isCreatorOn and isSearching are shared by all these
 * paths. A delayed runnable later clears isSearching so that a search with no results ends in the
 * empty message instead of endless loading.
 */
package com.dravevex.stickers.search.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.OnFocusChangeListener
import android.view.View.VISIBLE
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView

import com.chartboost.sdk.Chartboost
import com.dravevex.stickers.R
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.pack.view.PackActivity
import com.dravevex.stickers.profile.view.ProfileActivity
import com.dravevex.stickers.search.model.UserModel

import app.resource.ViewIds.search_box
import app.resource.ViewIds.search_box_filter_creators
import app.resource.ViewIds.search_box_filter_packs
import app.resource.ViewIds.search_box_reset
import app.resource.ViewIds.search_box_value
import app.resource.ViewIds.search_cancel
import app.resource.ViewIds.search_empty_result
import app.resource.ViewIds.search_grid
import app.resource.ViewIds.search_progress
import app.colorpicker.LoadingActivity
import app.ads.API_SEARCH_REQUEST
import app.ads.API_SEARCH_RESPONSE
import app.ads.checkInternet
import app.ads.getTime
import app.ads.logEvent
import app.ads.logTypeTextEvent
import app.ads.setGridSpan
import app.ads.AdManager
import app.pack.listener.OnPackSelectedListener
import app.search.adapter.PackAdapter
import app.search.adapter.UserAdapter
import app.search.viewmodel.SearchViewModel

import app.ads.AdActivityTracker

import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SearchActivity : LoadingActivity(), OnPackSelectedListener, UserAdapter.UserListener {

    /**
     * Created in onCreate before the first search; searchPacks, searchUsers and onDestroy all read
     * it.
     */
    lateinit var vm: SearchViewModel

    private lateinit var imm: InputMethodManager

    /**
     * Both adapters take this activity as their listener, so taps arrive in onPackSelected and
     * onUserSelected.
     */
    private val pagedPackGridAdapter = PackAdapter(this)
    private val pagedUserGridAdapter = UserAdapter(this)

    /**
     * Packs is the starting filter. Each filter button sets its own flag and clears the other one
     * through disablePack or disableCreator.
     */
    private var isPackOn = true
    private var isCreatorOn = false

    /**
     * While this is true and the active adapter has no items, checkEmptyMessage shows loading
     * instead of the empty message.
     */
    private var isSearching = true

    private var searchStartTime: Long = 0

    /**
     * Kept in a field so the listener can remove itself after its first run.
     */
    private lateinit var packLayoutListener: OnGlobalLayoutListener

    /**
     * A null list skips the submit, but the visible state is still recomputed.
     */
    private val observerPacks = Observer<PagedList<PackApi>> {
        if (it != null) {
            pagedPackGridAdapter.submitList(it)
            logEvent(API_SEARCH_RESPONSE)
            AdManager.showInterstitialAd()
        }

        checkEmptyMessage()
    }

    private val observerUsers = Observer<PagedList<UserModel>> {
        if (it != null) {

            pagedUserGridAdapter.submitList(it)
            logEvent(API_SEARCH_RESPONSE)
            AdManager.showInterstitialAd()
        }

        checkEmptyMessage()
    }

    /**
     * Picks the visible state for the active filter. For example, with packs on, 0 items and
     * isSearching true, the spinner shows; once the timeout runnable clears isSearching, the same
     * call shows the empty message. If neither flag is set, nothing changes.
     */
    private fun checkEmptyMessage() {
        when {
            isPackOn -> {
                when {
                    pagedPackGridAdapter.itemCount > 0 -> {
                        hideEmptySearchMessage()
                        hideLoading()
                    }
                    isSearching -> {
                        showLoading()
                    }
                    else -> {
                        showEmptySearchMessage()
                    }
                }
            }

            isCreatorOn -> {
                when {
                    pagedUserGridAdapter.itemCount > 0 -> {
                        hideEmptySearchMessage()
                        hideLoading()
                    }
                    isSearching -> {
                        showLoading()
                    }
                    else -> {
                        showEmptySearchMessage()
                    }
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity.
     */
    private var loadingHandler = Handler()
    /**
     * Runs 5000 ms after a search. It clears isSearching only when isSearchTakingTooLong agrees;
     * otherwise it just rechecks the current state.
     */
    private var loadingRunnable = Runnable {
        if (isSearchTakingTooLong())
            isSearching = false

        checkEmptyMessage()
    }

    /**
     * imm and vm must be set before initSearch and search, because search uses both through
     * hideKeyboard and searchPacks. The empty query loads the default list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        vm = defaultViewModelProviderFactory.create(SearchViewModel::class.java)

        showLoading()
        initSearch()
        search("")
    }

    private fun initSearch() {
        // The grid span needs the measured width, so it is set on the first global layout and the
        // listener then removes itself.
        findViewById<RecyclerView>(search_grid)?.run {
            adapter = pagedPackGridAdapter
            packLayoutListener = OnGlobalLayoutListener {
                lifecycleScope.launch {
                    val itemSize = resources.getDimensionPixelSize(R.dimen.pack_item_width)
                    val margin = resources.getDimensionPixelSize(R.dimen.pack_item_margin)

                    this@run.setGridSpan(itemSize, margin)

                    viewTreeObserver.removeOnGlobalLayoutListener(packLayoutListener)
                }
            }
            viewTreeObserver.addOnGlobalLayoutListener(packLayoutListener)
        }

        findViewById<AppCompatTextView>(search_cancel)?.apply {
            setOnClickListener {
                hideKeyboard()
                onBackPressed()
            }
        }

        findViewById<ConstraintLayout>(search_box)?.apply {
            setOnClickListener {
                showKeyboard()
            }
        }

        // Shows the reset icon only while the box holds text.
        findViewById<AppCompatEditText>(search_box_value)?.run {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (s.isNotEmpty()) {
                        this@SearchActivity.findViewById<AppCompatImageView>(search_box_reset)?.visibility = VISIBLE
                    } else {
                        this@SearchActivity.findViewById<AppCompatImageView>(search_box_reset)?.visibility = GONE
                    }
                }
            })

            // Only the IME search action starts a search. Other actions return false, so their
            // default handling still runs.
            setOnEditorActionListener { v, actionId, event ->
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        isSearching = true
                        search(getQuery())
                        true
                    }

                    else -> false
                }
            }

            // The cursor is shown only while the box has focus.
            onFocusChangeListener = OnFocusChangeListener { _, hasFocus -> isCursorVisible = hasFocus }
        }

        // Starts out selected to match isPackOn being true.
        findViewById<AppCompatButton>(search_box_filter_packs)?.apply {
            isSelected = true

            setOnClickListener {
                isPackOn = true
                isSelected = true

                isSearching = true
                showLoading()

                disableCreator()

                search(getQuery())
            }

        }

        // Mirrors the packs button: it selects creators, clears the packs flag and re-runs the
        // current query.
        findViewById<AppCompatButton>(search_box_filter_creators)?.apply {
            setOnClickListener {
                isCreatorOn = true
                isSelected = true

                isSearching = true
                showLoading()

                disablePack()

                search(getQuery())
            }

        }

        // Clears and unfocuses the box, hides the icon itself and reloads the default empty-query
        // results.
        findViewById<AppCompatImageView>(search_box_reset)?.run {
            setOnClickListener {
                hideKeyboard()
                this@SearchActivity.findViewById<AppCompatEditText>(search_box_value)?.apply {
                    text?.clear()
                    clearFocus()
                }
                visibility = GONE

                search("")
            }

        }
    }

    /**
     * The flag and the selected state change together, and both change only when the button is
     * found.
     */
    private fun disablePack() {
        findViewById<AppCompatButton>(search_box_filter_packs)?.apply {
            isPackOn = false
            isSelected = false
        }
    }

    private fun disableCreator() {
        findViewById<AppCompatButton>(search_box_filter_creators)?.apply {
            isCreatorOn = false
            isSelected = false
        }
    }

    private fun hideKeyboard() {
        findViewById<AppCompatEditText>(search_box_value)?.apply {
            imm.hideSoftInputFromWindow(windowToken, 0)
            clearFocus()
        }
    }

    private fun showKeyboard() {
        findViewById<AppCompatEditText>(search_box_value)?.apply {
            requestFocusFromTouch()
            imm.showSoftInput(this, 0)
        }
    }

    /**
     * Reads the live text of the search box, so filter clicks re-run whatever is typed now.
     */
    private fun getQuery(): String {
        return findViewById<AppCompatEditText>(search_box_value)?.text.toString()
    }

    /**
     * Chartboost gets the back press first. The activity closes only when Chartboost does not
     * consume it.
     */
    override fun onBackPressed() {
        if (!Chartboost.onBackPressed())
            super.onBackPressed()
    }

    /**
     * True when a search is still marked active and more than 4 getTime() units have passed since
     * search() stamped searchStartTime.
     */
    private fun isSearchTakingTooLong(): Boolean {
        return isSearching && getTime() - searchStartTime > 4
    }

    /**
     * Any pending timeout is removed before the start time is reset, so only the latest search's
     * runnable fires. A non-blank query is URI-encoded and gets a trailing asterisk: "cat food"
     * becomes "cat%20food*", and a blank query becomes "". The analytics event logs the raw query.
     */
    fun search(query: String) {
        checkInternet {
            showLoading()
            hideKeyboard()

            isSearching = true

            loadingHandler.removeCallbacks(loadingRunnable)
            searchStartTime = getTime()

            val encodedQuery = if (query.isNotBlank()) {
                "${Uri.encode(query)}*"
            } else ""

            when {
                isPackOn -> {
                    loadingHandler.postDelayed(loadingRunnable, 5000)
                    searchPacks(encodedQuery)
                    logTypeTextEvent(API_SEARCH_REQUEST, "packs", query)
                }
                isCreatorOn -> {
                    loadingHandler.postDelayed(loadingRunnable, 5000)
                    searchUsers(encodedQuery)
                    logTypeTextEvent(API_SEARCH_REQUEST, "users", query)
                }
                else -> {
                    checkEmptyMessage()

                    isSearching = false
                }
            }
        }
    }

    /**
     * Detaches the users observer from the LiveData the view model returns for this query, then
     * observes the packs data. The old list is cleared so stale results do not show while new
     * pages load, and the grid is pointed back at the pack adapter.
     */
    private fun searchPacks(query: String) {
        showLoading()

        isSearching = true

        vm.searchUsers(query).removeObserver(observerUsers)
        vm.searchPacks(query).observe(this, observerPacks)

        pagedPackGridAdapter.submitList(null)

        findViewById<RecyclerView>(search_grid)?.adapter = pagedPackGridAdapter
    }

    /**
     * Same as searchPacks, with the roles of packs and users swapped.
     */
    private fun searchUsers(query: String) {
        showLoading()

        isSearching = true

        vm.searchPacks(query).removeObserver(observerPacks)
        vm.searchUsers(query).observe(this, observerUsers)

        pagedUserGridAdapter.submitList(null)

        findViewById<RecyclerView>(search_grid)?.adapter = pagedUserGridAdapter
    }

    /**
     * The profile opens only from the interstitial callback. It passes the user's authId and a
     * "search" origin marker.
     */
    override fun onUserSelected(user: UserModel) {
        checkInternet {
            AdManager.showInterstitialAd {
                val intent = Intent(this@SearchActivity, ProfileActivity::class.java)
                intent.putExtra("auth_id", user.authId)
                intent.putExtra("from", "search")
                startActivity(intent)
            }
        }
    }

    /**
     * Opens the pack screen after the interstitial callback and passes the selected pack as the
     * "pack" extra.
     */
    override fun onPackSelected(pack: PackApi) {
        checkInternet {
            AdManager.showInterstitialAd {
                val intent = Intent(this, PackActivity::class.java)
                intent.putExtra("pack", pack)
                startActivity(intent)
            }
        }
    }

    /**
     * Loading and the empty message are kept exclusive: each show method hides the other one.
     */
    override fun showLoading() {
        findViewById<ProgressBar>(search_progress)?.visibility = VISIBLE

        hideEmptySearchMessage()
    }

    private fun showEmptySearchMessage() {
        findViewById<LinearLayoutCompat>(search_empty_result)?.visibility = VISIBLE

        hideLoading()
    }

    private fun hideEmptySearchMessage() {
        findViewById<LinearLayoutCompat>(search_empty_result)?.visibility = GONE
    }

    override fun hideLoading() {
        // INVISIBLE rather than GONE, so the spinner keeps its layout space.
        findViewById<ProgressBar>(search_progress)?.visibility = INVISIBLE
    }

    /**
     * Stops the pending timeout and cancels both coroutine scopes, then detaches the observers
     * using the current query. Any exception is only logged.
     */
    override fun onDestroy() {
        super.onDestroy()

        try {
            loadingHandler.removeCallbacks(loadingRunnable)

            lifecycleScope.cancel()
            vm.viewModelScope.cancel()

            vm.searchPacks(getQuery()).removeObserver(observerPacks)
            vm.searchUsers(getQuery()).removeObserver(observerUsers)
        } catch (e: Exception) {
            Log.d(SearchActivity::class.java.simpleName, e.toString())
        }
    }

    /**
     * Reports pause and resume to the ad activity tracker so it knows whether this screen is in
     * the foreground.
     */
    override fun onPause() {
        super.onPause()
        AdActivityTracker.onActivityPaused(this)
    }

    override fun onResume() {
        super.onResume()
        AdActivityTracker.onActivityResumed(this)
    }
}
