/*
 * Plain data holder for one stop: name and location strings, a set of int status fields, and the
 * stop's list of Child rows. It holds no logic. Each field has a getter and setter pair, and POD
 * is also public.
 */
package com.rennolin.ylin_yusenexpress.JobList;

import java.util.ArrayList;

/**
 * One stop of a trip, as Locations reads it from GetTripList: its names, coordinates and the step
 * flags (0 greys a step, non-zero enables it), with the trip rows as children.
 */
public class Group {
    private String name;
    private String locationID;
    /**
     * Int fields start at 0 until set. By the flag rule above, a step stays greyed until its flag
     * is given a non-zero value.
     */
    private int load;
    private int dropseq;
    private int unLoad;
    private int reached;
    /**
     * Public, so a direct write and setPOD change the same value that getPOD returns.
     */
    public int POD;
    private int start;
    private int tripStatus;
    private int tripDetailStatus;
    private int barcodeStatus;
    private String lineNo;
    /**
     * Coordinates are kept as strings, and callers parse them before use. An unset one is null,
     * not 0.
     */
    private String productLat;
    private String productLong;
    private String movement;
    /**
     * The count is kept as a string, unlike barcodeStatus, which is an int.
     */
    private String barcodeCount;
    /**
     * address and address2 are stored separately; nothing here joins them.
     */
    private String address;
    private String address2;
    private String shipmentInfo;
    private String weight;
    private String quantity;
    /**
     * Null until setItems is called; no empty list is created here.
     */
    private ArrayList<Child> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocationID() {
        return locationID;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    public int getLoad() {
        return load;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    public int getDropseq() {
        return dropseq;
    }

    public void setDropseq(int dropseq) {
        this.dropseq = dropseq;
    }

    public int getUnLoad() {
        return unLoad;
    }

    public void setUnLoad(int unLoad) {
        this.unLoad = unLoad;
    }

    public int getReached() {
        return reached;
    }

    public void setReached(int reached) {
        this.reached = reached;
    }

    public int getPOD() {
        return POD;
    }

    public void setPOD(int POD) {
        this.POD = POD;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(int tripStatus) {
        this.tripStatus = tripStatus;
    }

    public int getTripDetailStatus() {
        return tripDetailStatus;
    }

    public void setTripDetailStatus(int tripDetailStatus) {
        this.tripDetailStatus = tripDetailStatus;
    }

    public int getBarcodeStatus() {
        return barcodeStatus;
    }

    public void setBarcodeStatus(int barcodeStatus) {
        this.barcodeStatus = barcodeStatus;
    }

    public String getLineNo() {
        return lineNo;
    }

    public void setLineNo(String lineNo) {
        this.lineNo = lineNo;
    }

    public String getProductLat() {
        return productLat;
    }

    public void setProductLat(String productLat) {
        this.productLat = productLat;
    }

    public String getProductLong() {
        return productLong;
    }

    public void setProductLong(String productLong) {
        this.productLong = productLong;
    }

    public String getMovement() {
        return movement;
    }

    public void setMovement(String movement) {
        this.movement = movement;
    }

    public String getBarcodeCount() {
        return barcodeCount;
    }

    public void setBarcodeCount(String barcodeCount) {
        this.barcodeCount = barcodeCount;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getShipmentInfo() {
        return shipmentInfo;
    }

    public void setShipmentInfo(String shipmentInfo) {
        this.shipmentInfo = shipmentInfo;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public ArrayList<Child> getItems() {
        return items;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getItems.
     */
    public void setItems(ArrayList<Child> items) {
        this.items = items;
    }


}
