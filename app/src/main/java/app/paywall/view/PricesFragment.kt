/*
 * Shows the full price list of the paywall. After the view is created, it observes the billing
 * view model's subscription SKU list. For each recognised SKU id, it fills in and reveals the
 * weekly, monthly or yearly option, then shows the option container. The variant string passed to
 * newInstance decides which of the two yearly SKUs appears and whether a savings label is shown.
 * The values it checks, "subscription2" and "subscription3", are the ones StartFragment stores.
 * Every option button leads through onPurchase, which logs the SKU id and then calls the view
 * model's makePurchase.
 */
package app.paywall.view

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.ads.currencyToDouble
import app.ads.logEvent
import app.ads.logPaywallPrices
import app.ads.logPaywallProductEvent
import app.ads.toCurrency
import app.ads.PW_CL_BACK
import app.ads.PW_CL_LIMITED
import app.ads.PW_CL_PRODUCT
import app.billing.viewmodel.BillingViewModel
import app.resource.ViewIds
import com.dravevex.stickers.R
import com.dravevex.stickers.billing.database.entity.AugmentedSkuDetails

class PricesFragment : Fragment() {

    /**
     * Created in onViewCreated, so it is null before then; every use goes through ?., which
     * quietly does nothing while it is null.
     */
    private var billingViewModel: BillingViewModel? = null

    companion object {
        // Paywall variant chosen by the caller; decides which yearly product is shown
        private var subType: String = ""

        /**
         * Stores the variant in the companion before constructing, so the value is shared by every
         * PricesFragment and lasts until the next call; the fragment carries no arguments of its
         * own.
         */
        fun newInstance(subType: String): PricesFragment {
            this.subType = subType
            return PricesFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_paywall_prices, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            // Any exception thrown while detaching the observer is only logged at debug level, so
            // view teardown carries on.
            billingViewModel?.subsSkuDetails?.removeObserver(observerSkuDetails)
        } catch (e: Exception) {
            Log.d(PricesFragment::class.java.simpleName, e.toString())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        billingViewModel = defaultViewModelProviderFactory.create(BillingViewModel::class.java)
        billingViewModel?.subsSkuDetails?.observe(viewLifecycleOwner, observerSkuDetails)

        // Closing pops the back stack, returning to the fragment below this one, whereas the
        // more-options text finishes the whole activity.
        requireView().findViewById<AppCompatImageView>(ViewIds.paywall_close_btn).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
            requireContext().logEvent(PW_CL_BACK)
        }
        requireContext().logPaywallPrices()
    }

    /**
     * Null or empty lists are ignored, so the options keep their layout state until a non-empty
     * list arrives; each later non-empty list re-runs showViewItems and rebinds every view.
     */
    private val observerSkuDetails = Observer<List<AugmentedSkuDetails>> { skuDetails ->
        if (skuDetails.isNullOrEmpty().not()) {
            showViewItems(skuDetails)
        }
    }

    private fun showViewItems(list: List<AugmentedSkuDetails>) {
        // Only these four SKU ids are acted on, and any other id is skipped. Both yearly ids lead
        // to showYearly, but the subType checks let at most one through. For example, with
        // "subscription3" only the 4999 id is shown, and with any other value only the 3999 id.
        list.forEach { sku ->
            when {
                sku.sku == "com.dravevex.stickers.weekly.ft.999" -> showWeekly(sku)
                sku.sku == "com.dravevex.stickers.monthly.1999" -> showMonthly(sku)
                sku.sku == "com.dravevex.stickers.yearly.ft.3999" && subType != "subscription3" -> showYearly(sku)
                sku.sku == "com.dravevex.stickers.yearly.ft.4999" && subType == "subscription3" -> showYearly(sku)
            }
        }

        // This listener is attached here rather than in onViewCreated, so the text only responds
        // once a non-empty SKU list has arrived.
        requireView().findViewById<AppCompatTextView>(ViewIds.paywall_more_option_text).setOnClickListener {
            requireActivity().finish()
            requireContext().logEvent(PW_CL_LIMITED)
        }

        // The container is revealed after the loop even when no SKU id matched, as long as the
        // list was non-empty.
        val container = requireView().findViewById<LinearLayoutCompat>(ViewIds.paywall_container)
        container.visibility = View.VISIBLE
    }

