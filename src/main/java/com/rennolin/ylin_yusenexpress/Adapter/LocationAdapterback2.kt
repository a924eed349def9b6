/*
 * Binds a list of Group entries to RecyclerView rows that show two addresses, a count and a row of
 * action icons. onCreateViewHolder inflates each row and ViewHolder caches its views.
 * onBindViewHolder fills the text, enables or greys each icon from the group's numeric flags, and
 * attaches click handlers. Each handler first stores the group's locationID as job number and the
 * adapter's jobID as trip status in SessionManager. It then either passes the action to the
 * CallbackInterface set through setCallbackListener or opens MapNavigationActivity, so the
 * callback must be registered before any callback-based icon is clicked.
 */
package com.rennolin.ylin_yusenexpress.Adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.rennolin.ylin_yusenexpress.JobList.Child
import com.rennolin.ylin_yusenexpress.JobList.Group
import com.rennolin.ylin_yusenexpress.JobList.MapNavigationActivity
import com.rennolin.ylin_yusenexpress.R
import com.rennolin.ylin_yusenexpress.websvc.SessionManager

/**
 * groups is read by index and its size is the item count, so changes to that list show up only
 * after this adapter is notified. Every click handler stores jobID as the trip status.
 */
class LocationAdapterback2(private val context: Context, private val groups: ArrayList<Group>, var jobID: String) : RecyclerView.Adapter<LocationAdapterback2.ViewHolder>() {
    var groupParentId: Long = 0



    var parent: ViewGroup? = null




    /**
     * Dereferenced with !! by every click handler except the map one, so it must be non-null
     * before such a click.
     */
    var mCallback: CallbackInterface? = null
    var button_position: Int = 0
    /**
     * Caches the views of one inflated group_item row, so each bind reuses them instead of
     * searching the view tree again.
     */
    class  ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        var pod: ImageView
        var loc_update: ImageView
        var start: ImageView
        var reached: ImageView
        var loaded: ImageView
        var unloaded: ImageView
        var tv3: TextView? = null
        var tv: TextView
        var tv2: TextView
        var scan_view: ImageView
        var map_view: TextView
        var linear1: LinearLayout
        var linear2: LinearLayout

