/*
 * Builds a scrollable terms screen entirely in code. The raw terms text is read, wrapped in HTML
 * color and bold markup by a chain of string replacements, and rendered in a single TextView. The
 * order of the replacements matters, because each later step runs over the markup produced by the
 * earlier ones.
 */
package com.example.virgin

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment

class TermsContentFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        // Create a ScrollView for the fragment
        val scrollView = ScrollView(context)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        // These padding values are raw pixels, not dp.
        layout.setPadding(32, 32, 32, 32)

        val inputStream = resources.openRawResource(R.raw.terms)
        // use closes the reader after the whole resource has been read into one string.
        val text = inputStream.bufferedReader().use { it.readText() }

        // Each replace runs on the result of the one before. The heading regex matches digits, a
        // dot and a space followed by letters and spaces, so in "2. User Accounts" followed by a
        // newline the match stops at the line break and becomes a green bold heading with a break
        // in front.
        var formatted = text
            // Highlight summary first, while the names in it have no markup yet
            .replace("By using Lakeside Mobile Hub, you acknowledge that you have read, understood, and agreed to these Terms and Conditions.", "<br/><font color='#FF9800'><b>By using Lakeside Mobile Hub, you acknowledge that you have read, understood, and agreed to these Terms and Conditions.</b></font>")
            // Highlight title and effective date
            .replace("Terms and Conditions", "<font color='#43A047'><b>Terms and Conditions</b></font>")
            .replace("Effective Date: ", "<font color='#FF9800'><b>Effective Date: </b></font>")
            // Highlight section headings (e.g., "1. Introduction")
            .replace(Regex("(\\d+\\. [A-Za-z ]+)")) { match ->
                "<br/><font color='#43A047'><b>${match.value}</b></font>"
            }
            // Highlight note
            .replace("Note:", "<br/><font color='#FF9800'><b>Note:</b></font>")
            // Highlight app name
            .replace("Lakeside Mobile Hub", "<font color='#E60000'><b>Lakeside Mobile Hub</b></font>")
            // Ensure all new lines are converted to <br/>
            .replace("\n", "<br/>")

        val textView = TextView(context)
        textView.textSize = 16f
        textView.setTextColor(android.graphics.Color.BLACK)
        textView.setLineSpacing(1.2f, 1.2f)
        // Newlines were turned into <br/> above because HTML parsing treats plain newlines as
        // spaces.
        textView.text = Html.fromHtml(formatted, Html.FROM_HTML_MODE_LEGACY)

        layout.addView(textView)
        scrollView.addView(layout)
        return scrollView
    }
}
