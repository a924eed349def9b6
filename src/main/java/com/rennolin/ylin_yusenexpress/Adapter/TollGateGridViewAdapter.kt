/*
 * Fills a grid with GridItems, each cell showing its title rendered from HTML and an image decoded
 * from a Base64 string. The adapter keeps its own list reference, which getCount and getView read,
 * and setGridData swaps that reference and asks the grid to redraw. New cells are inflated through
 * the Activity's inflater, so the context passed in must be an Activity. Each cell's ViewHolder is
 * kept in the row tag so that recycled cells skip the view lookups.
 */
package com.rennolin.ylin_yusenexpress.Adapter

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.text.Html
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.rennolin.ylin_yusenexpress.JobList.GridItem
import com.rennolin.ylin_yusenexpress.R

class TollGateGridViewAdapter(private val mContext: Context, private val layoutResourceId: Int, mGridData: ArrayList<GridItem>) : ArrayAdapter<GridItem>(mContext, layoutResourceId, mGridData) {

    /**
     * getCount and getView read this field rather than the list held by ArrayAdapter, so only
     * setGridData changes what the grid shows.
     */
    private var mGridData = ArrayList<GridItem>()

    init {
        this.mGridData = mGridData
    }

    /**
     * The new list is stored by reference, and notifyDataSetChanged makes the grid request its
     * views again.
     */
    fun setGridData(mGridData: ArrayList<GridItem>) {
        this.mGridData = mGridData
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mGridData.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var row: View? = convertView
        var holder: ViewHolder? = null

        if (row == null) {
            // This cast throws if the adapter was built with a context that is not an Activity.
            val inflater = (mContext as Activity).layoutInflater
            row = inflater.inflate(layoutResourceId, parent, false)
            holder = ViewHolder()
            holder.titleTextView = row.findViewById<TextView>(R.id.grid_item_title)
            holder.imageView = row.findViewById<ImageView>(R.id.grid_item_image)
            row.tag = holder
        } else {
            holder = row.tag as ViewHolder
        }

        val item = mGridData[position]
        holder.titleTextView!!.text = Html.fromHtml(item.getTitle())
        // The image is stored as "<header>,<base64 data>"; only the data part is decoded, and
        // an image with no comma shows none
        val tmp = item.getImage()?.split(",")?.toTypedArray()?.getOrNull(1) ?: ""
        // With no comma, the decoded array is empty, so decodeByteArray returns null and
        // setImageBitmap clears the cell's image.
        val decodedString = Base64.decode(tmp, Base64.DEFAULT)
        val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)

        holder.imageView!!.setImageBitmap(decodedByte)
        return row
    }

    class ViewHolder {
        var titleTextView: TextView? = null
        var imageView: ImageView? = null
    }
}
