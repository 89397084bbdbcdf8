/*
 * Shows the border tab by inflating its layout, then creates a BorderViewModel through the default
 * factory once the activity exists; it holds no other state.
 */
package app.editor.border

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dravevex.stickers.R

class BorderFragment : Fragment(){

companion object {

        fun newInstance(): BorderFragment{

            return BorderFragment()
        }
    }

	lateinit var viewModel: BorderViewModel
    

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
		// The factory's create builds a new instance on each call instead of looking one up in the
		// fragment's ViewModelStore.
		viewModel = defaultViewModelProviderFactory.create(BorderViewModel::class.java)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.tab_border_fragment, container, false)
    }



}
