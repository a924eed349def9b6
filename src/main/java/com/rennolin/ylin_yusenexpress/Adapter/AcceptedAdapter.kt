/*
 * Shows each accepted job as a list row built from parallel string arrays, with one row for each
 * index of ad1. Its Show button opens a job details screen. getView reuses a row's Holder through
 * the view tag and fills its views from every array at the same position. It then binds the button
 * to performViewSvc, which saves the chosen job id before swapping fragments. onTaskSuccess
 * handles a web service reply by switching to DefaultFragment when the JSON status is "1".
 */
package com.rennolin.ylin_yusenexpress.Adapter

import android.preference.PreferenceManager
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.TextView

import com.rennolin.ylin_yusenexpress.Fragment.AcceptedFragment
import com.rennolin.ylin_yusenexpress.Fragment.DefaultFragment
import com.rennolin.ylin_yusenexpress.Fragment.JobDetails
import com.rennolin.ylin_yusenexpress.R
import com.rennolin.ylin_yusenexpress.websvc.WebServiceListener

import org.json.JSONObject

// ad1: job ids, ad2: delivery numbers, ad3: delivery locations, ad4: customer names,
// ad5: shipment numbers, ad6: statuses, ad7: DN numbers
class AcceptedAdapter(var ctc: AcceptedFragment, var ad1: Array<String>, var ad2: Array<String>, var ad3: Array<String>, var ad4: Array<String>, var ad5: Array<String>, var ad6: Array<String>, var ad7: Array<String>) : BaseAdapter(), WebServiceListener {
    var inflater: LayoutInflater = LayoutInflater.from(ctc.activity)
    var status: String = ""
    var selectedItem: String? = null
    var position: Int = 0
    var c: IntArray? = null

    inner class Holder {
        var job_id: TextView? = null
        var customer_name: TextView? = null
        var delivery_number: TextView? = null
        var status: Button? = null
        var shipment_number: TextView? = null
        var DN: TextView? = null
        var delivery_location: TextView? = null
        var show: Button? = null
        var tv3: TextView? = null
        var tv4: TextView? = null

    }
    /**
     * Returns the position itself, boxed as Any, not the row's data.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The count follows ad1 alone, so any shorter array makes getView throw an index exception at
     * that position.
     */
    override fun getCount(): Int {
        return ad1.size
    }
    /**
     * A reply that is not JSON, a missing "status" key, or a detached fragment (activity!!) throws
     * inside the try and is only logged. Any status other than "1" leaves the screen as it is.
     */
    override fun onTaskSuccess(url: String, response: String) {
        try {
            val jObject: JSONObject = JSONObject(response)
            val status = jObject.getString("status")

            val fm = ctc.activity!!.supportFragmentManager
            if (status == "1"){
                val fragment = DefaultFragment()
                val transaction = fm.beginTransaction()
                transaction.replace(R.id.main_fragment_container,fragment)
                transaction.commit()
            }
        }
        catch (e : Exception){
            e.printStackTrace()
        }
    }

    override fun onTaskError(url: String, errorMsg: String) {

    }
    override fun getView(pos: Int, convertView: View?, parent: ViewGroup?): View {
        var v: View? = null
        var holder: Holder


        // New rows are inflated without a parent and get a new Holder stored as their tag. Views
        // are still looked up again on every call, including for recycled rows.
        if (convertView == null) {
            v = inflater.inflate(R.layout.accepted_adapter, null)
            holder = Holder()
            v!!.tag = holder

        } else {
            v = convertView
            holder = v.tag as Holder
        }
        //init
        holder.job_id = v.findViewById<TextView>(R.id.job_id)
        holder.customer_name = v.findViewById<TextView>(R.id.customer_name)
        holder.delivery_number = v.findViewById<TextView>(R.id.delivery_number)
        holder.delivery_location = v.findViewById<TextView>(R.id.delivery_location)
        holder.DN = v.findViewById<TextView>(R.id.DN)
        holder.tv3 = v.findViewById<TextView>(R.id.date)
        holder.tv4 = v.findViewById<TextView>(R.id.time)
        holder.status = v.findViewById<Button>(R.id.Status)
        holder.show = v.findViewById<Button>(R.id.show)

        //set value
        holder.job_id?.text = ad1[pos]
        holder.customer_name?.text = ad4[pos]
        holder.delivery_number?.text = ad2[pos]
        holder.delivery_location?.text = ad3[pos]
        holder.DN?.text = ad7[pos]
        holder.status?.text = ad6[pos]

        // The listener captures pos, so a recycled row's button is rebound to the row's current
        // position each time.
        holder.show?.setOnClickListener()
        {
            performViewSvc(pos)
        }
        return v
    }
    /**
     * Stores the job id from ad1 under "jobid_trip" and a title under "ListTitle". apply writes to
     * disk in the background, but the values are readable in memory at once.
     */
    private fun performViewSvc(pos : Int) {
        val fm = ctc.activity!!.supportFragmentManager
        val editor = PreferenceManager.getDefaultSharedPreferences(ctc.activity).edit()
        editor.putString("jobid_trip",ad1[pos])
        editor.putString("ListTitle",ctc.getString(R.string.job_items))
        editor.apply()
        var fragment = JobDetails()
        val ft = ctc.fragmentManager!!.beginTransaction()
        ft.replace(R.id.main_fragment_container, fragment)
        ft.addToBackStack("DeliveryFragment")
        // When both managers are the same, the pop is queued before the commit. The whole back
        // stack is cleared first, leaving JobDetails as the only entry, under the name
        // "DeliveryFragment".
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        ft.commit()
    }
}
