/*
 * Shows a deliveries screen that always displays a fixed empty-state message and hides the list.
 * onCreateView inflates the layout, binds the message and RecyclerView, gives the list a vertical
 * LinearLayoutManager and then calls loadDeliveries.
 */
package com.example.virgin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DriverDeliveriesFragment : Fragment() {
    
    private lateinit var db: FirebaseFirestore
    private lateinit var emptyMessage: TextView
    private lateinit var deliveriesRecyclerView: RecyclerView
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_driver_deliveries, container, false)
        
        db = FirebaseFirestore.getInstance()
        // The !! makes a missing id in fragment_driver_deliveries fail here with a
        // NullPointerException.
        emptyMessage = view.findViewById<TextView>(R.id.emptyMessage)!!
        deliveriesRecyclerView = view.findViewById<RecyclerView>(R.id.deliveriesRecyclerView)!!
        deliveriesRecyclerView.layoutManager = LinearLayoutManager(context)
        
        // Must follow the view binding above, because loadDeliveries writes to both views.
        loadDeliveries()
        
        return view
    }
    
    /**
     * Runs on the main dispatcher, so the views can be changed directly; the block is dispatched,
     * so it runs after onCreateView has returned.
     */
    private fun loadDeliveries() {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // For now, show empty state since we don't have delivery tracking yet
                emptyMessage.visibility = View.VISIBLE
                deliveriesRecyclerView.visibility = View.GONE
                
                emptyMessage.text = "No deliveries found.\n\nDelivery tracking will be implemented in future updates."
                
            } catch (e: Exception) {
                // On failure the list stays hidden and the message shows the exception text.
                emptyMessage.visibility = View.VISIBLE
                deliveriesRecyclerView.visibility = View.GONE
                emptyMessage.text = "Error loading deliveries: ${e.message}"
            }
        }
    }
}
