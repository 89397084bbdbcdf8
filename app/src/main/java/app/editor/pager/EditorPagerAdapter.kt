/*
 * Supplies the editor's pager tabs. Positions 0 to 2 create the image, tools and extras fragments,
 * each linked to the shared EditorFragment, and page titles come from TAB_TITLES by position. Only
 * the visible page is resumed.
 */
package app.editor.pager

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.editor.border.BorderFragment
import app.editor.extras.ExtrasFragment
import app.editor.fragment.EditorFragment
import app.editor.imagetab.ImageTabFragment
import editor.tabtools.ToolsTabFragment
import com.dravevex.stickers.R

class EditorPagerAdapter(
    private val context: Context,
    fm: FragmentManager, private val editorFragment: EditorFragment
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    companion object {
        /**
         * String resource ids indexed by page position; getPageTitle reads the entry at that
         * position.
         */
        val TAB_TITLES = arrayOf(
            R.string.tab_text_1,
            R.string.tab_text_2,
            R.string.tab_text_3,
            R.string.tab_text_4
        )
    }

    override fun getItem(position: Int): Fragment {

        return when (position) {
            0 -> ImageTabFragment.newInstance().apply {
                this.mainEditorFragment=editorFragment }
            1 -> ToolsTabFragment.newInstance().apply {
                this.mainEditorFragment=editorFragment}
            2 -> ExtrasFragment.newInstance().apply {
                this.mainEditorFragment=editorFragment }

            else -> BorderFragment.newInstance()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return context.resources.getString(TAB_TITLES[position])
    }

    override fun getCount(): Int {
        return 3
    }
}
