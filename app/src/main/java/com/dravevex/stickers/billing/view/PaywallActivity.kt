/*
 * Hosts the paywall flow: onCreate inflates the layout, puts StartFragment into fragmentContainer
 * and sets RESULT_OK at once. When StartFragment calls onMoreSignUpOptions, PricesFragment
 * replaces it with a back stack entry, so Back can return to the start screen. Each fragment
 * transaction runs inside a try block and only logs any exception.
 */
package com.dravevex.stickers.billing.view

import android.app.Activity
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.paywall.view.PricesFragment
import app.paywall.view.StartFragment
import app.ads.logEvent
import app.ads.PW_CL_BACK
import com.dravevex.stickers.R

class PaywallActivity : FragmentActivity(), StartFragment.MoreSignUpListener {
    override fun onMoreSignUpOptions(subType: String) {
        try {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragmentContainer, PricesFragment.newInstance(subType))
            // Adding this entry lets a later popBackStack bring StartFragment back.
            transaction.addToBackStack(PAYWALL_START)
            transaction.commit()
        } catch (e: Exception) {
            Log.d(this::class.java.simpleName, e.toString())
        }
    }

    private fun showPaywall() {
        try {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragmentContainer, StartFragment.newInstance())
            transaction.commit()
        } catch (e: Exception) {
            Log.d(this::class.java.simpleName, e.toString())
        }
    }

    /**
     * Back is fully handled here and super is never called, so with no back stack entry the press
     * does nothing.
     */
    override fun onBackPressed() {
        try {
            val backStackCount = supportFragmentManager.backStackEntryCount
            if (backStackCount > 0) {
                supportFragmentManager.popBackStack()
                // The event is logged only when a pop was actually requested.
                logEvent(PW_CL_BACK)
            }
        } catch (e: Exception) {
            Log.d(this::class.java.simpleName, e.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paywall)
        showPaywall()
        // The result is set during creation, so the caller gets RESULT_OK however the screen is
        // closed.
        setResult(Activity.RESULT_OK)
    }

    companion object {
        const val PAYWALL_START: String = "paywall_start"
    }
}
