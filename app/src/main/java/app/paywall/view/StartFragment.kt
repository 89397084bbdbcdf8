/*
 * Runs the first paywall screen, which offers a single subscription picked by a randomly assigned
 * variant. onViewCreated reads or picks the variant in the "Paywall" shared preferences, starts
 * observing the billing view model's subscription SKUs, and starts a countdown that hides the
 * close button. When a non-empty SKU list arrives, showViewItems finds the one SKU that matches
 * the variant and fills in the headline price. It then wires the start button to a purchase and
 * the more-options text to the activity's MoreSignUpListener, and swaps the progress bar for the
 * content. isTimerOn and showTimer coordinate the countdown with onResume and with later
 * recreations of the view.
 */
package app.paywall.view

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.ads.logEvent
import app.ads.logPaywallClose
import app.ads.logPaywallProductEvent
import app.ads.logPaywallStart
import app.ads.PW_CL_MORE
import app.ads.PW_CL_START
import app.ads.PW_PR_PRICES
import app.ads.PW_PR_WAIT_X
import app.billing.viewmodel.BillingViewModel
import app.resource.ViewIds
import com.dravevex.stickers.R
import com.dravevex.stickers.billing.database.entity.AugmentedSkuDetails
import com.dravevex.stickers.billing.view.PaywallActivity
import kotlin.random.Random

class StartFragment : Fragment() {

    private var billingViewModel: BillingViewModel? = null
    /**
     * Loaded from preferences in onViewCreated; randomPurchaseType only produces "subscription",
     * "subscription2" or "subscription3".
     */
    private var subType = ""
    /**
     * True from the start of the countdown until CloseTimerTask runs; onResume only reveals the
     * close button while it is false.
     */
    private var isTimerOn = false

    /**
     * Kept on the fragment instance rather than the view, so once the first countdown has run, a
     * recreated view of the same instance shows the close button at once.
     */
    private var showTimer = true

