/*
 * Shows each Child of chList as one row of the signature_item layout for a list in
 * CaptureSignature, filling four TextViews with the Child's coil type, order quantity, net weight
 * and gross weight. getView reuses a recycled row and its Holder tag, or inflates a new row and
 * attaches a Holder to it. The adapter holds the list by reference, so the rows follow whatever
 * chList contains when the list asks for views.
 */
package com.rennolin.ylin_yusenexpress.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.rennolin.ylin_yusenexpress.JobList.Child
import com.rennolin.ylin_yusenexpress.R
import com.rennolin.ylin_yusenexpress.Signature.CaptureSignature

/**
 * The inflater is built once, from the application context of ctc rather than the activity itself.
 */
class SignatureAdapter(var ctc: CaptureSignature, var chList: ArrayList<Child>) : BaseAdapter() {
    var inflater: LayoutInflater


    init {
        inflater = LayoutInflater.from(ctc.applicationContext)
    }
    override fun getCount(): Int {
        return chList.size
    }

    /**
     * Returns the position index, not the Child, so a caller wanting the row's data must read
     * chList at that position.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, recycledView: View?, parent: ViewGroup): View {
        // A new row is inflated with a Holder as its tag; a recycled row already carries one
        val convertView: View = recycledView ?: inflater.inflate(R.layout.signature_item, parent, false)
        if (recycledView == null) convertView.tag = Holder()
        val holder = convertView.tag as Holder
        // The four TextViews are looked up again on every call, whether the row is new or
        // recycled.
        holder.coils_type = convertView.findViewById<TextView>(R.id.coils_type)
        holder.order_qty = convertView.findViewById<TextView>(R.id.order_qty)
        holder.net_weight = convertView.findViewById<TextView>(R.id.net_weight)
        holder.gross_weight = convertView.findViewById<TextView>(R.id.gross_weight)

        holder.coils_type!!.setText(chList.get(position).coils_type)
        holder.order_qty!!.setText(chList.get(position).order_qty)
        holder.net_weight!!.setText(chList.get(position).net_weight)
        holder.gross_weight!!.setText(chList.get(position).gross_weight)

        return convertView
    }


    inner class Holder{
        var coils_type: TextView? = null
        var order_qty: TextView? = null
        var net_weight: TextView? = null
        var gross_weight: TextView? = null
        /**
         * lot_no and line_no are not assigned anywhere in getView.
         */
        var lot_no: TextView? = null
        var line_no: TextView? = null


    }
}
