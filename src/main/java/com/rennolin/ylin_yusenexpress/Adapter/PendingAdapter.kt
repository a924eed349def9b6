/*
 * Backs a list of pending trips in PendingFragment, reading parallel string arrays by row
 * position: ad1 as job and trip id, ad2 delivery number, ad4 customer name, ad6 location, ad7 DN.
 * getView reuses row views through a Holder stored as the view tag and wires each row's accept
 * button. A tap saves the row position under "ListPosition" in default shared preferences, then
 * sends status "2" with the trip number, device id and driver id to the trip-accepted endpoint.
 * The adapter is its own WebServiceListener: a result of 2 logs the driver out, and 1 swaps the
 * main container to DefaultFragment.
 */
package com.rennolin.ylin_yusenexpress.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.TextView

import com.rennolin.ylin_yusenexpress.Fragment.DefaultFragment
import com.rennolin.ylin_yusenexpress.Fragment.PendingFragment
import com.rennolin.ylin_yusenexpress.R
import com.rennolin.ylin_yusenexpress.Utils.ConnectionUtils
import com.rennolin.ylin_yusenexpress.websvc.SessionManager
import com.rennolin.ylin_yusenexpress.websvc.WebServiceCall
import com.rennolin.ylin_yusenexpress.websvc.WebServiceListener

import org.json.JSONObject

/**
 * The row count comes from ad1, so every array read in getView must be at least as long as ad1 or
 * binding throws.
 */
class PendingAdapter(var ctc: PendingFragment, var ad1: Array<String>, var ad2: Array<String>, var ad3: Array<String>, var ad4: Array<String>, var ad5: Array<String>, var ad6: Array<String>, var ad7: Array<String>) : BaseAdapter(), WebServiceListener {

    var c: IntArray? = null
    var selectedItem: String? = null
    override fun getCount(): Int {

        return ad1.size
    }

    override fun getItem(position: Int): Any {
        // Returns the position itself, not the trip data at that position.
        return position
    }

    /**
     * Created when the adapter is constructed, so the fragment must already be attached to an
     * activity at that point.
     */
    var inflater: LayoutInflater = LayoutInflater.from(ctc.activity)
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var row: View
        var holder: Holder
        if (convertView == null) {
            row = inflater.inflate(R.layout.pending_adapter, null)
            holder = Holder()
            // The holder travels with the row so that a recycled convertView can hand it back
            // below.
            row.setTag(holder)

        } else {
            holder = convertView.getTag() as Holder
            row = convertView
        }


        // Views are looked up again on every call, for new and recycled rows alike.
        holder.job_id = row.findViewById<TextView>(R.id.job_id)

        holder.customer_name = row.findViewById<TextView>(R.id.customer_name)
        holder.delivery_number = row.findViewById<TextView>(R.id.delivery_number)
        holder.delivery_location = row.findViewById<TextView>(R.id.delivery_location)
        holder.DN = row.findViewById<TextView>(R.id.DN)
        holder.tv3 = row.findViewById<TextView>(R.id.date)
        holder.tv4 = row.findViewById<TextView>(R.id.time)
        holder.accept = row.findViewById<Button>(R.id.accept)



        //**********************set data into row************************************

        holder.job_id?.setText(ad1[position])
        holder.customer_name?.setText(ad4[position])
        holder.delivery_number?.setText(ad2[position])
        holder.delivery_location?.setText(ad6[position])
        holder.DN?.setText(ad7[position])

        // Each bind sets a fresh listener, so a recycled row's button acts on the position most
        // recently bound to it.
        holder.accept?.setOnClickListener(View.OnClickListener {

            val editor = android.preference.PreferenceManager.getDefaultSharedPreferences(ctc.activity).edit()

            editor.putInt("ListPosition",position)
            // commit writes synchronously, so the position is stored before the request is sent.
            editor.commit()

            performAcceptSvc("2",position)

        })



        return row

    }

    private fun performAcceptSvc(status: String,pos:Int) {
        try {

            // TripNo is taken from ad1, the same value shown as the job id.
            var map = HashMap<String, String>()
            map.put("status",status)
            map.put("TripNo",ad1[pos])
            map["deviceid"] = SessionManager.getDeviceID()
            map["DriverId"] = SessionManager.getUserID()


            var call = WebServiceCall(ctc.activity)
            // Responses return to this adapter's onTaskSuccess and onTaskError.
            call.setWebServiceListener(this)

            call.callStringRequest("https://tms-uat.example/api/DriverLogin/SetTripAccepted",1,map)

        } catch (e: Exception) {
            // A failure while building the request is only printed: no request is sent and the
            // screen does not change.
            e.printStackTrace()
        }
    }

    override fun onTaskSuccess(url: String, response: String) {
        try {

            var jsonObject = JSONObject(response)
            // getInt throws if "result" is missing or not numeric, which the catch below swallows.
            var result=jsonObject.getInt("result")
            var fragmentManager = this.ctc.activity!!.getSupportFragmentManager()
            // Any result other than 1 or 2 leaves the list unchanged.
            if(result==2){
                ConnectionUtils.performLogout(this.ctc.activity!!, "")
            }else if(result==1){
                var mainFragment = DefaultFragment()
                // Replaces whatever fragment currently occupies main_fragment_container.
                fragmentManager.beginTransaction().replace(R.id.main_fragment_container, mainFragment).commit()

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Errors are ignored, so a failed accept leaves the row on screen with no message.
     */
    override fun onTaskError(url: String, errorMsg: String) {

    }

    override fun getItemId(position: Int): Long {
        // Row ids equal positions, so they change whenever the arrays are reordered.
        return position.toLong()
    }


    inner class Holder {
        var shipment_number: TextView? = null
        var job_id: TextView? = null
        var delivery_number: TextView? = null
        var customer_name: TextView? = null
        var delivery_location: TextView? = null
        var DN: TextView? = null
        var accept: Button? = null
        var tv3: TextView? = null
        var tv4: TextView? = null
    }
}
