/*
 * Loads the announcements meant for the signed-in user's role from Firestore and lists them in a
 * RecyclerView, pinned first and newest next. The view is set up in onCreateView, then
 * onViewCreated starts one query; its success listener maps each document to a
 * NoticeBoardAdapter.Notice and installs a fresh adapter. That adapter calls back with an
 * attachment URL, which openAttachment hands to whatever app can view it. The loading indicator is
 * shown when the query starts and hidden when it either succeeds or fails.
 */
package com.example.virgin

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.virgin.security.SecurePreferencesManager
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query

class NoticeBoardFragment : Fragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingIndicator: ProgressBar
    private var noticeAdapter: NoticeBoardAdapter? = null
    private lateinit var db: FirebaseFirestore
    private lateinit var imageView: ImageView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_notice_board, container, false)
        // The non-null assertion makes a layout without this id fail here rather than later.
        recyclerView = view.findViewById(R.id.notice_recycler)!!
        loadingIndicator = view.findViewById(R.id.notice_loading)!!
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        db = FirebaseFirestore.getInstance()
        imageView = ImageView(requireContext())
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each new view starts a fresh query, so coming back to the fragment reloads the list.
        fetchNotices()
    }

    private fun fetchNotices() {
        loadingIndicator.visibility = View.VISIBLE
        val prefs = SecurePreferencesManager(requireContext())
        // whereArrayContains compares values exactly, so the role must have the same case as the
        // entries in each document's roles array.
        val role = prefs.getUserRole()?.uppercase() ?: "BA" // Always uppercase

        // Descending on a boolean puts true before false, so pinned notices lead and each group
        // runs newest first. Documents lacking a pinned or timestamp field are left out by
        // Firestore's orderBy.
        db.collection("announcements")
            .whereArrayContains("roles", role)
            .orderBy("pinned", Query.Direction.DESCENDING)
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .get()
            .addOnSuccessListener { result ->
                val notices = result.documents.mapNotNull { doc ->
                    val title = doc.getString("title") ?: return@mapNotNull null
                    // Only a missing title drops a document; the other text fields fall back to
                    // empty strings, and a missing pinned reads as false.
                    val message = doc.getString("message") ?: ""
                    val author = doc.getString("author") ?: ""
                    val imageUrl = doc.getString("imageUrl")
                    val pinned = doc.getBoolean("pinned") ?: false
                    val expiry = doc.getTimestamp("expiry")?.toDate()
                    val timestamp = doc.getTimestamp("timestamp")?.toDate()
                    // Entries that are not maps are skipped. A map with no url gets an empty
                    // string, which openAttachment then reports as unopenable.
                    val attachments = (doc.get("attachments") as? List<*>)?.filterIsInstance<Map<*, *>>()?.map {
                        NoticeBoardAdapter.Attachment(
                            name = it["name"] as? String ?: "Attachment",
                            url = it["url"] as? String ?: ""
                        )
                    } ?: emptyList()
                    NoticeBoardAdapter.Notice(title, message, author, imageUrl, pinned, expiry, timestamp, attachments)
                }
                // A new adapter is built on every successful fetch rather than updating the old
                // one.
                noticeAdapter = NoticeBoardAdapter(notices) { attachmentUrl ->
                    openAttachment(attachmentUrl)
                }
                recyclerView.adapter = noticeAdapter
                loadingIndicator.visibility = View.GONE
            }
            .addOnFailureListener {
                // On failure the list keeps whatever adapter it had, which is none on a first
                // load.
                loadingIndicator.visibility = View.GONE
            }
    }

    private fun openAttachment(attachmentUrl: String) {
        // The system picks the handling app from the URI scheme; an empty url or a scheme no app
        // handles has none.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(attachmentUrl))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(requireContext(), "No app can open this attachment", Toast.LENGTH_SHORT).show()
        }
    }
}
