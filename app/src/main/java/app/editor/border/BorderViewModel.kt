/*
 * An empty ViewModel for the border tab, holding no state.
 */
package app.editor.border

import androidx.lifecycle.ViewModel

class BorderViewModel : ViewModel()
