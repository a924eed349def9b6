/*
 * Fills list rows from parallel string arrays for a LoadRestraintFragment, where every row reads
 * its job id, customer, delivery number, location and DN from the same index. Tapping a row's show
 * button saves that row's job id and a list title to the default shared preferences, clears the
 * back stack and puts WebViewtFragment in the main container. The adapter also handles web service
 * replies: result 2 logs the user out, result 1 shows DefaultFragment, and any other value or a
 * reply that does not parse changes nothing.
 */
package com.rennolin.ylin_yusenexpress.Adapter

import android.annotation.SuppressLint
import android.preference.PreferenceManager
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.TextView

import com.rennolin.ylin_yusenexpress.Fragment.DefaultFragment
import com.rennolin.ylin_yusenexpress.Fragment.LoadRestraintFragment
import com.rennolin.ylin_yusenexpress.Fragment.WebViewtFragment
import com.rennolin.ylin_yusenexpress.R
import com.rennolin.ylin_yusenexpress.Utils.ConnectionUtils
import com.rennolin.ylin_yusenexpress.websvc.WebServiceListener

import org.json.JSONObject

/**
 * ad1 sets the row count, so ad2, ad3, ad4 and ad7 must each be at least as long as ad1, or
 * binding a row throws an index error.
 */
class LoadRestraintAdapter(var ctc: LoadRestraintFragment,
                           var ad1: Array<String>,
                           var ad2: Array<String>,
                           var ad3: Array<String>,
                           var ad4: Array<String>,
                           var ad5: Array<String>,
                           var ad6: Array<String>,
                           var ad7: Array<String>) : BaseAdapter(), WebServiceListener {
    var inflater: LayoutInflater
    var selectedItem: String? = null
    var Position: Int = 0
    var Status = ""

    var c: IntArray? = null

    init {
        // The inflater comes from the fragment's activity, so the fragment must be attached when
        // the adapter is built.
        this.inflater = LayoutInflater.from(this.ctc.getActivity())
    }

    override fun getCount(): Int {
        return this.ad1.size
    }

    override fun getItem(position: Int): Any? {
        // Returns the position itself rather than row data, so getItem(3) is just 3.
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, recycledView: View?, parent: ViewGroup?): View {
        val holder: Holder
        // New rows are inflated without a parent, and only a new view gets a fresh Holder, so a
        // recycled view keeps its own.
        val convertView: View = recycledView ?: inflater.inflate(R.layout.accepted_adapter, null)
        if (recycledView == null) convertView.tag = Holder()

        // Views are looked up again on every call, so the Holder only carries references.
        holder = convertView.tag as LoadRestraintAdapter.Holder
        holder.job_id = convertView.findViewById<TextView>(R.id.job_id)
        holder.customer_name = convertView.findViewById<TextView>(R.id.customer_name)
        holder.delivery_number = convertView.findViewById<TextView>(R.id.delivery_number)
        holder.delivery_location = convertView.findViewById<TextView>(R.id.delivery_location)
        holder.DN = convertView.findViewById<TextView>(R.id.DN)
        holder.tv3 = convertView.findViewById<TextView>(R.id.date)
        holder.tv4 = convertView.findViewById<TextView>(R.id.time)

        holder.show = convertView.findViewById<Button>(R.id.show)

        holder.job_id!!.text = this.ad1[position]
        holder.customer_name!!.text = this.ad4[position]
        holder.delivery_number!!.text = this.ad2[position]
        holder.delivery_location!!.text = this.ad3[position]
        holder.DN!!.text = this.ad7[position]

            // The listener is set again on every bind, so a recycled button opens the job at its
            // current position, not the one it was first bound to.
            holder.show!!.setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View) {
                    performViewSvc(position)

                }
            })

        return convertView
    }

    @SuppressLint("CommitPrefEdits")
    private fun performViewSvc(position: Int) {
        val fragmentManager = this@LoadRestraintAdapter.ctc.activity!!.supportFragmentManager
        val preferences = PreferenceManager.getDefaultSharedPreferences(this.ctc.activity)
        val shared = preferences.edit()
        shared.putString("jobid_trip", ad1[position])
        shared.putString("ListTitle", "Job Items")
        // apply writes to disk later but updates the values in memory at once, so the next
        // fragment can already read them.
        shared.apply()
        val nextFragment = WebViewtFragment()

        val fragmentTransaction = this@LoadRestraintAdapter.ctc.fragmentManager!!.beginTransaction()

        fragmentTransaction.replace(R.id.main_fragment_container, nextFragment)

        fragmentTransaction.addToBackStack("DeliveryFragment")
        // This pop is queued before the commit, so when both managers are the same, the stack is
        // cleared first and the new replace becomes its only entry.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        fragmentTransaction.commit()
    }

    override fun onTaskSuccess(url: String, response: String) {
        try {
            // A reply that is not JSON or has no "result" key throws a JSONException, which is
            // caught below and only printed.
            val result = JSONObject(response).getInt("result")
            val fragmentManager = ctc.activity!!.supportFragmentManager
            if (result == 2) {
                ConnectionUtils.performLogout(ctc.activity!!, "")

            } else if (result == 1) {
                val fragment = DefaultFragment()
                // This replace is not added to the back stack, so Back does not return to this
                // list.
                fragmentManager.beginTransaction().replace(R.id.main_fragment_container, fragment).commit()

            }

        } catch (e: Exception) {
            e.printStackTrace()

        }

    }

    /**
     * Errors are ignored, so a failed request leaves the screen unchanged.
     */
    override fun onTaskError(url: String, errorMsg: String) {

    }


    /**
     * Holds the row's view references. getView looks them up again on every bind, so no value
     * carries over between positions.
     */
    inner class Holder {
        var job_id: TextView? = null
        var customer_name: TextView? = null
        var delivery_number: TextView? = null
        var delivery_location: TextView? = null
        var shipment_number: TextView? = null
        var tv3: TextView? = null
        var tv4: TextView? = null
        var DN: TextView? = null
        var show: Button? = null
    }
}
