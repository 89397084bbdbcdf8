/*
 * Shows EditorFragment in the container and passes it the intent's data URI and the
 * IS_PROFILE_IMAGE extra, which defaults to false. Chartboost gets the first chance at each Back
 * press. Pause and resume events are passed to AdActivityTracker.
 */
package com.dravevex.stickers.editor.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.chartboost.sdk.Chartboost
import com.dravevex.stickers.R
import app.editor.fragment.EditorFragment
import app.ads.AdActivityTracker

class EditorMainActivity : AppCompatActivity() {
    override fun onBackPressed() {
        // When Chartboost reports it handled the press, the activity does not go back.
        if (Chartboost.onBackPressed())
            return
        super.onBackPressed()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor)
        // The fragment is only added on first creation, because after recreation the fragment
        // manager restores it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(
                            R.id.container,
                            EditorFragment.newInstance(
                                    intent.data,
                                    intent.getBooleanExtra(IS_PROFILE_IMAGE, false)
                            )
                    )
                    .commitAllowingStateLoss()
        }
    }

    override fun onPause() {
        super.onPause()
        AdActivityTracker.onActivityPaused(this)
    }

    override fun onResume() {
        super.onResume()
        AdActivityTracker.onActivityResumed(this)
    }

    companion object {
        const val IS_PROFILE_IMAGE = "isProfileImage"
    }
}
