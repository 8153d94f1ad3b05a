/*
 * Shows a fixed list of notices in a RecyclerView, inflating item_notice per row. onBindViewHolder
 * fills a holder from one Notice and hides each optional section whose data is absent. It loads
 * images through Glide and builds one clickable label per attachment, whose url goes to the
 * callback given at construction.
 */
package com.example.virgin

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.util.Date

/**
 * The notices list is fixed at construction; nothing here replaces it or signals changes.
 */
class NoticeBoardAdapter(
    private val notices: List<Notice>,
    private val onAttachmentClick: (String) -> Unit // receives the attachment url
) : RecyclerView.Adapter<NoticeBoardAdapter.NoticeViewHolder>() {

    /**
     * Only title and message are required; each null, blank, false or empty optional field hides
     * its section in the row.
     */
    data class Notice(
        val title: String,
        val message: String,
        val author: String? = null,
        val imageUrl: String? = null,
        val pinned: Boolean = false,
        val expiry: Date? = null,
        val timestamp: Date? = null,
        val attachments: List<Attachment> = emptyList()
    )

    data class Attachment(
        val name: String,
        val url: String
    )

    /**
     * Views are public so the adapter binds them directly; the !! fails holder creation if
     * item_notice lacks an id.
     */
    class NoticeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.notice_title)!!
        val messageText: TextView = itemView.findViewById(R.id.notice_message)!!
        val authorText: TextView = itemView.findViewById(R.id.notice_author)!!
        val pinnedText: TextView = itemView.findViewById(R.id.notice_pinned)!!
        val expiryText: TextView = itemView.findViewById(R.id.notice_expiry)!!
        val imageView: ImageView = itemView.findViewById(R.id.notice_image)!!
        val attachmentsLayout: LinearLayout = itemView.findViewById(R.id.notice_attachments)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoticeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_notice, parent, false)
        return NoticeViewHolder(view)
    }

    /**
     * Holders are recycled, so each section below sets visibility in both cases rather than only
     * when showing.
     */
    override fun onBindViewHolder(holder: NoticeViewHolder, position: Int) {
        val notice = notices[position]
        holder.titleText.text = notice.title
        holder.messageText.text = notice.message

        // Author
        holder.authorText.visibility =
            if (notice.author.isNullOrBlank()) View.GONE else View.VISIBLE
        // Text is set even while hidden; a null author yields just "By: ".
        holder.authorText.text = "By: ${notice.author ?: ""}"

        // Pinned
        holder.pinnedText.visibility =
            if (notice.pinned) View.VISIBLE else View.GONE

        // Expiry
        holder.expiryText.visibility =
            if (notice.expiry == null) View.GONE else View.VISIBLE
        // Gives abbreviated month, two-digit day, year and 24-hour time; the empty string is only
        // set when the view is already gone.
        holder.expiryText.text =
            notice.expiry?.let { "Expires: " + DateFormat.format("MMM dd, yyyy HH:mm", it) } ?: ""

        // Image
        if (!notice.imageUrl.isNullOrBlank()) {
            holder.imageView.visibility = View.VISIBLE
            Glide.with(holder.imageView.context)
                .load(notice.imageUrl)
                .centerCrop()
                .into(holder.imageView)
        } else {
            holder.imageView.visibility = View.GONE
        }

        // Attachments
        holder.attachmentsLayout.removeAllViews()
        // The layout is emptied first because a recycled holder still holds the previous notice's
        // labels, which would otherwise pile up.
        if (notice.attachments.isNotEmpty()) {
            holder.attachmentsLayout.visibility = View.VISIBLE
            for (attachment in notice.attachments) {
                val attachmentTextView = TextView(holder.attachmentsLayout.context).apply {
                    text = "\uD83D\uDCCE ${attachment.name}"
                    setTextColor(context.getColor(R.color.purple_700))
                    setTypeface(null, android.graphics.Typeface.BOLD)
                    // Padding values are raw pixels: 8 px above and below each label.
                    setPadding(0, 8, 0, 8)
                    // Each listener captures its own attachment, so a click passes that
                    // attachment's url to onAttachmentClick.
                    setOnClickListener { onAttachmentClick(attachment.url) }
                }
                holder.attachmentsLayout.addView(attachmentTextView)
            }
        } else {
            holder.attachmentsLayout.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int = notices.size
}
