/*
 * Holds one row of eight string fields and carries it between components through Android's Parcel.
 * writeToParcel writes the fields in a fixed order, and CREATOR rebuilds a Child by reading them
 * back in that order through the protected constructor. With the empty constructor, all fields
 * start null and are filled through the setters.
 */
package com.rennolin.ylin_yusenexpress.JobList;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One trip row under a stop. Parcelable, since CaptureSignature receives the list in a Bundle.
 */
public class Child implements Parcelable {
    /**
     * All eight fields are strings, the numeric ones included, so quantities and weights reach
     * callers unparsed.
     */
    private String coils_type;
    private String order_qty;
    private String net_weight;
    private String gross_weight;
    private String productLineNo;
    private String productLotNo;
    private String productLocCode;
    private String productJobTripID;

    public Child() {
    }

    /**
     * Reads must follow writeToParcel's order exactly. Parcel keeps no field names, so swapping
     * two lines here would silently put, say, net_weight into order_qty.
     */
    protected Child(Parcel in) {
        coils_type = in.readString();
        order_qty = in.readString();
        net_weight = in.readString();
        gross_weight = in.readString();
        productLineNo = in.readString();
        productLotNo = in.readString();
        productLocCode = in.readString();
        productJobTripID = in.readString();
    }

    /**
     * flags is unused. Null fields are written as null strings and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(coils_type);
        dest.writeString(order_qty);
        dest.writeString(net_weight);
        dest.writeString(gross_weight);
        dest.writeString(productLineNo);
        dest.writeString(productLotNo);
        dest.writeString(productLocCode);
        dest.writeString(productJobTripID);
    }

    /**
     * 0 means the contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this public static field named CREATOR. newArray lets the platform build
     * typed arrays, as when a list of Child is read back out of a Bundle.
     */
    public static final Creator<Child> CREATOR = new Creator<Child>() {
        @Override
        public Child createFromParcel(Parcel in) {
            return new Child(in);
        }

        @Override
        public Child[] newArray(int size) {
            return new Child[size];
        }
    };

    public String getCoils_type() {
        return coils_type;
    }

    public void setCoils_type(String coils_type) {
        this.coils_type = coils_type;
    }

    public String getOrder_qty() {
        return order_qty;
    }

    public void setOrder_qty(String order_qty) {
        this.order_qty = order_qty;
    }

    public String getNet_weight() {
        return net_weight;
    }

    public void setNet_weight(String net_weight) {
        this.net_weight = net_weight;
    }

    public String getGross_weight() {
        return gross_weight;
    }

    public void setGross_weight(String gross_weight) {
        this.gross_weight = gross_weight;
    }

    public String getProductLineNo() {
        return productLineNo;
    }

    public void setProductLineNo(String productLineNo) {
        this.productLineNo = productLineNo;
    }

    public String getProductLotNo() {
        return productLotNo;
    }

    public void setProductLotNo(String productLotNo) {
        this.productLotNo = productLotNo;
    }

    public String getProductLocCode() {
        return productLocCode;
    }

    public void setProductLocCode(String productLocCode) {
        this.productLocCode = productLocCode;
    }

    public String getProductJobTripID() {
        return productJobTripID;
    }

    public void setProductJobTripID(String productJobTripID) {
        this.productJobTripID = productJobTripID;
    }
}
