/*
 * Fills list rows for completed jobs from seven parallel string arrays indexed by row position,
 * with the row count taken from ad1, so each array that is read must be at least as long. Each
 * row's accept button saves its position under "ListPosition" in the default shared preferences,
 * then sends a trip-accepted request with status "2" and that row's ad1 value. The adapter
 * registers itself as that request's listener, and a JSON reply whose "status" is "1" replaces the
 * activity's main fragment container with DefaultFragment.
 */
package com.rennolin.ylin_yusenexpress.Adapter

import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.TextView

import com.rennolin.ylin_yusenexpress.Fragment.CompletedFragment
import com.rennolin.ylin_yusenexpress.Fragment.DefaultFragment
import com.rennolin.ylin_yusenexpress.R
import com.rennolin.ylin_yusenexpress.websvc.SessionManager
import com.rennolin.ylin_yusenexpress.websvc.WebServiceCall
import com.rennolin.ylin_yusenexpress.websvc.WebServiceListener

import org.json.JSONObject

/**
 * Row fields come from the arrays as follows: ad1 gives the job id, ad4 the customer name, ad2 the
 * delivery number, ad6 the delivery location and ad7 the DN text.
 */
class CompletedAdapter(var ctc : CompletedFragment,var ad1: Array<String>,var ad2: Array<String>, var ad3: Array<String>, var ad4: Array<String>,var ad5: Array<String>, var ad6: Array<String>,var ad7: Array<String>) : BaseAdapter() ,
    WebServiceListener {

        var selectedItem: String? = null
        var c: IntArray? = null
        var inflater: LayoutInflater
        init {
            // ctc.activity is read once here, so the fragment needs an activity when the adapter
            // is built.
            this.inflater = LayoutInflater.from(ctc.activity)
        }

        override fun getCount(): Int {
            return ad1.size
        }
        override fun getItem(position: Int): Any {
        return position
    }
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var row = convertView
            val holder : Holder
            // A null convertView means there is no recycled row, so a new row is inflated and its
            // Holder is stored in the tag; otherwise the Holder saved earlier is taken back from
            // the tag.
            if (row == null) {
                row = this.inflater.inflate(R.layout.completed_adapter, null)
                holder = Holder()
                row!!.tag = holder
            }
            else{
                holder=row.tag as Holder

            }
            // Views are looked up again on every call, also for recycled rows
            holder.job_id = row!!.findViewById<TextView>(R.id.job_id)
            holder.customer_name = row!!.findViewById<TextView>(R.id.customer_name)
            holder.delivery_number = row!!.findViewById<TextView>(R.id.delivery_number)
            holder.delivery_location = row!!.findViewById<TextView>(R.id.delivery_location)
            holder.DN = row!!.findViewById<TextView>(R.id.DN)
            holder.tv3 = row!!.findViewById<TextView>(R.id.date)
            holder.tv4 = row!!.findViewById<TextView>(R.id.time)
            holder.accept = row!!.findViewById<Button>(R.id.accept)
            holder.job_id?.setText(ad1[position])
            holder.customer_name?.setText(ad4[position])
            holder.delivery_number?.setText(ad2[position])
            holder.delivery_location?.setText(ad6[position])
            holder.DN?.setText(ad7[position])
            // The lambda captures this call's position, and a recycled row gets a new listener on
            // each call, so a click always uses the row's current position.
            holder.accept?.setOnClickListener {
                var editor = PreferenceManager.getDefaultSharedPreferences(ctc.activity).edit()
                editor.putInt("ListPosition", position)
                // commit writes synchronously, so the position is stored before the request is
                // sent.
                editor.commit()
                performAcceptSvc("2",position)
            }
            return row as View
        }

        inner class Holder {
            var job_id: TextView? = null
            var shipment_number: TextView? = null

            var customer_name: TextView? = null
            var delivery_number: TextView? = null
            var delivery_location: TextView? = null
            var DN: TextView? = null
            var tv3: TextView? = null
            var tv4: TextView? = null
            var accept: Button? = null
        }


    private fun performAcceptSvc(status:String,pos:Int) {
        try {
            val params = HashMap<String, String>()
            params["status"] = status
            // The job id sent is the row's ad1 entry; for example, a click on position 3 sends
            // ad1[3].
            params["jobid_trip"] =ad1[pos]
            params["deviceid"] = SessionManager.getDeviceID()
            params["DriverId"] = SessionManager.getUserID()
            val ws = WebServiceCall(ctc.activity)
            ws.setWebServiceListener(this)
            ws.callStringRequest("https://tms.example/API/DriverLogin/SetTripAccepted", 1, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onTaskSuccess(url: String, response: String) {
        try {
            val respObj = JSONObject(response)
            val loginStatus = respObj.getString("status")
            val fm = ctc.activity!!.supportFragmentManager
            // Only status "1" changes the screen; any other value, or a parse error caught below,
            // leaves the list in place.
            if(loginStatus=="1") {
                val fragment: Fragment = DefaultFragment()
                fm.beginTransaction().replace(R.id.main_fragment_container, fragment).commit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A failed request does nothing, so the list stays as it is.
     */
    override fun onTaskError(url: String, errorMsg: String) {

    }
}
