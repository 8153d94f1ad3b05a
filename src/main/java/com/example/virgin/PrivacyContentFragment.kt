package com.example.virgin

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment

class PrivacyContentFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context: Context = requireContext()
        val scrollView = ScrollView(context)
        val contentTextView = TextView(context).apply {
            textSize = 16f
            setTextColor(0xFF000000.toInt())
            setLineSpacing(1.2f, 1.2f)
            // use closes the reader and, with it, the raw stream.
            val inputStream = resources.openRawResource(R.raw.privacy)
            val rawText = inputStream.bufferedReader().use { it.readText() }
            // Order matters. HTML tags are inserted first and newlines become <br/> last, because
            // fromHtml would otherwise fold them into spaces. The heading pattern stops at the
            // first non-letter, so "3. Use, Storage" highlights only "3. Use" and puts a line
            // break before it. The closing sentence is matched first, while the names in it have no
            // tags yet.
            val formatted = rawText
                .replace(
                    "By using Acme Telecom Group, you acknowledge that you have read, understood, and agreed to this Privacy Policy.",
                    "<br/><font color='#FF9800'><b>By using Acme Telecom Group, you acknowledge that you have read, understood, and agreed to this Privacy Policy.</b></font>"
                )
                .replace("Privacy Policy", "<font color='#43A047'><b>Privacy Policy</b></font>")
                .replace("Effective Date: ", "<font color='#FF9800'><b>Effective Date: </b></font>")
                .replace(Regex("(\\d+\\. [A-Za-z ]+)")) { matchResult ->
                    "<br/><font color='#43A047'><b>${matchResult.value}</b></font>"
                }
                .replace("Note:", "<br/><font color='#FF9800'><b>Note:</b></font>")
                .replace("Acme Telecom Group", "<font color='#E60000'><b>Acme Telecom Group</b></font>")
                .replace("\n", "<br/>")
            text = Html.fromHtml(formatted, Html.FROM_HTML_MODE_LEGACY)
        }
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Padding is in raw pixels, not dp.
            setPadding(32, 32, 32, 32)
            addView(contentTextView)
        }
        scrollView.addView(layout)
        return scrollView
    }
}
