/*
 * Shows the current trip's stops as a list built from the "JobDetails" JSON in default shared
 * preferences, and turns the list adapter's callbacks into screens and server requests.
 * onCreateView reads the stored JSON, and setAdaptervalues turns each "Trips" entry into a Group
 * holding Child items from its "TripsList" before handing all groups to a LocationAdapter that
 * calls back into this fragment. Callbacks either start the signature or camera activity, first
 * saving the stop id in Location_ID for onActivityResult, or post a status or location form
 * through WebServiceCall. Replies arrive in onTaskSuccess, which logs out when result is 2 and,
 * for a trip-list reply, saves the JSON and rebuilds the list.
 */
package com.rennolin.ylin_yusenexpress.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rennolin.ylin_yusenexpress.Adapter.LocationAdapter;
import com.rennolin.ylin_yusenexpress.ImgUpload.ClickToOpenCamActivity;
import com.rennolin.ylin_yusenexpress.JobList.Child;
import com.rennolin.ylin_yusenexpress.JobList.Group;
import com.rennolin.ylin_yusenexpress.R;
import com.rennolin.ylin_yusenexpress.Signature.CaptureSignature;
import com.rennolin.ylin_yusenexpress.Utils.ConnectionUtils;
import com.rennolin.ylin_yusenexpress.websvc.SessionManager;
import com.rennolin.ylin_yusenexpress.websvc.WebServiceCall;
import com.rennolin.ylin_yusenexpress.websvc.WebServiceListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the adapter's callback target and as the listener of every WebServiceCall it
 * creates, so all server replies return to onTaskSuccess or onTaskError here.
 */
public class Locations extends Fragment implements LocationAdapter.CallbackInterface,WebServiceListener {

    private LocationAdapter ExpAdapter;
    private RecyclerView ExpandList;
    View view;
    private ProgressDialog dialog;
    SharedPreferences prefs;
    SharedPreferences.Editor edit2;
    /**
     * Trip number taken from the first "Tripsdetails" entry; every status and proof request sends
     * it as "TripNo". It stays empty until a parse gets that far.
     */
    String JobID = "";
    /**
     * Overwritten once per stop while parsing, so the adapter receives the last stop's
     * ShipmentInfo.
     */
    String ShipmentInfo = "";
    ArrayList<Group> group_list;
    ArrayList<Child> child_list;
    /**
     * Stop id from the most recent signature or camera callback; onActivityResult sends the proof
     * for this stop, so it must be set before the activity is launched.
     */
    String jobDetailsJson, Location_ID = "";
    /**
     * Request codes used to tell results apart in onActivityResult; the photo/signature dialog
     * sends both of its choices under BARCODE.
     */
    public static final int SIGNATURE_ACTIVITY = 1;
    public static final int BARCODE = 2;
    /**
     * Replaced by the parsed "CurrentTripNo" once setAdaptervalues reads the first "Tripsdetails"
     * entry.
     */
    String CurrentTripNo = "3";