        // init the item view's
        init {



            // get the reference of item view's
            scan_view = itemView.findViewById(R.id.scan_view)

            pod = itemView.findViewById(R.id.pod)

            loc_update = itemView.findViewById(R.id.update_loc)
            start = itemView.findViewById(R.id.start_view)
            reached = itemView.findViewById(R.id.reached)
            loaded = itemView.findViewById(R.id.loaded)
            unloaded = itemView.findViewById(R.id.unloaded)


            tv = itemView.findViewById(R.id.group_name)
            tv2 = itemView.findViewById(R.id.group_names)
            tv3 = itemView.findViewById(R.id.shipment_number)
            map_view = itemView.findViewById(R.id.map_view)
            linear1 = itemView.findViewById(R.id.linear1)
            linear2 = itemView.findViewById(R.id.linear2)


        }
    }

    // this method is returning the view for each item in the list
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationAdapterback2.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // gives the row its layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.group_item, parent, false)

        return ViewHolder(view)
    }

    /**
     * Runs for new and recycled holders alike, which is why each branch below sets visibility,
     * icon and enabled state explicitly instead of relying on what the row held before.
     */
    override fun onBindViewHolder(holder: LocationAdapterback2.ViewHolder, position: Int) {


        val group = getGroup(position) as Group



        holder.tv.text = "Điểm đóng hàng  :- " + group.address2
        holder.tv2.text = "Điểm hạ hàng :- " + group.name

        holder.tv3!!.text = "DN :- " + group.barcodeCount

        // A tripStatus of 4 hides both icon rows and resets the stored trip status to "0". The
        // click listeners below are attached only in the other branch.
        if (group.tripStatus == 4) {
            SessionManager.setTripStatus("0")
            holder.linear1.visibility = View.GONE
            holder.linear2.visibility = View.GONE
        } else {
            holder.linear1.visibility = View.VISIBLE
            holder.linear2.visibility = View.VISIBLE

            // Each flag maps 0 to a greyed, disabled icon and any other value to the active,
            // enabled one. For example, start = 0 and reached = 2 leave the start icon greyed and
            // the reached icon clickable.
            if (group.start == 0) {
                holder.start.isEnabled = false
                holder.start.setImageResource(R.drawable.start_tripdull)
            } else {
                holder.start.isEnabled = true
                holder.start.setImageResource(R.drawable.start_trip)
            }

            if (group.reached == 0) {
                holder.reached.setImageResource(R.drawable.reacheddull)
                holder.reached.isEnabled = false
            } else {
                holder.reached.setImageResource(R.drawable.reached)
                holder.reached.isEnabled = true
            }


            if (group.load == 0) {
                holder.loaded.setImageResource(R.drawable.loadeddull)
                holder.loaded.isEnabled = false
            } else {
                holder.loaded.setImageResource(R.drawable.loaded)
                holder.loaded.isEnabled = true
            }


            if (group.unLoad == 0) {
                holder.unloaded.setImageResource(R.drawable.unloaddull)
                holder.unloaded.isEnabled = false
            } else {
                holder.unloaded.setImageResource(R.drawable.unload)
                holder.unloaded.isEnabled = true
            }


            if (group.pod == 0) {
                holder.pod.setImageResource(R.drawable.signdull)
                holder.pod.isEnabled = false
            } else {
                holder.pod.setImageResource(R.drawable.sign)
                holder.pod.isEnabled = true
            }

            // The location-update icon follows barcodeStatus, not a flag of its own.
            if (group.barcodeStatus == 0) {
                holder.loc_update.setImageResource(R.drawable.barscandull)
                holder.loc_update.isEnabled = false
            } else {
                holder.loc_update.setImageResource(R.drawable.loc_update)
                holder.loc_update.isEnabled = true
            }



            // Sends lineNo, barcodeCount and locationID to onHandleBarcode. If no listener was
            // registered, mCallback!! throws a NullPointerException.
            holder.scan_view.setOnClickListener {
                SessionManager.setTripStatus(jobID)
                SessionManager.setJobNo(group.locationID)
                mCallback!!.onHandleBarcode(group.lineNo, group.barcodeCount, group.locationID)

            }

            // The status handlers differ only in the code string they send: start "3", reached
            // "4", loaded "1" and unloaded "5". The pod icon sends "6" through onHandleBarcode2
            // instead.
            holder.start.setOnClickListener {

                SessionManager.setJobNo(group.locationID)
                SessionManager.setTripStatus(jobID)

                mCallback!!.onHandleStatusUpdate("3", group.locationID)


            }

            // Passes the raw productLat and productLong strings unparsed, unlike the map handler,
            // which converts them to Double first.
            holder.loc_update.setOnClickListener {

                SessionManager.setJobNo(group.locationID)
                SessionManager.setTripStatus(jobID)


                mCallback!!.onHandleLocationUpdate(group.locationID, group.productLat, group.productLong)


            }


            holder.scan_view.setOnClickListener {

                SessionManager.setJobNo(group.locationID)
                SessionManager.setTripStatus(jobID)

                mCallback!!.onHandleBarcode(group.lineNo, group.barcodeCount, group.locationID)


            }

            // Starts the map screen itself rather than going through the callback, so it works
            // even when no listener is set.
            holder.map_view.setOnClickListener {
                SessionManager.setTripStatus(jobID)
                SessionManager.setJobNo(group.locationID)

                val intent = Intent(context, MapNavigationActivity::class.java)
                val bundle = Bundle()
                val lat = group.productLat?.toDoubleOrNull()
                // "Lat" and "Long" are only added when numeric, so the map screen may receive
                // neither extra.
                if (lat != null) {
                    bundle.putDouble("Lat", lat)
                }
                val lng = group.productLong?.toDoubleOrNull()
                if (lng != null) {
                    bundle.putDouble("Long", lng)
                }

                //Add the bundle to the intent.
                intent.putExtras(bundle)

                //start the map navigation activity
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an
                // Activity, such as an application context.
                context.startActivity(intent)



            }

            holder.pod.setOnClickListener {

                SessionManager.setJobNo(group.locationID)
                SessionManager.setTripStatus(jobID)

                mCallback!!.onHandleBarcode2("6", group.locationID)

            }



            holder.reached.setOnClickListener {
                SessionManager.setJobNo(group.locationID)
                SessionManager.setTripStatus(jobID)

                mCallback!!.onHandleStatusUpdate("4", group.locationID)
                Toast.makeText(context, "Invalid Location", Toast.LENGTH_SHORT).show()
            }


            holder.loaded.setOnClickListener {

                SessionManager.setJobNo(group.locationID)
                SessionManager.setTripStatus(jobID)

                mCallback!!.onHandleStatusUpdate("1", group.locationID)

            }

            holder.unloaded.setOnClickListener {
                SessionManager.setJobNo(group.locationID)
                SessionManager.setTripStatus(jobID)

                mCallback!!.onHandleStatusUpdate("5", group.locationID)

            }

        }
    }

    /**
     * One row per group, so an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return groups.size
    }

    /**
     * Indexes groups directly, so a position outside 0 until groups.size throws
     * IndexOutOfBoundsException.
     */
    fun getGroup(position: Int): Any {
        return groups[position]
    }







    //callback
    interface CallbackInterface {

        fun onHandleSelection(position: Int, group_Id: String, chListItems: ArrayList<Child>, address: String, address2: String)

        /**
         * Called from the scan icon with the group's lineNo, barcodeCount and locationID, in that
         * order.
         */
        fun onHandleBarcode(tripId: String, count: String, location_id: String)

        /**
         * Called from the pod icon with type "6".
         */
        fun onHandleBarcode2(type: String, locationId: String?)


        /**
         * The first argument receives the group's locationID, and the coordinates arrive as
         * unparsed strings.
         */
        fun onHandleLocationUpdate(tripId: String, lat: String, `long`: String)


        /**
         * type carries the status code chosen by the clicked icon, and location_id carries that
         * group's locationID.
         */
        fun onHandleStatusUpdate(type: String, location_id: String)
    }


    /**
     * Replaces any earlier listener. Passing null makes later callback-based clicks throw at
     * mCallback!!.
     */
    fun setCallbackListener(callback: CallbackInterface?) {
        this.mCallback = callback
    }




}
