/*
 * Shows a list of point-of-interest categories, each with a toggle, and keeps per-category results
 * in the shared MeenShareMemory arrays poi_table and poi_cate, indexed by the row's position.
 * Turning a toggle on shows a progress dialog and calls loadPOI, whose background thread reuses a
 * cached JSONObject or runs a nearby search around currentGP. The thread reports through the
 * callback Handler, which dismisses the dialog on the UI thread. Turning a toggle off clears that
 * slot.
 */
package th.in.meen.bustracking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.LinkedList;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class TabPOI extends Activity {
     /**
      * Passed to showDialog on BACK and matched again in onCreateDialog.
      */
     private static final int DIALOG_REALLY_EXIT_ID 			= 0;
     /**
      * Assigned by the toggle listener just before loadPOI runs; the callback dismisses it for
      * every result code, so a loadPOI call expects this dialog to be already showing.
      */
     ProgressDialog 		sProgressDialog;
	 // msg.what: 0 = loaded, 404 = no results, negative = error
	 private Handler callback = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Runs for every code, including 404 and errors, so the spinner closes before any
				// message dialog appears.
				sProgressDialog.dismiss();
				// Setting action_code to STATUS_UPDATE_POI after a successful load or a cached hit
				// signals the shared state that poi_table changed.
				if( msg.what == 0) MeenShareMemory.action_code 		= MeenShareMemory.STATUS_UPDATE_POI;
				else if(msg.what == 404) MeenUtil.showDialog(TabPOI.this, "ไม่พบผลลัพธ์ในประเภทที่ค้นหา", "ตกลง","", null, null);
				else if(msg.what < 0) MeenUtil.showDialog(TabPOI.this, "เกิดข้อผิดพลาดในการดึกข้อมูล", "ตกลง","", null, null);
			}	 
	 };
	
	 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initList();
    }
 
    public void initList() {
 
        setContentView(R.layout.fourthtab_layout);
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_poi_type);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Clearing the container first keeps a repeated initList call from stacking a second set
        // of rows.
        ll.removeAllViews();
        // Each entry holds the label shown in the row and the type sent to the search; its
        // position in this list becomes the index into poi_table and poi_cate.
        LinkedList<String[]>type_list = new LinkedList<String[]>();
        String[] type = { "ATM" 					,"atm"};  
        type_list.add(type);
        type = new String[]{ "ธนาคาร"				,"bank"};  
        type_list.add(type);
        type = new String[]{ "ห้างสรรพสินค้า"		,"department_store"};  
        type_list.add(type);
        type = new String[]{ "อาหาร"				,"food"};  
        type_list.add(type);
        type = new String[]{ "โรงพยาบาล"			,"hospital"};  
        type_list.add(type);
        type = new String[]{ "ห้องสมุด"				,"library"};  
        type_list.add(type);
        type = new String[]{ "โรงภาพยนตร์"			,"movie_theater"};  
        type_list.add(type);

        type = new String[]{ "สวนสาธารณะ"			,"park"};  
        type_list.add(type);
        type = new String[]{ "ยา"					,"pharmacy"};  
        type_list.add(type);
        type = new String[]{ "ตำรวจ"				,"police"};  
        type_list.add(type);
        type = new String[]{ "ร้านอาหาร"			,"restaurant"};  
        type_list.add(type);
        type = new String[]{ "โรงเรียน"				,"school"};  
        type_list.add(type);
        type = new String[]{ "ร้านค้า"				,"store"};  
        type_list.add(type);
        type = new String[]{ "มหาวิทยาลัย"			,"university"};  
        type_list.add(type);
        
        // Both arrays are sized from the list (14 entries, indexes 0 to 13) and recreated on every
        // initList call, which drops all earlier results.
        MeenShareMemory.poi_table				= new JSONObject[type_list.size()];
        MeenShareMemory.poi_cate				= new String[type_list.size()];

 
        for (int i = 0; i < type_list.size();i++){
            View view = mInflater.inflate(R.layout.poi_list_item, ll, false);
 
            TextView tvType = (TextView) view.findViewById(R.id.tvType);
            tvType.setText(type_list.get(i)[0]);
            final int i_final													= i;
            final String[] tmp_type 											= type_list.get(i);
            ToggleButton toggle = (ToggleButton) view.findViewById(R.id.btnDisplay);
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                     if(isChecked){
                     	Log.d("Meen","Toggle Display for type = "+tmp_type[1]);
                     	sProgressDialog 	= ProgressDialog.show(TabPOI.this, "",
                                "กำลังดึงข้อมูล POI ประเภท " +tmp_type[0]+"...", true, false);
                     	// The label is recorded before the fetch and is left in place when the
                     	// toggle is later turned off.
                     	MeenShareMemory.poi_cate[i_final]	= tmp_type[0];
                     	loadPOI(tmp_type[1],i_final);
                     }
                     else{
                    	 // Clearing the slot makes the next toggle-on fetch again instead of
                    	 // reusing the cached answer.
                    	 MeenShareMemory.poi_table[i_final]	= null;
                    	 MeenShareMemory.action_code		= MeenShareMemory.STATUS_UPDATE_POI;
                     }
                }
            });
 
            ll.addView(view);
        }    
    }
    
	/**
	 * idx must lie within poi_table. The thread sends exactly one message per call, which is what
	 * dismisses the progress dialog.
	 */
	public void loadPOI(final String type,final int idx){
			 Thread th 	= new Thread() {
				@Override
				public void run() {
					try {
						Message msg = new Message();
						msg.arg1	= idx;
						// With no current position there is nothing to search around, so the error
						// code is sent without any network request.
						if(MeenShareMemory.currentGP	== null){
							callback.sendEmptyMessage(-2);
						}
						else if(MeenShareMemory.poi_table[idx]	!= null){
							callback.sendEmptyMessage(0);
						}
						else{
							// The base URL can be overridden by the places.api system property.
							// For lat 13.7, long 100.5 and type bank the query reads
							// ?location=13.7,100.5&radius=500&types=bank&language=th.
							String result 			= BusTrackAPI.GetHTTPData(
									System.getProperty("places.api", "https://maps.googleapis.com/maps/api/place/nearbysearch/json")+"?"
									+"location="+MeenShareMemory.currentGP.getLat()+","+ MeenShareMemory.currentGP.getLong()
									+"&radius=500"
									+"&types="+type
									+"&language=th"
									+"&sensor=false"
									+"&key=YOUR_API_KEY");

							Log.d("Meen","Google Place result = "+result);
							JSONObject jsn						= BusTrackAPI.parseJson(result);
							// Only an OK status stores the response. ZERO_RESULTS maps to 404, and
							// any other status maps to -2.
							if(jsn.getString("status").equals("OK")){
								msg.what						= 0;	
								MeenShareMemory.poi_table[idx]		= jsn;	
							}
							else if(jsn.getString("status").equals("ZERO_RESULTS")){
								msg.what						= 404;	
							}
							else{
								msg.what						= -2;
							}
							callback.sendMessage(msg);
						}
					} catch (Exception e) {
						// Any exception, such as a network or JSON parsing failure, ends up here
						// as code -1, and the handler shows the error dialog.
						callback.sendEmptyMessage(-1);
						e.printStackTrace();
				    }
				}
			};
			th.start();
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	     if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	 showDialog(DIALOG_REALLY_EXIT_ID);
	    	 // BACK is consumed, so only the exit dialog decides whether the app closes.
	    	 return true;
	     }
	     // Keys other than BACK are reported as unhandled.
	     return false;
	 }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DIALOG_REALLY_EXIT_ID:
            // Built once through the managed-dialog mechanism; setCancelable(false) means only the
            // two buttons can close it.
            dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_launcher)
                .setMessage("ท่านต้องการจะออกจากแอพพลิเคชันหรือไม่?")
                .setCancelable(false)
                .setPositiveButton("ใช่", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	// Closes this activity.
                    	finish();
                    }
                })
                .setNegativeButton("ไม่", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                         dialog.cancel();
                    }
                })
                .create();
            break;
        default:
            // Unknown ids yield no dialog.
            dialog = null;
        }
        return dialog;
    }
}