    companion object {
        /**
         * Delay between countdown steps in milliseconds, so the four tasks fire at 2000, 4000,
         * 6000 and 8000 ms.
         */
        const val TIME_INTERVAL = 2000L
        /**
         * Held in the companion, so it is shared by all StartFragment instances and keeps the last
         * PaywallActivity attached; it stays null if only other hosts have attached.
         */
        private var listener: MoreSignUpListener? = null

        fun newInstance(): StartFragment {
            return StartFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_paywall_start, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Exceptions while removing the observers are only logged at debug level, so teardown
        // carries on.
        try {
            billingViewModel?.subsSkuDetails?.removeObserver(observerSkuDetails)
            billingViewModel?.purchaseSkuDetails?.removeObserver(observerSkuDetails)
        } catch (e: Exception) {
            Log.d(StartFragment::class.java.simpleName, e.toString())
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            if (context is PaywallActivity) {
                // PaywallActivity implements MoreSignUpListener.
                listener = context
            }
        } catch (e: Exception) {
            Log.d(StartFragment::class.java.simpleName, e.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume runs after onViewCreated, so on first display isTimerOn is already true and the
        // close button stays hidden until CloseTimerTask; on resumes after the countdown it is
        // shown.
        if (!isTimerOn) {
            requireView().findViewById<AppCompatImageView>(ViewIds.paywall_close_btn)?.visibility = View.VISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val sharedPref = requireContext().getSharedPreferences("Paywall", Context.MODE_PRIVATE)
        billingViewModel = defaultViewModelProviderFactory.create(BillingViewModel::class.java)
        // A missing key and a stored null both fall back to blank, which triggers a fresh pick
        // that is then saved for later visits.
        subType = sharedPref.getString("subType", "") ?: ""
        // The paywall variant is picked once and then kept in preferences
        if (subType.isBlank()) {
            subType = randomPurchaseType()
            sharedPref.edit().putString("subType", subType).apply()
        }
        // This must come after billingViewModel is created, since the observer is registered
        // through its ?. chain.
        loadPrices()

        requireView().findViewById<AppCompatImageView>(ViewIds.paywall_close_btn).setOnClickListener {
            requireActivity().finish()
            requireContext().logPaywallClose()
        }

        // Maps the variant to the SKU id it promotes, used only for the start event; an
        // unrecognised variant logs an empty id.
        val skuId = when (subType) {
            "subscription" -> "com.dravevex.stickers.weekly.ft.999"
            "subscription2" -> "com.dravevex.stickers.yearly.ft.3999"
            "subscription3" -> "com.dravevex.stickers.yearly.ft.4999"
            else -> ""
        }
        requireContext().logPaywallStart(skuId)

        if (showTimer) {
            showTimer()
        } else {
            requireView().findViewById<AppCompatImageView>(ViewIds.paywall_close_btn).visibility = View.VISIBLE
        }
    }

    // Counts down 3-2-1 on the timer text, then reveals the close button
    private fun showTimer() {
        isTimerOn = true
        showTimer = false
        val closeTimer = requireView().findViewById<AppCompatTextView>(ViewIds.paywall_close_timer)
        if (closeTimer != null) {
            // All four tasks are posted at once on the timer view with growing delays, so they run
            // in the order 3, 2, 1, then close.
            closeTimer.postDelayed(CountdownThreeTask(closeTimer), TIME_INTERVAL)
            closeTimer.postDelayed(CountdownTwoTask(closeTimer), TIME_INTERVAL * 2)
            closeTimer.postDelayed(CountdownOneTask(closeTimer), TIME_INTERVAL * 3)
            closeTimer.postDelayed(
                CloseTimerTask(closeTimer, this),
                TIME_INTERVAL * 4
            )
        }
    }

    /**
     * Each countdown class sets one fixed digit; as nested rather than inner classes, they hold
     * only the view they are given.
     */
    private class CountdownThreeTask(private val view: AppCompatTextView) : Runnable {
        override fun run() {
            view.text = "3"
        }
    }

    private class CountdownTwoTask(private val view: AppCompatTextView) : Runnable {
        override fun run() {
            view.text = "2"
        }
    }

    private class CountdownOneTask(private val view: AppCompatTextView) : Runnable {
        override fun run() {
            view.text = "1"
        }
    }

    /**
     * Holds the fragment to reach its close button and flag. fragment.view?. skips the button if
     * the view is gone, while the timer is still hidden, the wait event logged and isTimerOn
     * cleared.
     */
    private class CloseTimerTask(
        private val view: AppCompatTextView,
        private val fragment: StartFragment
    ) : Runnable {
        override fun run() {
            view.visibility = View.GONE
            fragment.view?.findViewById<AppCompatImageView>(ViewIds.paywall_close_btn)
                ?.visibility = View.VISIBLE
            view.context?.logEvent(PW_PR_WAIT_X)
            fragment.isTimerOn = false
        }
    }

    private fun loadPrices() {
        billingViewModel?.subsSkuDetails?.observe(viewLifecycleOwner, observerSkuDetails)
    }

    /**
     * Null or empty lists are skipped; each non-empty list re-runs showViewItems and rebinds the
     * click listeners.
     */
    private val observerSkuDetails = Observer<List<AugmentedSkuDetails>> { skuDetails ->
        if (skuDetails.isNullOrEmpty().not()) {
            showViewItems(skuDetails)
        }
    }

    private fun showViewItems(list: List<AugmentedSkuDetails>) {
        // mainSku is a local var changed inside the forEach lambda, so Kotlin cannot smart-cast it
        // below, which is why the later reads use ?. and !!.
        var mainSku: AugmentedSkuDetails? = null
        // Only the SKU whose id matches the stored variant is picked, and a later match would
        // overwrite an earlier one. If none matches, for example "subscription2" with only the
        // weekly SKU present, nothing below runs.
        list.forEach { sku ->
            when {
                sku.sku == "com.dravevex.stickers.weekly.ft.999" && subType == "subscription" -> {
                    mainSku = sku
                }
                sku.sku == "com.dravevex.stickers.yearly.ft.3999" && subType == "subscription2" -> {
                    mainSku = sku
                }
                sku.sku == "com.dravevex.stickers.yearly.ft.4999" && subType == "subscription3" -> {
                    mainSku = sku
                }
            }
        }

        if (mainSku != null) {
            // Both yearly variants share the yearly text string, while the weekly variant uses its
            // own; each is formatted with the SKU's price string.
            when (subType) {
                "subscription" -> {
                    requireView().findViewById<AppCompatTextView>(ViewIds.paywall_week_text).text =
                        getString(R.string.paywall_weekly_text, mainSku?.price)
                }
                "subscription2" -> {
                    requireView().findViewById<AppCompatTextView>(ViewIds.paywall_week_text).text =
                        getString(R.string.paywall_yearly_text, mainSku?.price)
                }
                "subscription3" -> {
                    requireView().findViewById<AppCompatTextView>(ViewIds.paywall_week_text).text =
                        getString(R.string.paywall_yearly_text, mainSku?.price)
                }
                else -> {
                    requireView().findViewById<AppCompatTextView>(ViewIds.paywall_week_text).visibility = View.GONE
                }
            }

            requireView().findViewById<AppCompatTextView>(ViewIds.paywall_more_option_text).visibility = View.VISIBLE
            requireView().findViewById<AppCompatButton>(ViewIds.paywall_start_btn).setOnClickListener(
                StartClickListener(mainSku!!, this)
            )
            requireView().findViewById<AppCompatTextView>(ViewIds.paywall_more_option_text).setOnClickListener(
                MoreOptionsClickListener(mainSku!!, this)
            )
            requireView().findViewById<LinearLayoutCompat>(ViewIds.paywall_container).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(ViewIds.paywall_progress).visibility = View.GONE
            requireContext().logPaywallProductEvent(PW_PR_PRICES, mainSku!!.sku)
        }
    }

    /**
     * Nested listener holding the fragment; it logs PW_CL_START with the SKU id, then starts the
     * purchase through the fragment.
     */
    private class StartClickListener(
        private val details: AugmentedSkuDetails,
        private val fragment: StartFragment
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            fragment.requireContext().logPaywallProductEvent(PW_CL_START, details.sku)
            fragment.onPurchase(details)
        }
    }

    /**
     * Passes the host activity to makePurchase; nothing happens while billingViewModel is null.
     */
    private fun onPurchase(sku: AugmentedSkuDetails) {
        billingViewModel?.makePurchase(requireActivity(), sku)
    }

    private class MoreOptionsClickListener(
        private val details: AugmentedSkuDetails,
        private val fragment: StartFragment
    ) : View.OnClickListener {
        /**
         * Logs first, then hands the current variant to the shared listener; if no PaywallActivity
         * has attached, the click only logs.
         */
        override fun onClick(view: View) {
            fragment.requireContext().logPaywallProductEvent(PW_CL_MORE, details.sku)
            listener?.onMoreSignUpOptions(fragment.subType)
        }
    }

    private fun randomPurchaseType(): String {
        // Each value from 0 to 7 is equally likely, so "subscription" gets 4 of 8 (50%),
        // "subscription2" 2 of 8 (25%), and "subscription3", through 4 and 5, the remaining 25%.
        val random = Random.nextInt(0, 8) // 0 to 7
        return when (random) {
            2, 3 -> "subscription2"
            0, 1, 6, 7 -> "subscription"
            else -> {
                "subscription3"
            }
        }
    }

    /**
     * Implemented by the host activity; it receives the current variant when the more-options text
     * is tapped.
     */
    interface MoreSignUpListener {
        fun onMoreSignUpOptions(subType: String)
    }
}
