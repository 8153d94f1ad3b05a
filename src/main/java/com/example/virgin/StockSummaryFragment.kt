/*
 * Lists the SIM stock recorded for the user's normalised van shop. It first asks for simStock
 * documents newest first. A failed or empty answer is retried without ordering, and only that
 * second failure is shown. showStock flattens the documents into order number to serials, kept in
 * orders for the detail dialog, and draws a total plus one row per order. PDF downloads go through
 * PdfDownloadService, whose messages become toasts while the fragment is attached.
 */
package com.example.virgin

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.example.virgin.security.SecurePreferencesManager
import com.example.virgin.services.PdfDownloadService
import com.example.virgin.utils.VanShopUtils
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot

/**
 * The van shop's SIM stock from `simStock`: a total, one row per order with its card count and
 * PDF download (PdfDownloadService), and an order's serials in a dialog.
 */
class StockSummaryFragment : Fragment() {
    private val db = FirebaseFirestore.getInstance()
    private lateinit var stockContainer: LinearLayout
    private lateinit var emptyStockMessage: TextView
    private var vanShop: String = ""
    /**
     * Replaced on each showStock; showStockDetails reads it when a row is tapped.
     */
    private var orders: Map<String, List<String>> = emptyMap()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_stock_summary, container, false)
        // Bound before loadStock, since its callbacks write to these views.
        stockContainer = view.findViewById(R.id.stockContainer)!!
        emptyStockMessage = view.findViewById(R.id.emptyStockMessage)!!
        // Stored the way registration stores it on users, and so on simStock.
        vanShop = VanShopUtils.normalizeVanShop(SecurePreferencesManager(requireContext()).getVanShop() ?: "")
        // Runs each time the view is created.
        loadStock()
        return view
    }

    /**
     * Newest first; without the index for that ordering (or with no document holding the field)
     * the plain van-shop query runs instead.
     */
    private fun loadStock() {
        emptyStockMessage.text = "Loading stock..."
        emptyStockMessage.visibility = View.VISIBLE
        db.collection("simStock")
            .whereEqualTo("vanShop", vanShop)
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .get()
            .addOnSuccessListener { onLoadStockSuccess(it) }
            .addOnFailureListener { onLoadStockFailure(it) }
    }

    private fun onLoadStockSuccess(snapshot: QuerySnapshot) {
        // An empty ordered result cannot tell "no stock" from documents lacking createdAt, so the
        // query is repeated without ordering.
        if (snapshot.isEmpty) loadWithoutOrdering() else showStock(snapshot)
    }

    private fun onLoadStockFailure(e: Exception) {
        // Any failure, including a missing index, falls back without showing an error.
        loadWithoutOrdering()
    }

    private fun loadWithoutOrdering() {
        db.collection("simStock")
            .whereEqualTo("vanShop", vanShop)
            .get()
            .addOnSuccessListener { showStock(it) }
            .addOnFailureListener { onLoadWithoutOrderingFailure(it) }
    }

    private fun onLoadWithoutOrderingFailure(e: Exception) {
        // The result can arrive after the fragment has left its activity.
        if (!isAdded) return
        stockContainer.removeAllViews()
        emptyStockMessage.text = "Failed to load stock: ${e.message}"
        emptyStockMessage.visibility = View.VISIBLE
    }

    /**
     * Each order of a document's `orders` list is one entry; a document without that list is one
     * entry itself, holding its `serialNumbers`.
     */
    private fun showStock(snapshot: QuerySnapshot) {
        if (!isAdded) return
        // Keeps rows in query order. A repeated order number overwrites the earlier serials, so it
        // is shown and counted once.
        val entries = linkedMapOf<String, List<String>>()
        for (doc in snapshot.documents) {
            val docOrders = doc.get("orders") as? List<Map<String, Any>>
            if (docOrders == null) {
                // Keyed by doc.id when orderNumber is missing; non-string serials are dropped.
                entries[doc.getString("orderNumber") ?: doc.id] = (doc.get("serialNumbers") as? List<*>)?.mapNotNull { it as? String } ?: emptyList()
            }
            docOrders?.forEach { order ->
                val simCards = order["simCards"] as? List<Map<String, Any>> ?: emptyList()
                // Orders in one document that lack orderNumber all share doc.id, so only the last
                // of them remains.
                entries[order["orderNumber"] as? String ?: doc.id] = simCards.mapNotNull { it["serialNumber"] as? String }
            }
        }
        // Set before the rows are drawn, so any tap reads this same data.
        orders = entries
        stockContainer.removeAllViews()
        if (entries.isEmpty()) {
            emptyStockMessage.text = "No stock found for $vanShop"
            emptyStockMessage.visibility = View.VISIBLE
            return
        }
        emptyStockMessage.visibility = View.GONE
        stockContainer.addView(TextView(requireContext()).apply {
            // Example: orders of 50 and 30 serials show "Total: 80 SIM cards in 2 orders".
            text = "Total: ${entries.values.sumOf { it.size }} SIM cards in ${entries.size} orders"
        })
        val inflater = LayoutInflater.from(requireContext())
        for ((orderNumber, serials) in entries) {
            val row = inflater.inflate(R.layout.item_team_leader_stock_order, stockContainer, false)
            row.findViewById<TextView>(R.id.orderNumberText)!!.text = "Order $orderNumber"
            row.findViewById<TextView>(R.id.orderQuantityText)!!.text = "${serials.size} SIM cards"
            row.findViewById<Button>(R.id.downloadPdfButton)!!.setOnClickListener { downloadPdf(orderNumber) }
            // Tapping the row opens the details; the button handles the download on its own.
            row.setOnClickListener { showStockDetails(orderNumber) }
            stockContainer.addView(row)
        }
    }

    private fun showStockDetails(orderNumber: String) {
        // An unknown order number shows an empty serial list.
        val serials = orders[orderNumber] ?: emptyList()
        AlertDialog.Builder(requireContext())
            .setTitle("Order $orderNumber")
            .setMessage("Van Shop: $vanShop\nSIM cards: ${serials.size}\n\n${serials.joinToString("\n")}")
            .setPositiveButton("Close", null)
            .show()
    }

    private fun downloadPdf(orderNumber: String) {
        // The two method references receive the service's progress and error messages.
        PdfDownloadService(requireContext()).downloadOrderPdf(orderNumber, vanShop, ::showDownloadMessage, ::showDownloadError)
    }

    private fun showDownloadMessage(message: String) {
        // Callbacks may arrive after the fragment is detached, when requireContext would throw.
        if (isAdded) Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    private fun showDownloadError(message: String) {
        if (isAdded) Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
    }
}
