/*
 * Holds one font's IDs and names, plus a typeface attachable later.
 */
package editor.tabs.extra

import android.graphics.Typeface

data class EditorFont(val fileID: Int, val fileName: String, val displayName: String, val fontName: String, var typeface: Typeface? = null) {

}
