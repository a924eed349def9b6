/*
 * Adapts a list of Group rows, each holding Child items, for an ExpandableListView: group rows
 * show two addresses and a panel of action icons, and child rows show their coils_type text.
 * getGroupView enables or dims each action icon from the group's per-step flags and attaches click
 * handlers. Each handler first stores the group's locationID and the adapter's jobID through
 * SessionManager. It then either forwards a status code or location data to the CallbackInterface,
 * or opens MapNavigationActivity. setCallbackListener must run before any action icon is tapped,
 * because the handlers dereference mCallback with !!.
 */
package com.rennolin.ylin_yusenexpress.Adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.rennolin.ylin_yusenexpress.JobList.Child
import com.rennolin.ylin_yusenexpress.JobList.Group
import com.rennolin.ylin_yusenexpress.JobList.MapNavigationActivity
import com.rennolin.ylin_yusenexpress.R
import com.rennolin.ylin_yusenexpress.websvc.SessionManager

import java.util.ArrayList

/**
 * jobID is read through the adapter each time a handler runs, so reassigning it affects later
 * clicks on rows that are already bound.
 */
class LocationAdapterbackup(private val context: Context, private val groups: ArrayList<Group>, var jobID: String) : BaseExpandableListAdapter ()  {
    interface CallbackInterface {
        fun onHandleSelection(position: Int, text: String, chListItems: ArrayList<Child>, address: String, address2 : String )

        /**
         * Receives a fixed code per icon: "3" from start, "4" from reached, "1" from loaded and
         * "5" from unloaded.
         */
        fun onHandleStatusUpdate(status: String, location_id: String)
        fun onHandleBarcode(lineNo: String, barcodeCount: String, location_id: String)
        /**
         * Called only by the POD icon, always with status "6".
         */
        fun onHandleBarcode2(status: String, location_id: String)
        /**
         * Coordinates arrive as the group's raw strings, unparsed and possibly null.
         */
        fun onHandleLocationUpdate(location_id: String, productLat: String?, productlong: String?)
    }

    var groupParentId: Long = 0
    /**
     * Stays null until setCallbackListener is called.
     */
    var mCallback: CallbackInterface?=null
    var button_position: Int = 0
    var parent : ViewGroup?=null
    fun setCallbackListener(callback: CallbackInterface?) {
        mCallback = callback
    }