    String BarValue,BarCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Rereads the stored JSON so the field follows a copy saved while the fragment was away;
        // the list itself is not rebuilt here. prefs is set in onCreateView, which the fragment
        // lifecycle runs before onResume.
        jobDetailsJson=  prefs.getString("JobDetails", "");
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.job_items);
        // prefs and edit2 are created here, and onResume and onTaskSuccess rely on them.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        edit2 = prefs.edit();
        view = inflater.inflate(R.layout.main_list_view, container, false);
        ExpandList = view.findViewById(R.id.exp_list);
        ExpandList.setHasFixedSize(true);

        jobDetailsJson=  prefs.getString("JobDetails", "");
        // With no saved JobDetails the empty string fails to parse, the exception is caught inside
        // setAdaptervalues, and no adapter is attached.
        setAdaptervalues(jobDetailsJson);
        return view;
    }

    /**
     * Expects an object with "Trips" and "Tripsdetails" arrays. A missing key or wrong type throws
     * JSONException, which is printed and swallowed. Stops parsed before the failing one are still
     * shown. If the failure comes before group_list is reassigned, the previous list is shown
     * again.
     */
    private void setAdaptervalues(String JsonString){
        try {
            // Parsing the fetched Json String to JSON Object
            JSONObject jObject = new JSONObject(JsonString);
            JSONArray TripList;
            JSONArray mArray =   jObject.getJSONArray("Trips");

            JSONArray tpdets = jObject.getJSONArray("Tripsdetails");

            JSONObject mJson ;

            // An empty "Tripsdetails" array throws here, before any stop is read.
            JobID =  tpdets.getJSONObject(0).getString("TripNo");
            CurrentTripNo = tpdets.getJSONObject(0).getString("CurrentTripNo");
            // Create ArrayList to hold parents Items and children Items
            group_list  = new ArrayList<Group>();

            // Iterate through the Outer Array using a for loop
            for ( int i = 0; i < mArray.length(); i++) {
                mJson = mArray.getJSONObject(i);
                // Each stop needs a "TripsList" array; an empty one yields a group with no
                // children.
                TripList = mJson.getJSONArray("TripsList");
                // Get Data from the JSON Object at position i
                child_list = new ArrayList<Child>();
                Group mGroup = new Group();
                mGroup.setName(mJson.getString("LocationName"));
                mGroup.setLocationID(mJson.getString("jobid"));
                mGroup.setLoad(mJson.getInt("load"));
                mGroup.setDropseq(mJson.getInt("dropseq"));
                mGroup.setUnLoad(mJson.getInt("unload"));
                mGroup.setReached(mJson.getInt("reached"));
                mGroup.setPOD(mJson.getInt("pod"));
                mGroup.setStart(mJson.getInt("tripstart"));
                mGroup.setTripStatus(mJson.getInt("TripStatus"));
                mGroup.setBarcodeStatus(mJson.getInt("location"));
                // "TripDetailStatus" is read twice, as a string for the line number and as an int
                // for the status, so it must hold a number or getInt throws.
                mGroup.setLineNo(mJson.getString("TripDetailStatus"));
                mGroup.setTripDetailStatus(mJson.getInt("TripDetailStatus"));

                // An empty coordinate becomes "0.0", so later code always gets a number. For
                // example "" gives "0.0" and "1.35" is kept as it is.
                if("".equals(mJson.getString("latitude"))){
                    mGroup.setProductLat("0.0");
                }else {
                    mGroup.setProductLat(mJson.getString("latitude"));
                }

                mGroup.setMovement(mJson.getString("Movement"));

                if("".equals(mJson.getString("longitude"))){
                    mGroup.setProductLong("0.0");
                }else {
                    mGroup.setProductLong(mJson.getString("longitude"));
                }

                // The barcode count field takes the stop's "TripNo" value.
                mGroup.setBarcodeCount(mJson.getString("TripNo"));
                mGroup.setAddress(mJson.getString("CustomerAddress"));
                mGroup.setAddress2(mJson.getString("PickupLocationName"));
                mGroup.setShipmentInfo(mJson.getString("ShipmentInfo"));
                // Last stop wins. With three stops, the adapter gets the third stop's value.
                ShipmentInfo = mJson.getString("ShipmentInfo");
                mGroup.setWeight(mJson.getString("Weight"));
                mGroup.setQuantity(mJson.getString("Quantity"));

                for (int j = 0; j < TripList.length(); j++) {
                    Child mChild = new Child();
                    JSONObject mJChild = TripList.getJSONObject(j);
                    // Seven child fields all take the "DriverName" value; only the trip id comes
                    // from a different key, "TripNo".
                    mChild.setCoils_type(mJChild.getString("DriverName"));
                    mChild.setOrder_qty(mJChild.getString("DriverName"));
                    mChild.setNet_weight(mJChild.getString("DriverName"));
                    mChild.setGross_weight(mJChild.getString("DriverName"));
                    mChild.setProductLineNo(mJChild.getString("DriverName"));
                    mChild.setProductLotNo(mJChild.getString("DriverName"));
                    mChild.setProductLocCode(mJChild.getString("DriverName"));
                    mChild.setProductJobTripID(mJChild.getString("TripNo"));
                    child_list.add(mChild);
                }

                mGroup.setItems(child_list);
                // Add Child Items list to the Parent Items list

                group_list.add(mGroup);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is replaced only when at least one stop was parsed. An empty "Trips" array
        // leaves the earlier list on screen.
        if (group_list != null && group_list.size() > 0){
            // A fresh adapter and layout manager are set on every successful parse, so the list
            // always mirrors the latest JSON.
            ExpAdapter = new LocationAdapter(getActivity(),group_list,JobID,ShipmentInfo);
            ExpAdapter.setCallbackListener(this);
            ExpandList.setLayoutManager(new LinearLayoutManager(getActivity()));
            ExpandList.setAdapter(ExpAdapter);
            ExpAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHandleSelection(int action, String Location_ID,ArrayList<Child> Childitems, String Address, String Address2) {
        // Saves the stop id before launching the signature screen, whose result comes back under
        // SIGNATURE_ACTIVITY.
        this.Location_ID = Location_ID;
        Intent signatureIntent = new Intent(getActivity(), CaptureSignature.class);
        Bundle bundle = new Bundle();
        bundle.putString("Address", Address);
        bundle.putString("Address2", Address2 );
        bundle.putParcelableArrayList("childItems", Childitems);
        signatureIntent.putExtras(bundle);
        startActivityForResult(signatureIntent, SIGNATURE_ACTIVITY);
    }

    @Override
    public void onHandleStatusUpdate(String Status, String jobID) {
        // Sends the status for the given stop along with the parsed trip number.
        performStatusUpdateSvc(Status,jobID);
    }

    @Override
    public void onHandleStatusUpdate2(String Status, String jobID,String QTY, String WT, String deliveryRemark) {
        // Same status request, but with quantity, weight and delivery remark added.
        performStatusUpdateSvc2(Status,jobID,QTY,WT,deliveryRemark);
    }

    @Override
    public void onHandleLocationUpdate(String locationId, String lat, String lng) {
        // Only the location id (the first argument) is sent. The position comes from
        // SessionManager, not from the callback's arguments.
        performlocUpdateSvc(locationId);

    }

    @Override
    public void onHandleBarcode(String lineNo, String barcodeCount,String locationId) {
        // Saves the line, count and stop id before the camera opens; the proof that follows uses
        // Location_ID.
        BarValue = lineNo;
        BarCount = barcodeCount;
        Location_ID = locationId;
        Intent signatureIntent = new Intent(getActivity(), ClickToOpenCamActivity.class);
        startActivityForResult(signatureIntent, BARCODE);
    }

    @Override
    public void onHandleBarcode2(String value, final String locID) {
        BarValue = value;
        Location_ID = locID;
        // Cannot be cancelled, so only its two buttons close it. Both buttons start an activity
        // with request code BARCODE.
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_toast);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btn_photo = dialog.findViewById(R.id.btn_photo);
        btn_photo.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), ClickToOpenCamActivity.class);
                startActivityForResult(in, BARCODE);
                dialog.dismiss();
            }
        });
        Button btn_sign = dialog.findViewById(R.id.btn_Signature);
        btn_sign.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), CaptureSignature.class);
                // Because this uses BARCODE, the signature result is read with the "Status" key,
                // and proof is sent only when that status is "6".
                startActivityForResult(in, BARCODE);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {

        switch(requestCode)
        {
            case SIGNATURE_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    String status = extras.getString("status");
                    String imageFile = extras.getString("ImageFile");
                    String Barscancode = data.getStringExtra("barscancode");
                    String PODname = extras.getString("PODname");
                    if (imageFile != null) {
                        if (status.equalsIgnoreCase("done")) {
                        } else if (status.equalsIgnoreCase("ScanDone")) {
                        }
                    }
                }
                    break;
            case BARCODE:
                // A proof request is sent only when the result is OK, an "ImageFile" extra is
                // present and "Status" equals "6", ignoring case.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    String status = extras.getString("Status");
                    String imageFile = extras.getString("ImageFile");
                    if(imageFile != null)
                    {
                        if (status.equalsIgnoreCase("6")){
                            // The stop's location id goes as jobid and the trip number as tripNo.
                            performProofSvc(status,imageFile,Location_ID,JobID,SessionManager.getUserID());
                        }
                    }
                }
            default:
                break;
        }
    }

    private void showBarCodeAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Invalid BarCode");


        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


                dialog.cancel();
            }
        });

        builder.show();
    }

    int inputBarcount;
    private void showBarCodeCountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Product Count");

        // Set up the input
        final EditText input = new EditText(getActivity());
        // Specify the type of input expected
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value =  input.getText().toString();
                if (!value.equals("")){
                    inputBarcount = Integer.parseInt(value);
                }

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Posts the status, image file, stop id, trip number, device id and driver id. After
     * callStringRequest returns, it removes image_data1 to image_data4 from default preferences
     * without waiting for the reply. If an exception is thrown earlier, those keys stay.
     */
    private void performProofSvc(String status, String imageFile, String jobid,String tripNo, String driverId) {
        try {

            HashMap<String, String> mHashMap = new HashMap<>();

            mHashMap.put("Status",status);
            mHashMap.put("ImageFile", imageFile);
            mHashMap.put("TripNo", JobID);
            mHashMap.put("jobid", jobid);
            mHashMap.put("deviceid", SessionManager.getDeviceID());
            mHashMap.put("DriverId", SessionManager.getUserID());

            WebServiceCall serviceCall = new WebServiceCall(getActivity());
            serviceCall.setWebServiceListener(this);
            // The reply comes back under SetStatusForTrip, which onTaskSuccess handles only
            // through the logout check.
            serviceCall.callStringRequest("https://tms.carrier.example/DriverApp/DriverAPI/API/DriverLogin/SetStatusForTrip", 1, mHashMap);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
            sp.edit().remove("image_data1").commit();
            sp.edit().remove("image_data2").commit();
            sp.edit().remove("image_data3").commit();
            sp.edit().remove("image_data4").commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the position held by SessionManager for the given stop, together with device and
     * driver ids.
     */
    private void performlocUpdateSvc(String jobid) {
        try {
            HashMap<String, String> mHashMap = new HashMap<>();
            mHashMap.put("jobid",jobid);
            mHashMap.put("Latitude", SessionManager.getLat());
            mHashMap.put("Longitude", SessionManager.getLng());
            mHashMap.put("deviceid", SessionManager.getDeviceID());
            mHashMap.put("DriverId", SessionManager.getUserID());
            WebServiceCall serviceCall = new WebServiceCall(getActivity());
            serviceCall.setWebServiceListener(this);
            serviceCall.callStringRequest("https://tms.carrier.example/DriverApp/DriverAPI/API/DriverLogin/SetLocationUpdate", 1, mHashMap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the trip list of JobID. Its reply is saved and redisplayed by the trip-list case of
     * onTaskSuccess.
     */
    private void performRefreshSvc() {
        try {
            HashMap<String, String> mHashMap = new HashMap<>();
            mHashMap.put("TripNo",JobID);
            mHashMap.put("deviceid", SessionManager.getDeviceID());
            mHashMap.put("DriverId", SessionManager.getUserID());
            WebServiceCall serviceCall = new WebServiceCall(getActivity());
            serviceCall.setWebServiceListener(this);
            serviceCall.callStringRequest("https://tms.carrier.example/DriverApp/DriverAPI/API/DriverLogin/GetTripList", 1, mHashMap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The weight key is lowercase "weight", unlike the other capitalised keys.
     */
    private void performStatusUpdateSvc2(String status, String Location_ID,String Quantity, String Weight,String Remark) {
        try {

            HashMap<String, String> mHashMap = new HashMap<>();
            mHashMap.put("Status",status);
            mHashMap.put("jobid", Location_ID);
            mHashMap.put("Quantity", Quantity);
            mHashMap.put("weight", Weight);
            mHashMap.put("deviceid", SessionManager.getDeviceID());
            mHashMap.put("DeliveryRemark",Remark);
            mHashMap.put("DriverId", SessionManager.getUserID());
            mHashMap.put("TripNo", JobID);
            WebServiceCall serviceCall = new WebServiceCall(getActivity());
            serviceCall.setWebServiceListener(this);
            serviceCall.callStringRequest("https://tms.carrier.example/DriverApp/DriverAPI/API/DriverLogin/SetStatusForTrip", 1, mHashMap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The minimal status form: status, stop id, trip number and the session's device and driver
     * ids.
     */
    private void performStatusUpdateSvc(String status, String Location_ID) {
        try {

            HashMap<String, String> mHashMap = new HashMap<>();
            mHashMap.put("Status",status);
            mHashMap.put("deviceid", SessionManager.getDeviceID());
            mHashMap.put("jobid", Location_ID);
            mHashMap.put("DriverId", SessionManager.getUserID());
            mHashMap.put("TripNo", JobID);

            WebServiceCall serviceCall = new WebServiceCall(getActivity());
            serviceCall.setWebServiceListener(this);
            serviceCall.callStringRequest("https://tms.carrier.example/DriverApp/DriverAPI/API/DriverLogin/SetStatusForTrip", 1, mHashMap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskError(String WebMethod, String msg) {

    }

    /**
     * A reply whose "result" is 2 logs the user out and stops, whatever request it answers. A
     * reply that is not a JSON object throws JSONException, which is printed, and nothing else
     * happens.
     */
    @Override
    public void onTaskSuccess(String WebMethod, String JsonString) {

        try {
            // Parsing data to JSON Object
            JSONObject json_data = new JSONObject(JsonString);
            if (json_data.has("result")) {
                if (json_data.getInt("result") == 2) {
                    ConnectionUtils.performLogout(getActivity(),"");
                    return;
                }
            }

            int methodResult = 0;
            // WebMethod is matched against the full endpoint strings. Any other value maps to -1
            // and is ignored.
            switch (WebMethod) {
                case "https://tms.carrier.example/DriverApp/DriverAPI/API/DriverLogin/AcceptedTrips":
                    methodResult = 0;
                    break;
                case "https://tms.carrier.example/DriverApp/DriverAPI/API/DriverLogin/GetTripList":
                    methodResult = 1;
                    break;
                case "https://tms.carrier.example/DriverApp/DriverAPI/API/DriverLogin/SetStatusForTrip":
                    methodResult = 2;
                    break;
                case "https://tms.carrier.example/DriverApp/DriverAPI/API/DriverLogin/SetLocationUpdate":
                    methodResult = 3;
                    break;
                default:
                    methodResult = -1;
                    break;
            }

            switch (methodResult) {
                case 0:
                    try {
                        // The toast is shown only for replies to AcceptedTrips.
                        Toast.makeText(getActivity(), "POD Submitted successfully!", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // The reply is saved before the rebuild, so onResume and the map screen read
                    // the same JSON the list shows.
                    edit2.putString("JobDetails",JsonString);
                    edit2.apply();

                    setAdaptervalues(JsonString);
                    break;
                case 2:

                    break;
                case 3:

                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