    private fun showWeekly(sku: AugmentedSkuDetails) {
        requireView().findViewById<AppCompatTextView>(ViewIds.paywall_weekly_price).text = sku.price

        val weekly = requireView().findViewById<AppCompatTextView>(ViewIds.paywall_weekly_desc)
        weekly.text = getString(R.string.paywall_weekly_desc, sku.price)

        val btn = requireView().findViewById<ConstraintLayout>(ViewIds.paywall_weekly_btn)
        btn.visibility = View.VISIBLE
        btn.setOnClickListener {
            onPurchase(sku)
        }
    }

    private fun showMonthly(sku: AugmentedSkuDetails) {
        requireView().findViewById<AppCompatTextView>(ViewIds.paywall_monthly_price).text = sku.price

        // The weekly figure is the parsed monthly price divided by 4, so a parsed 20.0 becomes 5.0
        // before toCurrency formats it. If the chain yields null, the description keeps its layout
        // text.
        val pricePerWeek = sku.price?.let { currencyToDouble(it, sku.currencyCode) }?.div(4)
        if (pricePerWeek != null) {
            val monthly = requireView().findViewById<AppCompatTextView>(ViewIds.paywall_monthly_desc)
            monthly.text = getString(R.string.paywall_weekly_desc, toCurrency(pricePerWeek, sku.currencyCode))
        }

        val btn = requireView().findViewById<ConstraintLayout>(ViewIds.paywall_monthly_btn)
        btn.visibility = View.VISIBLE
        btn.setOnClickListener {
            onPurchase(sku)
        }
    }

    private fun showYearly(sku: AugmentedSkuDetails) {
        requireView().findViewById<AppCompatTextView>(ViewIds.paywall_yearly_price).text = sku.price

        // Works like showMonthly but divides by 52, so a parsed 52.0 shows as 1.0 per week in the
        // shared weekly description string.
        val pricePerWeek = sku.price?.let { currencyToDouble(it, sku.currencyCode) }?.div(52)
        if (pricePerWeek != null) {
            val yearly = requireView().findViewById<AppCompatTextView>(ViewIds.paywall_yearly_desc)
            yearly.text = getString(R.string.paywall_weekly_desc, toCurrency(pricePerWeek, sku.currencyCode))
        }

        // Only these two variants get a savings label, each with its own string; for any other
        // variant the label is neither filled nor made visible here.
        if (subType == "subscription2") {
            requireView().findViewById<AppCompatTextView>(ViewIds.paywall_save).text = getString(R.string.paywall_save_92)
            requireView().findViewById<AppCompatTextView>(ViewIds.paywall_save).visibility = View.VISIBLE
        } else if (subType == "subscription3") {
            requireView().findViewById<AppCompatTextView>(ViewIds.paywall_save).text = getString(R.string.paywall_save_90)
            requireView().findViewById<AppCompatTextView>(ViewIds.paywall_save).visibility = View.VISIBLE
        }

        val btn = requireView().findViewById<ConstraintLayout>(ViewIds.paywall_yearly_btn)
        btn.visibility = View.VISIBLE
        btn.setOnClickListener {
            onPurchase(sku)
        }
    }

    /**
     * Logs the chosen SKU id before starting the purchase; if the view model is still null, the
     * event is logged but no purchase starts.
     */
    private fun onPurchase(sku: AugmentedSkuDetails) {
        requireContext().logPaywallProductEvent(PW_CL_PRODUCT, sku.sku)
        billingViewModel?.makePurchase(requireActivity(), sku)
    }
}