    /**
     * Yields null when the group's items list is null.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Child? {
        return groups[groupPosition].items?.get(childPosition)
    }

    /**
     * The id is the child's position within its group, so the same id appears in every group.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(
            groupPosition: Int,
            childPosition: Int,
            isLastChild: Boolean,
            recycledView: View?,
            parent: ViewGroup
    ): View {
        // A recycled view is reused as is. Otherwise a new one is inflated with attachToRoot
        // false, so the list view attaches it itself.
        val convertView: View = recycledView ?: LayoutInflater.from(context).inflate(R.layout.location_child_item, parent, false)

        // The cast assumes getChild found an item at this position.
        val item = getChild(groupPosition, childPosition) as Child
        val tvStatus = convertView.findViewById<TextView>(R.id.coils_type)
        val tvStatusImg= convertView.findViewById<ImageView>(R.id.coils_type_img)
        tvStatus.setText(item.coils_type)
        return convertView
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // The !! makes a null items list throw a NullPointerException instead of counting as zero
        // children.
        return groups[groupPosition].items?.size!!
    }

    override fun getGroup(groupPosition: Int): Any {
        return groups[groupPosition]
    }

    override fun getGroupCount(): Int {
        return groups.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(
            groupPosition: Int,
            isExpanded: Boolean,
            recycledView: View?,
            parent: ViewGroup
    ): View {
        // Same reuse-or-inflate rule as child rows, using the group layout.
        val convertView: View = recycledView ?: LayoutInflater.from(context).inflate(R.layout.location_group_item, parent, false)

        val item = getGroup(groupPosition) as Group
        val group_expand= convertView.findViewById<LinearLayout>(R.id.group_expand)
        val linear1= convertView.findViewById<LinearLayout>(R.id.linear1)
        val linear2= convertView.findViewById<LinearLayout>(R.id.linear2)
        val tvMainLang = convertView.findViewById<TextView>(R.id.group_name)
        val tvMainLang1 = convertView.findViewById<TextView>(R.id.group_names)
        val expanded_img= convertView.findViewById<ImageView>(R.id.listHeaderArrow)
        // The arrow shows the expansion state at the time of this bind.
        expanded_img.setImageResource(if(isExpanded) R.drawable.up_arrow else R.drawable.down_arrow)
        // The whole header toggles the group. Expanding or collapsing makes the list view bind the
        // group again, so the captured isExpanded is current on the next click.
        group_expand.setOnClickListener(object : View.OnClickListener {
            override  fun onClick(v: View) {

                expanded_img.setImageResource(if(isExpanded) R.drawable.up_arrow else R.drawable.down_arrow)
                 // The cast requires this adapter to be attached to an ExpandableListView.
                 if(isExpanded) {
                     (parent as ExpandableListView).collapseGroup(groupPosition)

                 } else {
                     (parent as ExpandableListView).expandGroup(groupPosition, true)

                 }
            }
        })


        // The first label shows address2 and the second shows name.
        tvMainLang.text = "Điểm đóng hàng  :- "+item.address2
        tvMainLang1.text = "Điểm hạ hàng :- "+item.name
         val mapView = convertView.findViewById<TextView>(R.id.map_view)
        val scanView = convertView.findViewById<ImageView>(R.id.scan_view)
        val pod = convertView.findViewById<ImageView>(R.id.pod)
        val updateloc= convertView.findViewById<ImageView>(R.id.update_loc)
        val start= convertView.findViewById<ImageView>(R.id.start_view)
        val reached= convertView.findViewById<ImageView>(R.id.reached)
        val loaded=convertView.findViewById<ImageView>(R.id.loaded)
        val unloaded=convertView.findViewById<ImageView>(R.id.unloaded)


        // When tripStatus is 4, both action rows are hidden and the stored trip status is reset to
        // "0". Listeners are attached only in the else branch, and views set to GONE take no
        // clicks.
        if(item.tripStatus == 4)
        {
            SessionManager.setTripStatus("0")
            linear1.visibility = View.GONE
            linear2.visibility = View.GONE
        }
        else
        {
            linear1.visibility = View.VISIBLE
            linear2.visibility = View.VISIBLE
            // Each flag follows one rule: 0 gives the dimmed icon and disables the view, and any
            // other value gives the full icon and enables it. For example, start = 0 with reached
            // = 2 leaves start dimmed and reached active. A disabled view does not fire its
            // OnClickListener.
            if(item.start == 0 )
            {
               start.isEnabled = false
               start.setImageResource(R.drawable.start_tripdull)
            }
            else
            {
                start.isEnabled = true
                start.setImageResource(R.drawable.start_trip)
            }

            if(item.reached == 0 )
            {
                reached.setImageResource(R.drawable.reacheddull)
                reached.isEnabled = false
            }
            else
            {
                reached.setImageResource(R.drawable.reached)
                reached.isEnabled = true
            }
            if(item.load == 0 )
            {
                loaded.setImageResource(R.drawable.loadeddull)
                loaded.isEnabled = false

            }
            else
            {
                loaded.setImageResource(R.drawable.loaded)
                loaded.isEnabled = true

            }

            if(item.unLoad == 0 )
            {
                unloaded.setImageResource(R.drawable.unloaddull)
                unloaded.isEnabled = false

            }
            else
            {
                unloaded.setImageResource(R.drawable.unload)
                unloaded.isEnabled = true

            }
            if(item.POD == 0 )
            {
                pod.setImageResource(R.drawable.signdull)
                pod.isEnabled = false

            }
            else
            {
                pod.setImageResource(R.drawable.sign)
                pod.isEnabled = true

            }
            // barcodeStatus controls the location-update icon, not scanView. scanView has no
            // enable rule and stays clickable while the row is visible.
            if(item.barcodeStatus == 0 )
            {
                updateloc.setImageResource(R.drawable.barscandull)
                updateloc.isEnabled = false
            }
            else
            {
                updateloc.setImageResource(R.drawable.loc_update)
                updateloc.isEnabled = true

            }



 // Passes the group's lineNo and barcodeCount along with its locationID to the barcode callback.
 scanView.setOnClickListener(object : View.OnClickListener {
     override fun onClick(view: View?) {
         SessionManager.setTripStatus(jobID)
         SessionManager.setJobNo(item.locationID)
         mCallback!!.onHandleBarcode(item.lineNo ,item.barcodeCount, item.locationID)

     }

 })

        // Reports status "3" for this location.
        start.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                SessionManager.setJobNo(item.locationID)
                SessionManager.setTripStatus(jobID)
                mCallback!!.onHandleStatusUpdate("3",item.locationID)

            }

        })

        // Hands the stored coordinate strings to the callback without parsing them.
        updateloc.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                SessionManager.setJobNo(item.locationID)
                SessionManager.setTripStatus(jobID)
                mCallback!!.onHandleLocationUpdate(item.locationID,item.productLat,item.productLong)

            }

        })

        scanView.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                SessionManager.setJobNo(item.locationID)
                SessionManager.setTripStatus(jobID)
                    mCallback!!.onHandleBarcode(item.lineNo ,item.barcodeCount, item.locationID)

            }

        })
        // Opens the map screen for this location instead of calling the callback.
        mapView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                SessionManager.setTripStatus(jobID)
                SessionManager.setJobNo(item.locationID)
                val intentview = Intent(context, MapNavigationActivity::class.java)
                val bundle = Bundle()
                // Only values that parse as doubles are added. For example, productLat "10.5" is
                // stored as 10.5 under "Lat", while null or "abc" leaves the key out.
                item.productLat?.toDoubleOrNull()?.let { bundle.putDouble("Lat", it) }
                item.productLong?.toDoubleOrNull()?.let { bundle.putDouble("Long", it) }
                intentview.putExtras(bundle)
                // FLAG_ACTIVITY_NEW_TASK is needed because the context is only a Context, and
                // starting an activity from a non-Activity context requires this flag.
                intentview.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intentview)
            }

        })
        // Signals the POD step with status "6".
        pod.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                   SessionManager.setJobNo(item.locationID)
                   SessionManager.setTripStatus(jobID)
                   mCallback!!.onHandleBarcode2("6", item.locationID)

            }

        })


        // Reports status "4" for this location.
        reached.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                SessionManager.setJobNo(item.locationID)
                SessionManager.setTripStatus(jobID)
                    mCallback!!.onHandleStatusUpdate("4",item.locationID)
                      Toast.makeText(context,"Invalid Location",Toast.LENGTH_SHORT).show()
            }

        })





        // Reports status "1" for this location.
        loaded.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                SessionManager.setJobNo(item.locationID)
                SessionManager.setTripStatus(jobID)
                    mCallback!!.onHandleStatusUpdate("1",item.locationID)


            }

        })

        // Reports status "5" for this location.
        unloaded.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                   SessionManager.setJobNo(item.locationID)
                   SessionManager.setTripStatus(jobID)
                   mCallback!!.onHandleStatusUpdate("5",item.locationID)


            }

        })

        }


        return convertView
    }

    /**
     * Declares ids stable, and those ids are the group and child positions returned above.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * Every child row can be selected, so the list view's child click handling applies to all of
     * them.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }


}
