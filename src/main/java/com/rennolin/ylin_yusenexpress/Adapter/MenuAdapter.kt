/*
 * Fills a RecyclerView navigation menu with one header row (profile image, name, email) at
 * position 0, followed by one row for each title and its icon. getItemViewType marks position 0 as
 * the header, onCreateViewHolder inflates the layout for that type, and ViewHolder looks up only
 * that layout's views and records Holderid. onBindViewHolder then uses Holderid to fill either a
 * menu row or the header. Any tap goes to the listener given to setOnItemClickLister with the
 * adapter position, so the header reports 0 and the first title reports 1.
 */
package com.rennolin.ylin_yusenexpress.Adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.rennolin.ylin_yusenexpress.Main.HomeActivity
import com.rennolin.ylin_yusenexpress.R

/**
 * mIcons is read with the same index as mNavTitles, so it needs at least as many entries as there
 * are titles.
 */
class MenuAdapter(activity: HomeActivity, private val mNavTitles: Array<String>?, private val mIcons: IntArray, private val name: String?, private val email: String?, private val profile: Int) : RecyclerView.Adapter<MenuAdapter.ViewHolder>() {
    private val context: Context
    var mListener: OnItemSelecteListener? = null

    override fun getItemCount(): Int {
        // The extra slot is the header: 5 titles give 6 rows, positions 0 to 5; mNavTitles must be
        // non-null here even though binding allows null.
        return mNavTitles!!.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuAdapter.ViewHolder {
        val view: View
        // Every view type other than TYPE_ITEM, TYPE_HEADER included, gets the header layout.
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.menu_list_adapter, parent, false)
            return ViewHolder(view, viewType)
        } else if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.nav_header_main, parent, false)
            return ViewHolder(view, viewType)
        }
        view = LayoutInflater.from(parent.context).inflate(R.layout.nav_header_main, parent, false)
        return ViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: MenuAdapter.ViewHolder, position: Int) {
        // Holderid is 1 only for holders built with TYPE_ITEM; every other holder took the header
        // branch in ViewHolder's init.
        if (holder.Holderid == 1) {
            // Position 0 is the header, so menu rows are shifted by one
            val NavTitle = if (null == mNavTitles) "" else mNavTitles[position - 1]
            holder.textView!!.setText(NavTitle)
            holder.imageView!!.setImageResource(mIcons[position - 1])
        } else {
            // Header views were looked up only for non-item holders, so these fields are non-null
            // only on this branch.
            holder.profile!!.setImageResource(profile)
            holder.Name!!.setText(name)
            holder.email!!.setText(email)
        }
    }

    /**
     * Replaces any earlier listener; the click handler in ViewHolder dereferences mListener at tap
     * time, so it must be set before the user taps a row.
     */
    fun setOnItemClickLister(mListener: OnItemSelecteListener?) {
        this.mListener = mListener
    }

    override fun getItemViewType(position: Int): Int {
        if (isPositionHeader(position)) return TYPE_HEADER
        return TYPE_ITEM
    }

    private fun isPositionHeader(position: Int): Boolean {
        return position == 0
    }

    interface OnItemSelecteListener {
        fun onItemSelected(v: View, position: Int)
    }

    /**
     * Only the views for this holder's type are looked up; the fields for the other type stay
     * null.
     */
    inner class ViewHolder(itemView: View, ViewType: Int) : RecyclerView.ViewHolder(itemView) {
        var menu_item: LinearLayout? = null
        var textView: TextView? = null
        var logout: LinearLayout? = null
        var imageView: ImageView? = null
        var profile: ImageView? = null
        var Name: TextView? = null
        var email: TextView? = null
        var Holderid: Int = 0

        init {
            if (ViewType == TYPE_ITEM) {
                menu_item = itemView.findViewById<LinearLayout>(R.id.menu_item)
                textView = itemView.findViewById<TextView>(R.id.rowText)
                imageView = itemView.findViewById<ImageView>(R.id.rowIcon)
                Holderid = 1
            } else {
                Name = itemView.findViewById<TextView>(R.id.Name)
                email = itemView.findViewById<TextView>(R.id.Email)
                profile = itemView.findViewById<ImageView>(R.id.circleView)
                Holderid = 0

            }
            // adapterPosition is read at tap time, so it reflects where the row sits now, not
            // where it was when the holder was created.
            itemView.setOnClickListener { v -> mListener!!.onItemSelected(v, adapterPosition) }
        }
    }

    companion object {
        private val TYPE_HEADER = 0
        private val TYPE_ITEM = 1
        private val TYPE_LOGOUT = 2
    }

    init {
        // Stores the application context rather than the activity itself.
        context = activity.applicationContext
    }
}
