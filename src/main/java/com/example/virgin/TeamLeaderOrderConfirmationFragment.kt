/*
 * Lets a team leader pick an order from the stock documents of their van shop and check, batch by
 * batch, that the start and end serials typed in belong to that order. loadOrders queries
 * Firestore, joins every document's "orders" list into `orders` and fills the spinner. Picking an
 * item sets selectedOrder and rebuilds one entry form per 100 SIM cards, kept in batchViews. The
 * confirm button reads each form, colours it green or red and sets the overall result, so
 * confirmation depends on state that selection wrote.
 */
package com.example.virgin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.example.virgin.security.SecurePreferencesManager
import com.example.virgin.utils.VanShopUtils
import com.google.firebase.firestore.FirebaseFirestore

class TeamLeaderOrderConfirmationFragment : Fragment() {
    private val db = FirebaseFirestore.getInstance()
    private lateinit var orderSpinner: Spinner
    private lateinit var orderQuantityText: TextView
    private lateinit var batchContainer: LinearLayout
    private lateinit var confirmAllBatchesButton: Button
    private lateinit var resultText: TextView

    /**
     * One inflated form per batch, in batch order, so index idx holds batch idx + 1; it is cleared
     * together with batchContainer whenever the selection changes.
     */
    private val batchViews = mutableListOf<View>()
    /**
     * Orders from all matching documents, joined in query result order; spinner positions are
     * looked up here.
     */
    private var orders: List<Map<String, Any>> = emptyList()
    /**
     * Stays null until the spinner reports a selection, and confirmation returns at once while it
     * is null.
     */
    private var selectedOrder: Map<String, Any>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_team_leader_order_confirmation, container, false)
        orderSpinner = view.findViewById(R.id.orderSpinner)!!
        orderQuantityText = view.findViewById(R.id.orderQuantityText)!!
        batchContainer = view.findViewById(R.id.batchContainer)!!
        confirmAllBatchesButton = view.findViewById(R.id.confirmAllBatchesButton)!!
        resultText = view.findViewById(R.id.resultText)!!


        // The query answers later, so the click listener is already attached; a press before any
        // order is selected does nothing.
        loadOrders()
        confirmAllBatchesButton.setOnClickListener { onConfirmAllBatches() }
        return view
    }

    private fun loadOrders() {
        val securePrefsManager = SecurePreferencesManager(requireContext())
        // A missing van shop is passed to normalization as an empty string rather than null.
        val rawVanShop = securePrefsManager.getVanShop() ?: ""
        val userVanShop = VanShopUtils.normalizeVanShop(rawVanShop)
        
        // Only stock documents whose vanShop equals the normalized value are fetched.
        db.collection("simStock")
            .whereEqualTo("vanShop", userVanShop)
            .get()
            .addOnSuccessListener { documents ->
                // A fragment left before the query answered has no context to build the spinner.
                if (!isAdded) return@addOnSuccessListener
                val allOrdersList = mutableListOf<Map<String, Any>>()
                for (document in documents.documents) {
                    // A document without an "orders" list, or holding another type there, adds
                    // nothing.
                    val orders = document.get("orders") as? List<Map<String, Any>> ?: emptyList()
                    allOrdersList.addAll(orders)
                }
                orders = allOrdersList
                // Orders without a string orderNumber get no spinner entry.
                val orderNumbers = orders.mapNotNull { it["orderNumber"] as? String }
                val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, orderNumbers)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                orderSpinner.adapter = adapter
                orderSpinner.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: android.widget.AdapterView<*>, view: View?, position: Int, id: Long) {
                        // getOrNull gives null for a position beyond orders, which shows quantity
                        // 0 and no forms.
                        selectedOrder = orders.getOrNull(position)
                        showBatchesForOrder(selectedOrder)
                    }
                    override fun onNothingSelected(parent: android.widget.AdapterView<*>) {}
                }
                // With no entries the spinner fires no selection, so the text and forms are reset
                // here instead.
                if (orderNumbers.isEmpty()) {
                    orderQuantityText.text = "No orders found."
                    batchContainer.removeAllViews()
                }
            }
            .addOnFailureListener {
                orderQuantityText.text = "Failed to load orders."
                batchContainer.removeAllViews()
            }
    }

    private fun showBatchesForOrder(order: Map<String, Any>?) {
        batchContainer.removeAllViews()
        batchViews.clear()
        if (order == null) {
            orderQuantityText.text = "Order Quantity: 0"
            return
        }
        val simCards = order["simCards"] as? List<Map<String, Any>> ?: emptyList()
        val orderQty = simCards.size
        orderQuantityText.text = "Order Quantity: $orderQty"
        // For example, 250 cards give batches of 100, 100 and 50, shown as Batch 1 to 3; an order
        // with no cards gets no forms.
        val batches = simCards.chunked(100)
        batches.forEachIndexed { idx, batch ->
            addBatchEntryForm(idx + 1, batch)
        }
    }

    private fun addBatchEntryForm(batchNumber: Int, batch: List<Map<String, Any>>) {
        val inflater = LayoutInflater.from(requireContext())
        // batchContainer is given as parent only for layout params; the view is added explicitly
        // below.
        val batchView = inflater.inflate(R.layout.batch_entry_form, batchContainer, false)
        batchView.findViewById<TextView>(R.id.batchNumberText)!!.text = "Batch $batchNumber"
        batchContainer.addView(batchView)
        batchViews.add(batchView)
    }

    private fun onConfirmAllBatches() {
        val order = selectedOrder ?: return
        val simCards = order["simCards"] as? List<Map<String, Any>> ?: emptyList()
        // Serials of the selected order; cards without a string serialNumber are skipped.
        val allOrderSerials = simCards.mapNotNull { it["serialNumber"] as? String }.toSet()
        var allValid = true
        var scrollToIndex = -1
        // Every batch is checked rather than stopping at the first error, so all bad batches are
        // highlighted at once.
        batchViews.forEachIndexed { idx, batchView ->
            val startInput = batchView.findViewById<EditText>(R.id.startSerialInput)!!
            val endInput = batchView.findViewById<EditText>(R.id.endSerialInput)!!
            val resultText = batchView.findViewById<TextView>(R.id.batchResultText)!!
            val startSerial = startInput.text.toString().trim()
            val endSerial = endInput.text.toString().trim()
            // Reset first so colours and messages from an earlier press do not linger on batches
            // that now pass.
            batchView.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
            resultText.text = ""
            if (startSerial.isEmpty() || endSerial.isEmpty()) {
                allValid = false
                // Only the first failing batch is remembered for focusing.
                if (scrollToIndex == -1) scrollToIndex = idx
                resultText.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.holo_red_dark))
                resultText.text = "Please enter both serials."
                batchView.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.holo_red_light))
            } else {
                // Each serial is checked only for membership anywhere in the order, not for
                // position within this batch or against the other serial.
                val startOk = allOrderSerials.contains(startSerial)
                val endOk = allOrderSerials.contains(endSerial)
                if (startOk && endOk) {
                    resultText.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.holo_green_dark))
                    resultText.text = "Batch serials found."
                    batchView.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
                } else {
                    allValid = false
                    if (scrollToIndex == -1) scrollToIndex = idx
                    resultText.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.holo_red_dark))
                    resultText.text = "Serial(s) not found in order."
                    batchView.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.holo_red_light))
                }
            }
        }
        // allValid stays true when batchViews is empty, so an order with no SIM cards reports
        // success.
        if (allValid) {
            this.resultText.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.holo_green_dark))
            this.resultText.text = "All batches confirmed successfully!"
        } else {
            this.resultText.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.holo_red_dark))
            this.resultText.text = "Some batches have errors. Please check highlighted batches."
            if (scrollToIndex >= 0) {
                // Focus goes to the first batch that failed.
                val view = batchViews[scrollToIndex]
                view.requestFocus()
            }
        }
    }

}
