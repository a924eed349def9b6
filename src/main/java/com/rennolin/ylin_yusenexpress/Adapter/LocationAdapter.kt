/*
 * Binds a list of Group entries to group_item rows, each showing address, name and shipment text
 * plus a set of action icons whose enabled or dimmed state comes from the group's integer flags.
 * Most clicks first store the row's location ID and a trip value in SessionManager, then forward
 * to the CallbackInterface set through setCallbackListener; the map click starts
 * MapNavigationActivity directly. Clicks also move the buttons on locally: loaded enables start,
 * start enables reached, reached enables unloaded, unloaded enables pod, pod enables trip_close,
 * and trip_close greys the row. Rows whose movement is "CONTAINER" show container text and
 * container icons; other rows show a drop sequence, and their unloaded click opens a delivery
 * dialog first.
 */
package com.rennolin.ylin_yusenexpress.Adapter

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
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
 * Stores the groups list by reference, so getItemCount and getGroup see any later change a caller
 * makes to it. The caller must then notify the adapter. The context starts the map activity and
 * builds the delivery dialog, and jobID is the trip value most clicks write to SessionManager.
 */
class LocationAdapter(val context: Context,
                          private val groups: ArrayList<Group>, var jobID:String, var ShipmentInfo: String)
    : RecyclerView.Adapter<LocationAdapter.ViewHolder>() {
    var groupParentId: Long = 0
    var parent: ViewGroup? = null
    /**
     * Stays null until setCallbackListener runs. Every click handler except map_view dereferences
     * it with !!, so a click before registration throws a NullPointerException.
     */
    var mCallback: CallbackInterface?=null
    /**
     * qty, weight and remark are written only by the delivery dialog's submit button. They are
     * shared by all rows, so they keep whatever the last submission entered, whichever row it came
     * from.
     */
    var qty:String? =null
    var weight:String? = null
    var remark :String?=null
    var button_position :Int = 0
    /**
     * Looks up each row view once per inflated row, so binding can reconfigure it without new
     * lookups. Holders are recycled, so a holder still shows the previous group's icons,
     * background and visibility until onBindViewHolder resets them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var scan_view : ImageView
        var pod : ImageView
        var loc_update : ImageView
        var start : ImageView
        var reached : ImageView
        var loaded : ImageView
        var unloaded : ImageView
        var tv : TextView
        var tv2 : TextView
        var dropseq : TextView
        var container : TextView
        var shipment_number : TextView
        var map_view : TextView
        var trip_close : TextView
        var linear1 : LinearLayout
        var linear2 : LinearLayout
        var allbg : LinearLayout
        /**
         * Every id here must exist in group_item, because each property is declared non-null and
         * is filled straight from findViewById.
         */
        init {
            scan_view = itemView.findViewById(R.id.scan_view)
            pod = itemView.findViewById(R.id.pod)
            loc_update = itemView.findViewById(R.id.update_loc)
            reached = itemView.findViewById(R.id.reached)
            start = itemView.findViewById(R.id.start_view)
            loaded = itemView.findViewById(R.id.loaded)
            unloaded = itemView.findViewById(R.id.unloaded)
            tv = itemView.findViewById(R.id.group_name)
            dropseq = itemView.findViewById(R.id.dropseq)
            container = itemView.findViewById(R.id.container)
            tv2 = itemView.findViewById(R.id.group_names)
            shipment_number = itemView.findViewById(R.id.shipment_number)
            map_view = itemView.findViewById(R.id.map_view)
            trip_close = itemView.findViewById(R.id.trip_close)
            linear1 = itemView.findViewById(R.id.linear1)
            linear2 = itemView.findViewById(R.id.linear2)
            allbg = itemView.findViewById(R.id.allbg)
        }
    }


    /**
     * The host implements this to carry out the actions a row triggers. The adapter passes status
     * codes as strings and takes location, line and barcode values from the bound Group unchanged.
     */
    interface CallbackInterface {
        fun onHandleSelection(position: Int, text: String,chListItems: java.util.ArrayList<Child>, address:String, address2:String)
        fun onHandleBarcode(lineNo:String,barcodecount:String,location_id: String)
        fun onHandleBarcode2(s: String, location_id: String)
        fun onHandleLocationUpdate(locationId: String,lat: String,lang: String)
        fun onHandleStatusUpdate(s: String, location_id: String)
        /**
         * Used only by the non-container unload dialog, which adds the delivered quantity, weight
         * and remark the user typed.
         */
        fun onHandleStatusUpdate2(s: String, location_id: String, qty: String?, weight: String?, remark: String?)


    }


    /**
     * Passes parent so the row gets the right layout params, with attachToRoot false because
     * RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.group_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Resets the shared views first, then splits on movement into the container or the
     * drop-sequence layout. In each branch a tripStatus of 4 hides both button rows. Otherwise
     * each icon is set from its group flag and every click listener is installed again, so a
     * recycled holder acts on the newly bound group.
     */
    override fun onBindViewHolder(holder: LocationAdapter.ViewHolder, position: Int) {
        // The cast always succeeds because getGroup returns an element of the groups list, which
        // holds only Group.
        val group = getGroup(position) as Group
        // These resets are needed because a recycled holder may have been greyed by a trip_close
        // click or had its rows hidden by a tripStatus 4 group.
        holder.allbg.setBackgroundResource(R.color.white)
        holder.linear1.visibility = View.VISIBLE
        holder.linear2.visibility = View.VISIBLE
        holder.tv.text = group.address2
        holder.tv2.text = group.name
        holder.shipment_number.text = group.shipmentInfo// shipment_number
        // The check is case-sensitive, so "container" falls to the drop-sequence branch. A null
        // movement becomes the string "null" and also goes there instead of throwing.
        if (group.movement.toString().equals("CONTAINER")){
            holder.container.text = group.shipmentInfo.toString()
            holder.container.visibility = View.VISIBLE
            holder.dropseq.visibility = View.GONE
            // This runs during binding, so scrolling such a row into view overwrites the trip
            // status stored by earlier clicks with "0". The branch installs no listeners, and the
            // rows are simply hidden.
            if (group.tripStatus == 4){//tripstatus
                SessionManager.setTripStatus("0")// trip staus
                holder.linear1.visibility = View.GONE
                holder.linear2.visibility = View.GONE
            }else{
                // trip_close starts disabled on every bind. Only a pod click enables it, so after
                // a rebind it is disabled again even if pod was clicked before.
                holder.trip_close.setBackgroundResource(R.color.grey_bg)
                holder.trip_close.setEnabled(false)
                // Each flag follows the same rule: 0 gives the dull icon and disables the button,
                // any other value gives the active icon and enables it. For example start=0 and
                // reached=1 shows start dimmed and reached active.
                if (group.start == 0){
                    holder.start.setEnabled(false)
                    holder.start.setImageResource(R.drawable.start_tripdull)
                }else{
                    holder.start.setEnabled(true)
                    holder.start.setImageResource(R.drawable.start_trip)
                }
                if (group.reached == 0){
                    holder.reached.setImageResource(R.drawable.cntrreached_dull)
                    holder.reached.setEnabled(false)
                }else{
                    holder.reached.setImageResource(R.drawable.cntrreached)
                    holder.reached.setEnabled(true)
                }
                if (group.load == 0){
                    holder.loaded.setImageResource(R.drawable.cntrload_dull)
                    holder.loaded.setEnabled(false)
                }else{
                    holder.loaded.setImageResource(R.drawable.cntrload)
                    holder.loaded.setEnabled(true)
                }
                if (group.unLoad == 0){
                    holder.unloaded.setImageResource(R.drawable.unloaddull)
                    holder.unloaded.setEnabled(false)
                }else{
                    holder.unloaded.setImageResource(R.drawable.unload)
                    holder.unloaded.setEnabled(true)
                }
                if (group.POD == 0){
                    holder.pod.setImageResource(R.drawable.signdull)
                    holder.pod.setEnabled(false)
                }else{
                    holder.pod.setImageResource(R.drawable.sign)
                    holder.pod.setEnabled(true)
                }
                // barcodeStatus controls loc_update, not scan_view. scan_view's enabled state is
                // never changed in this adapter.
                if (group.barcodeStatus == 0){
                    holder.loc_update.setImageResource(R.drawable.loc_updatedull)
                    holder.loc_update.setEnabled(false)
                }else{
                    holder.loc_update.setImageResource(R.drawable.loc_update)
                    holder.loc_update.setEnabled(true)
                }
                // Stores jobID and the location ID, then passes the group's line number, barcode
                // count and location ID to the host.
                holder.scan_view.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        SessionManager.setTripStatus(jobID)// trip staus
                        SessionManager.setJobNo(group.locationID)// location ID
                        mCallback!!.onHandleBarcode(group.lineNo,group.barcodeCount,group.locationID)
                    }

                })
                // Sends code "3", then dims start and enables reached as soon as the callback
                // returns, whatever the host did with it. The next bind redraws these icons from
                // the group flags.
                holder.start.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        SessionManager.setJobNo(group.locationID)// location ID
                        SessionManager.setTripStatus(jobID)// trip staus
                        mCallback!!.onHandleStatusUpdate("3",group.locationID)
                        holder.start.setEnabled(false)
                        holder.start.setImageResource(R.drawable.start_tripdull)
                        holder.reached.setImageResource(R.drawable.cntrreached)
                        holder.reached.setEnabled(true)
                    }

                })
                // The coordinates are passed as the raw strings held in the group. Parsing is left
                // to the host.
                holder.loc_update.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        SessionManager.setJobNo(group.locationID)// location ID
                        SessionManager.setTripStatus(jobID)// trip staus
                        mCallback!!.onHandleLocationUpdate(group.locationID,group.productLat,group.productLong)
                    }

                })
                holder.scan_view.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        SessionManager.setJobNo(group.locationID)// location ID
                        SessionManager.setTripStatus(jobID)// trip staus
                        mCallback!!.onHandleBarcode(group.lineNo,group.barcodeCount,group.locationID)
                    }

                })

                // Starts the map screen directly, without the callback, after storing the same
                // session values as the other buttons.
                holder.map_view.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        SessionManager.setTripStatus(jobID)// trip staus
                        SessionManager.setJobNo(group.locationID)// location ID
                        val intent = Intent(context, MapNavigationActivity::class.java)
                        val bundle = Bundle()
                        group.productLat?.toDoubleOrNull()?.let { bundle.putDouble("Lat", it) }
                        group.productLong?.toDoubleOrNull()?.let { bundle.putDouble("Long", it) }
                        intent.putExtras(bundle)
                        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called
                        // from a Context that is not an Activity. Assigning to flags here replaces
                        // any flags set earlier.
                        intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }

                })

                // Unlike the other buttons, this stores the group's shipmentInfo as the trip
                // status, not jobID. It calls onHandleBarcode2 with "6" and then makes trip_close
                // clickable, with the selector background.
                holder.pod.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        SessionManager.setJobNo(group.locationID)// location ID
                        SessionManager.setTripStatus(group.shipmentInfo)// trip staus
                        mCallback!!.onHandleBarcode2("6",group.locationID)
                        holder.trip_close.setBackgroundResource(R.drawable.button_selectorview)
                        holder.trip_close.setEnabled(true)
                    }

                })


                // Sends "4", dims reached and enables unloaded.
                holder.reached.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        SessionManager.setJobNo(group.locationID)// location ID
                        SessionManager.setTripStatus(jobID)// trip staus
                        mCallback!!.onHandleStatusUpdate("4",group.locationID)
                        holder.reached.setImageResource(R.drawable.cntrreached_dull)
                        holder.reached.setEnabled(false)
                        holder.unloaded.setImageResource(R.drawable.unload)
                        holder.unloaded.setEnabled(true)
                    }

                })

                // Sends "1", dims loaded and enables start.
                holder.loaded.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        SessionManager.setJobNo(group.locationID)// location ID
                        SessionManager.setTripStatus(jobID)// trip staus
                        mCallback!!.onHandleStatusUpdate("1",group.locationID)
                        holder.loaded.setImageResource(R.drawable.cntrload_dull)
                        holder.loaded.setEnabled(false)
                        holder.start.setEnabled(true)
                        holder.start.setImageResource(R.drawable.start_trip)
                    }

                })

                // Container rows send "5" at once with no delivery dialog, then dim unloaded and
                // enable pod.
                holder.unloaded.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        SessionManager.setJobNo(group.locationID)// location ID
                        SessionManager.setTripStatus(jobID)// trip staus
                        mCallback!!.onHandleStatusUpdate("5",group.locationID)
                        holder.unloaded.setImageResource(R.drawable.unloaddull)
                        holder.unloaded.setEnabled(false)
                        holder.pod.setImageResource(R.drawable.sign)
                        holder.pod.setEnabled(true)
                    }

                })

                // Sends "8", then dims pod, trip_close and loc_update and greys the whole row. The
                // other buttons keep their current state.
                holder.trip_close.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        SessionManager.setJobNo(group.locationID)// location ID
                        SessionManager.setTripStatus(jobID)// trip staus
                        mCallback!!.onHandleStatusUpdate("8",group.locationID)
                        holder.pod.setImageResource(R.drawable.signdull)
                        holder.pod.setEnabled(false)
                        holder.trip_close.setBackgroundResource(R.color.grey_bg)
                        holder.trip_close.setEnabled(false)
                        holder.allbg.setBackgroundResource(R.color.grey_bg)
                        holder.loc_update.setImageResource(R.drawable.loc_updatedull)
                        holder.loc_update.setEnabled(false)
                    }

                })
            }

            // Runs after the tripStatus branch and overrides it. With load=1 and
            // tripDetailStatus=6, loaded still ends dull and disabled, and the row is grey.
            if (group.tripDetailStatus == 6){
                holder.trip_close.setBackgroundResource(R.color.grey_bg)
                holder.trip_close.setEnabled(false)
                holder.allbg.setBackgroundResource(R.color.grey_bg)
                holder.loaded.setImageResource(R.drawable.cntrload_dull)
                holder.loaded.setEnabled(false)
            }

        }else{
            // Non-container rows show the drop sequence instead of the container text. trip_close
            // is disabled here before the tripStatus check, not only in the else branch.
            holder.dropseq.visibility = View.VISIBLE
            holder.container.visibility = View.GONE
            holder.dropseq.text = group.dropseq.toString()
            holder.trip_close.setBackgroundResource(R.color.grey_bg)
            holder.trip_close.setEnabled(false)

            if (group.tripStatus == 4){//tripstatus
                SessionManager.setTripStatus("0")// trip staus
                holder.linear1.visibility = View.GONE
                holder.linear2.visibility = View.GONE
            }else{
                // Same flag rule as the container branch, but with the reached and loaded icons
                // for non-container rows.
                if (group.start == 0){
                    holder.start.setEnabled(false)
                    holder.start.setImageResource(R.drawable.start_tripdull)
                }else{
                    holder.start.setEnabled(true)
                    holder.start.setImageResource(R.drawable.start_trip)
                }

                if (group.reached == 0){
                    holder.reached.setImageResource(R.drawable.reacheddull)
                    holder.reached.setEnabled(false)
                }else{
                    holder.reached.setImageResource(R.drawable.reached)
                    holder.reached.setEnabled(true)
                }
                if (group.load == 0){
                    holder.loaded.setImageResource(R.drawable.loadeddull)
                    holder.loaded.setEnabled(false)
                }else{
                    holder.loaded.setImageResource(R.drawable.loaded)
                    holder.loaded.setEnabled(true)
                }
                if (group.unLoad == 0){
                    holder.unloaded.setImageResource(R.drawable.unloaddull)
                    holder.unloaded.setEnabled(false)
                }else{
                    holder.unloaded.setImageResource(R.drawable.unload)
                    holder.unloaded.setEnabled(true)
                }
                if (group.POD == 0){
                    holder.pod.setImageResource(R.drawable.signdull)
                    holder.pod.setEnabled(false)
                }else{
                    holder.pod.setImageResource(R.drawable.sign)
                    holder.pod.setEnabled(true)
                }
                if (group.barcodeStatus == 0){
                    holder.loc_update.setImageResource(R.drawable.loc_updatedull)
                    holder.loc_update.setEnabled(false)
                }else{
                    holder.loc_update.setImageResource(R.drawable.loc_update)
                    holder.loc_update.setEnabled(true)
                }

                holder.scan_view.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        SessionManager.setTripStatus(jobID)// trip staus
                        SessionManager.setJobNo(group.locationID)// location ID
                        mCallback!!.onHandleBarcode(group.lineNo,group.barcodeCount,group.locationID)
                    }

                })
                // Sends "3" and enables reached with the non-container icon.
                holder.start.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        SessionManager.setJobNo(group.locationID)// location ID
                        SessionManager.setTripStatus(jobID)// trip staus
                        mCallback!!.onHandleStatusUpdate("3",group.locationID)
                        holder.start.setEnabled(false)
                        holder.start.setImageResource(R.drawable.start_tripdull)
                        holder.reached.setImageResource(R.drawable.reached)
                        holder.reached.setEnabled(true)
                    }

                })
                holder.loc_update.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        SessionManager.setJobNo(group.locationID)// location ID
                        SessionManager.setTripStatus(jobID)// trip staus
                        mCallback!!.onHandleLocationUpdate(group.locationID,group.productLat,group.productLong)
                    }

                })
                holder.scan_view.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        SessionManager.setJobNo(group.locationID)// location ID
                        SessionManager.setTripStatus(jobID)// trip staus
                        mCallback!!.onHandleBarcode(group.lineNo,group.barcodeCount,group.locationID)
                    }

                })

                holder.map_view.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        SessionManager.setTripStatus(jobID)// trip staus
                        SessionManager.setJobNo(group.locationID)// location ID
                        val intent = Intent(context, MapNavigationActivity::class.java)
                        val bundle = Bundle()
                        group.productLat?.toDoubleOrNull()?.let { bundle.putDouble("Lat", it) }
                        group.productLong?.toDoubleOrNull()?.let { bundle.putDouble("Long", it) }
                        intent.putExtras(bundle)
                        intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }

                })

                // Stores shipmentInfo as the trip status, sends "6" through onHandleBarcode2 and
                // enables trip_close.
                holder.pod.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        SessionManager.setJobNo(group.locationID)// location ID
                        SessionManager.setTripStatus(group.shipmentInfo)// trip staus
                        mCallback!!.onHandleBarcode2("6",group.locationID)
                        holder.trip_close.setBackgroundResource(R.drawable.button_selectorview)
                        holder.trip_close.setEnabled(true)
                    }

                })


                // Sends "4", dims reached with the non-container icon and enables unloaded.
                holder.reached.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        SessionManager.setJobNo(group.locationID)// location ID
                        SessionManager.setTripStatus(jobID)// trip staus
                        mCallback!!.onHandleStatusUpdate("4",group.locationID)
                        holder.reached.setImageResource(R.drawable.reacheddull)
                        holder.reached.setEnabled(false)
                        holder.unloaded.setImageResource(R.drawable.unload)
                        holder.unloaded.setEnabled(true)
                    }

                })

                // Sends "1", dims loaded and enables start.
                holder.loaded.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        SessionManager.setJobNo(group.locationID)// location ID
                        SessionManager.setTripStatus(jobID)// trip staus
                        mCallback!!.onHandleStatusUpdate("1",group.locationID)
                        holder.loaded.setImageResource(R.drawable.loadeddull)
                        holder.loaded.setEnabled(false)
                        holder.start.setEnabled(true)
                        holder.start.setImageResource(R.drawable.start_trip)
                    }

                })

                // Sends "8", then dims pod, trip_close and loc_update and greys the row.
                holder.trip_close.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        SessionManager.setJobNo(group.locationID)// location ID
                        SessionManager.setTripStatus(jobID)// trip staus
                        mCallback!!.onHandleStatusUpdate("8",group.locationID)
                        holder.pod.setImageResource(R.drawable.signdull)
                        holder.pod.setEnabled(false)
                        holder.trip_close.setBackgroundResource(R.color.grey_bg)
                        holder.trip_close.setEnabled(false)
                        holder.allbg.setBackgroundResource(R.color.grey_bg)
                        holder.loc_update.setImageResource(R.drawable.loc_updatedull)
                        holder.loc_update.setEnabled(false)
                    }

                })

                // Instead of sending code "5" at once, opens a dialog to collect the delivered
                // quantity and weight. Nothing is sent and no icon changes until the user submits
                // valid values.
                holder.unloaded.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {


                        // The dialog uses the adapter's context. Without an Activity window behind
                        // that context, AlertDialog cannot be shown.
                        val builder = AlertDialog.Builder(context)
// Get the layout inflater
                        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
// Inflate and set the layout for the dialog
// Pass null as the parent view because its going in the dialog layout
                        val dialogLayout =inflater.inflate(R.layout.delivery_alert, null)
                        // The order fields are filled with the group's shipmentInfo, quantity and
                        // weight.
                        val do_number = dialogLayout.findViewById<EditText>(R.id.do_number)
                        val total_qty = dialogLayout.findViewById<EditText>(R.id.total_qty)
                        val total_weight = dialogLayout.findViewById<EditText>(R.id.total_weight)
                        do_number.setText(group.shipmentInfo)
                        total_qty.setText(group.quantity)
                        total_weight.setText(group.weight)
                        // The delivered fields start with the group's totals, so submitting
                        // unchanged reports the full quantity and weight.
                        val delivered_qty = dialogLayout.findViewById<EditText>(R.id.delivered_qty)
                        val delivered_weight = dialogLayout.findViewById<EditText>(R.id.delivered_weight)
                        val delivery_remark = dialogLayout.findViewById<EditText>(R.id.delivery_remark)
                        delivered_qty.setText(group.quantity)
                        delivered_weight.setText(group.weight)
                        // Reads the fields when the button is pressed, so it gets whatever the
                        // user typed. An AlertDialog positive button closes the dialog after this
                        // runs, including when validation fails.
                        builder.setPositiveButton("submit") { dialog, which ->
                            val delivered_qty = dialogLayout.findViewById<EditText>(R.id.delivered_qty)
                            val delivered_weight = dialogLayout.findViewById<EditText>(R.id.delivered_weight)
                            val delivery_remark = dialogLayout.findViewById<EditText>(R.id.delivery_remark)
                            // These are stored in the adapter's shared fields before validation,
                            // so a rejected submission still overwrites them.
                            qty=delivered_qty.text.toString()
                            weight=delivered_weight.text.toString()
                            remark=delivery_remark.text.toString()
                            // Only checks that qty and weight are not empty; remark may be empty
                            // and no number format is checked. For example qty "10" with weight ""
                            // shows the toast and sends nothing.
                            if(qty!="" &&  weight!="")
                            {
                                SessionManager.setJobNo(group.locationID)// location ID
                                SessionManager.setTripStatus(jobID)// trip staus
                                // Sends "5" with the entered values, then dims unloaded and
                                // enables pod, the same result as the container unload click.
                                mCallback!!.onHandleStatusUpdate2("5",group.locationID,qty,weight,remark)
                                holder.unloaded.setImageResource(R.drawable.unloaddull)
                                holder.unloaded.setEnabled(false)
                                holder.pod.setImageResource(R.drawable.sign)
                                holder.pod.setEnabled(true)
                            }
                            else
                            {
                                // Shown when qty or weight is empty. The user has to tap unloaded
                                // again to reopen the dialog.
                                Toast.makeText(context,"please enter all mandatory fields ", Toast.LENGTH_SHORT).show()

                            }


                        }

                        // The builder collects the button and the view in any order. show() builds
                        // the dialog and shows it in one call.
                        builder.setView(dialogLayout)
                        builder.show()
                    }

                })
            }
        }
    }

    fun notifyItemRangeInserted() {

    }


    /**
     * Returns Any, so callers must cast. A position outside the list throws
     * IndexOutOfBoundsException.
     */
    fun getGroup(position: Int): Any {
        return groups[position]
    }

    /**
     * Counts the stored list at call time, so changes a caller makes to it show up only after it
     * notifies the adapter.
     */
    override fun getItemCount(): Int {
        return groups.size
    }

    /**
     * Replaces any earlier callback. It must be called before the user can click a row, because
     * the click handlers dereference mCallback with !!.
     */
    fun setCallbackListener(callback: CallbackInterface) {
        mCallback = callback
    }

}
