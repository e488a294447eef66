/*
 * Lets the user enter a start place and a destination, suggests stop names while they type, turns
 * both into stop ids, asks the API for routes and lists the route options; picking one hands it to
 * tab 0 through MeenShareMemory. Network calls run on background threads. Their results reach the
 * UI thread through two Handlers: callback carries name suggestions, and handler_getDes carries
 * progress text, the route result or a negative error code. current_layout records which of the
 * two layouts is showing, and search_from and search_to keep the submitted text so the form can be
 * refilled.
 */
package th.in.meen.bustracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabDirection extends Activity {

	/**
	 * Id passed to showDialog when Back is pressed; onCreateDialog builds the exit prompt for this
	 * id.
	 */
	private static final int DIALOG_REALLY_EXIT_ID = 0;

	/**
	 * Values for current_layout: LAYOUT_SEARCH while the form is shown, LAYOUT_RESULT once
	 * initResult swaps in the route list.
	 */
	private static final int LAYOUT_SEARCH = 0;
	private static final int LAYOUT_RESULT = 1;

	private int current_layout;
	/**
	 * Set after onResume has prefilled the start field once, so later resumes don't overwrite what
	 * the user typed.
	 */
	private boolean isTextChanged = false;

	/**
	 * Last submitted texts; initSearch writes them back into the fields, and _addResult copies
	 * them into each result card.
	 */
	private String search_from = "";
	private String search_to = "";

	/**
	 * Created by showProgress for each search; updateProgress and hideProgress dereference it, so
	 * they must only run after showProgress.
	 */
	ProgressDialog sProgressDialog;

	/**
	 * Current stop-name suggestion thread, replaced by each searchBusStopName call.
	 */
	Thread t;
	Thread t2;
	Thread t3;
	BusTrackAPI api;
	TextView start_name;
	TextView stop_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	initSearch();

    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// The result layout has no autoCompleteTextView1, so the prefill only runs while the
    	// search form is showing.
    	if(current_layout == LAYOUT_SEARCH){
    		// Prefill the start field with the current location once
    		if(!isTextChanged &&  MeenShareMemory.currentGP != null){
    			AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        		// The field already has its TextWatcher, so this prefill also starts a stop-name
        		// lookup.
        		textView.setText(MeenShareMemory.currentGPName);
        		isTextChanged = true;
    		}
    		
    	}
    }
    
	public void showProgress(String message) {
		// Indeterminate and not cancelable, so the user can't dismiss it; only hideProgress closes
		// it, which handler_getDes does on success or on any negative code.
		sProgressDialog = ProgressDialog.show(TabDirection.this, "", message,true, false);	
	}
	
	public void updateProgress(String message) {
		sProgressDialog.setMessage(message);
	}
	
	public void hideProgress() {
		sProgressDialog.dismiss();
	}

	/**
	 * Also the target of the result screen's Back button: it inflates a new form, so views are
	 * looked up and listeners attached afresh each time.
	 */
	public void initSearch(){
		setContentView(R.layout.thirdtab_layout );
		current_layout = LAYOUT_SEARCH;
		api = Main.api;
		final AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		final AutoCompleteTextView textView2 = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView2);
		Button button = (Button) findViewById(R.id.button1);
		textView.setText(search_from);
		textView2.setText(search_to);
		 
		// Watchers are added after the restoring setText calls above, so refilling the fields
		// doesn't start a suggestion lookup.
		textChangedListener(textView);
		textChangedListener(textView2);
		View.OnClickListener handler = new View.OnClickListener() {



			@Override
			public void onClick(View v) {
				// The dialog is shown before the worker starts, so the worker's first
				// updateStatusViaCB has a dialog to update.
				showProgress("กำลังค้นหาเส้นทาง...");
				String start = textView.getText().toString();
				String stop = textView2.getText().toString();
				System.out.println("from start_name= " + start	+ " to stop_name= " + stop);
				// Kept so the form can be refilled after Back and so the chosen route records the
				// exact texts searched.
				search_from = start;
				search_to = stop;
				Log.d("Meen","Call searchBusStopID...");
				searchBusStopId( start,stop);
			}
		};
		button.setOnClickListener(handler);
		
		

	}

	/**
	 * The worker thread can't touch views, so progress text travels as what = 1 to handler_getDes,
	 * which runs on the thread that created the Activity.
	 */
	private void updateStatusViaCB(String message){
		Message msg = new Message();
		msg.what = 1;
		msg.obj = message;
		handler_getDes.sendMessage(msg);
	}
	public void searchBusStopId( final String name,final String name2) {
		
		if (t2 != null && t2.isAlive()) {
			try {
				t2.interrupt();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		new Thread() {
			public void run() {
				try{
					updateStatusViaCB("กำลังตรวจสอบสถานที่เริ่มต้น...");
					JSONObject obj = api.GetBusStopId(name);
					updateStatusViaCB("กำลังตรวจสอบสถานที่ปลายทาง...");
					JSONObject obj2 = api.GetBusStopId(name2);
					
					// Example: start lookup returns code 200 and destination returns 404; this
					// test fails, the first else-if is false and the second sends -3.
					if(obj.getInt("code") == 200 && obj2.getInt("code") == 200){
						JSONArray result = obj.getJSONArray("result");
						JSONArray result2 = obj2.getJSONArray("result");
						
						// Only the first match of each lookup is used; an empty result array makes
						// getJSONObject(0) throw, which ends in the catch and code -1.
						String start_id = result.getJSONObject(0).getString("stop_id");
						String stop_id = result2.getJSONObject(0).getString("stop_id");

						Log.d("Meen","from start_id= " + start_id + " to stop_id = " + stop_id);
						updateStatusViaCB("กำลังหาเส้นทางที่ดีที่สุด...");
						Log.d("Meen","JSN Calling.. destination");
						JSONObject obj3 = api.GetDestination(start_id,stop_id);
						Log.d("Meen","JSN Call result destination");
						// A null route reply is reported as -5, a reply whose code isn't 200 as
						// -4, and only a 200 reply travels as what = 0 with the JSON attached.
						if(obj3 == null){
							Log.d("Meen","JSN Call result destination NULL!");
							handler_getDes.sendEmptyMessage(-5);
						} else {
							Message msg = new Message();
							msg.obj = obj3;
							msg.what = 0;
							if(obj3.getInt("code") != 200){
								handler_getDes.sendEmptyMessage(-4);
							} else {
								handler_getDes.sendMessage(msg);
							}
						}
					} else if(obj.getInt("code") != 200){
						handler_getDes.sendEmptyMessage(-2);
					} else if(obj2.getInt("code") != 200){
						handler_getDes.sendEmptyMessage(-3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a null reply from a lookup, becomes the generic -1
					// error.
					handler_getDes.sendEmptyMessage(-1);
				}

			}
		}.start();

		
	}
	
		
	/**
	 * Replaces the whole content view; "best" must exist or the outer catch leaves only the Back
	 * button wired. type1, type2 and type3 are optional, each in its own try, so a missing one
	 * doesn't hide the others; cards appear in that order.
	 */
	public void initResult(JSONObject result ){
		current_layout = LAYOUT_RESULT;

		try {
			setContentView( R.layout.list_busdetail);
			
			View.OnClickListener handler = new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					initSearch();
				}
			};
			Button button = (Button) findViewById(R.id.btnBack);
			button.setOnClickListener(handler);
			
			JSONObject r_best = result.getJSONObject("best");		
			addResult(r_best, "เส้นทางที่ไวที่สุด");
			
			try{
				JSONObject l1 = result.getJSONObject("type1");
				addResult(l1, "แบบต่อเดียว");
			} catch (JSONException jsn_ex){
				jsn_ex.printStackTrace();
			}
			
			try{
				JSONObject l2 = result.getJSONObject("type2");
				addResult(l2, "แบบสองต่อ");
			} catch (JSONException jsn_ex){
				jsn_ex.printStackTrace();
			}
			
			try{
				JSONObject l3 = result.getJSONObject("type3");
				addResult(l3, "แบบสามต่อ");
			} catch (JSONException jsn_ex){
				jsn_ex.printStackTrace();
			}
			
			
			
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Adds one card per element of line_list; an empty array adds nothing, and a missing key is
	 * caught here.
	 */
	private void addResult(final JSONObject result, String title){
		try {
			JSONArray jsn_array = result.getJSONArray("line_list");
			for (int i = 0; i < jsn_array.length(); i++) {
				_addResult(result, title ,jsn_array , i);

			}
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The same result object is passed for every index, so dist, type and the title are shared by
	 * all cards of a group; only the line entry at idx differs.
	 */
	private void _addResult( final JSONObject result, final String title, JSONArray jsn_array, int idx){
		
		try {
			
			// A dist sent as the string "false" is replaced by 0 in the result object itself, so
			// the getInt calls below succeed and the stored route carries 0.
			if(result.getString("dist").equals("false")){
				result.put("dist",0);
			}
			
			// A dist of 999999 or more adds no card.
			if(result.getInt("dist") < 999999){
				
				LinearLayout ll = (LinearLayout) findViewById(R.id.ll1);
				LayoutInflater mInflater = (LayoutInflater)
		                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View view = mInflater.inflate(R.layout.list_busdetail_item, ll, false);
				
				// Type 1 entries are plain strings; types 2 and 3 are objects with L1 to L3 and
				// change-stop names; any other type leaves line_list and flag_stop empty.
				int type = result.getInt("type");
				String line_list = "";
				String flag_stop = "";
				if(type == 1){
					line_list = jsn_array.getString(idx);
				} else if(type  == 2){
					JSONObject result2  = jsn_array.getJSONObject(idx);
					line_list = result2.getString("L1") +
							" ต่อด้วย " + result2.getString("L2");
					
					flag_stop += "\nเปลี่ยนสายที่: " +  result2.getString("line_change_str");
					
				} else if(type  == 3){
					JSONObject result3  = jsn_array.getJSONObject(idx);
					line_list = result3.getString("L1") +
							" ต่อด้วย " + result3.getString("L2") +
							" และต่อด้วย " + result3.getString("L3");
					flag_stop += "\nเปลี่ยนสายที่: " + 
							result3.getString("line_change1_str")+
							" และ " + result3.getString("line_change2_str");
					
				}
				
				
				((TextView) view.findViewById(R.id.tvSubject)).setText(title);
				((TextView) view.findViewById(R.id.tvTime)).setText("ระยะเวลาการเดินทาง: " + result.getInt("dist")/60 + " นาที");
				((TextView) view.findViewById(R.id.tvLine)).setText("สายที่ต้องขึ้น: " + line_list);
				final String dist = result.getInt("dist") /60 + "";
				final String _line_list = line_list;
				final String _flag_stop = flag_stop;
				// Captured now, so editing the fields later doesn't change what this card stores
				// when chosen.
				final String _start_name = search_from;
				final String _stop_name = search_to;
				final DialogInterface.OnClickListener lisOK = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						 // STATUS_UPDATE_ROUTE, plus the route fields set here, is what tab 0 reads
						 // after the switch below.
						 MeenShareMemory.action_code = MeenShareMemory.STATUS_UPDATE_ROUTE;
						 MeenShareMemory.currentRoute = result;
						 MeenShareMemory.route_start = _start_name;
						 MeenShareMemory.route_end = _stop_name;
						 MeenShareMemory.route_line1 = _line_list;
		            	 Main.tabHost.setCurrentTab(0);
		             }
					 }; 

				
				
				View.OnClickListener lisMoreDetail = new View.OnClickListener() {
					public void onClick(View v) {
		            	 	
		            	 // The positive button runs lisOK; the negative one has no listener.
		            	 MeenUtil.showDialog(TabDirection.this, title, "สายที่ต้องขึ้น: " + _line_list+ "\nระยะเวลาการเดินทาง: "  + dist + _flag_stop , "เลือก", "ปิด", lisOK, null);
		             }
					 }; 

					 
				view.setOnClickListener(lisMoreDetail);
				ll.addView(view);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * what = 0 carries the route JSON, what = 1 a progress string, and any negative value an error
	 * code from searchBusStopId.
	 */
	Handler handler_getDes = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				hideProgress();
				JSONObject obj = (JSONObject) msg.obj;

				try {

					if (obj.getInt("code") == 200) {
						System.out.println("2222");
						// The worker only sends what = 0 for code 200; the route data sits under
						// "result" and is rendered by initResult.
						JSONObject result = obj.getJSONObject ("result");
						System.out.println(obj.toString());
						initResult(result);


					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.d("Meen", "After for loop" + ex.toString());

				}
			}else if (msg.what == 1) {
				updateProgress((String) msg.obj);
			}else if(msg.what < 0){
				hideProgress();
				if(msg.what == -2){
					MeenUtil.showDialog(TabDirection.this, "ไม่พบป้ายต้นทางที่ท่านค้นหา", "ตกลง", "", null, null);
				} else if(msg.what == -3){
					MeenUtil.showDialog(TabDirection.this, "ไม่พบป้ายปลายทางที่ท่านค้นหา", "ตกลง", "", null, null);
				} else if(msg.what == -4){
					MeenUtil.showDialog(TabDirection.this, "ไม่พบเส้นทางที่ท่านค้นหา", "ตกลง", "", null, null);
				} else if(msg.what == -5){
					MeenUtil.showDialog(TabDirection.this, "พบข้อผิดพลาดในการเชื่อมต่อเครือข่าย", "ตกลง", "", null, null);
				} else {
					MeenUtil.showDialog(TabDirection.this, "เกิดข้อผิดพลาดในการค้นหา", "ตกลง", "", null, null);
				}
			}
		
		}
	};

	/**
	 * Receives Object[]{reply, name} from searchBusStopName; only the reply is used, and the same
	 * name list feeds both fields' dropdowns.
	 */
	Handler callback = new Handler() {
		public void handleMessage(Message msg) {
			// Turns off the parent's title-bar spinner started in searchBusStopName, even when the
			// reply can't be used.
			getParent().setProgressBarIndeterminateVisibility(false);
			Object[] tmp = (Object[]) msg.obj;
			JSONObject obj = (JSONObject) tmp[0];
			try {
				if (obj.getInt("code") == 200) {
					JSONArray result = obj.getJSONArray("result");

					
					String[] result_array = new String[result.length()];
	
					for (int i = 0; i < result_array.length; i++) {
						result_array[i] = result.getJSONObject(i).getString("name");
					}

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(TabDirection.this,
							android.R.layout.simple_dropdown_item_1line, result_array);
					((AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1))
							.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
					ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(TabDirection.this,
							android.R.layout.simple_dropdown_item_1line, result_array);
					((AutoCompleteTextView) findViewById(R.id.autoCompleteTextView2))
							.setAdapter(adapter2);
					adapter2.notifyDataSetChanged();

				}
			} catch (Exception e) {
				// Errors, including a null reply, are only shown as a toast; the old suggestions
				// stay.
				Toast.makeText(TabDirection.this,e.toString(), Toast.LENGTH_LONG).show();
				
			}

		}
	};


	public String getBusStationName(String Busno) {
		System.out.println(Busno);
		JSONObject obj = api.GetLineInfo(Busno);
		JSONObject result;
		System.out.println(obj);
		try {

			if (obj.getInt("code") == 200) {
				result = obj.getJSONObject("result");
				System.out.println(result.toString());
				System.out.println(result.getJSONObject("name"));
			}

		} catch (Exception e) {
			Log.d("nadia", "error ");

		}
		String x = null;
		System.out.println(x);
		return x;

	}
	public void textChangedListener(AutoCompleteTextView textView){
		textView.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires on every edit, including programmatic setText, and each call starts a new
				// lookup.
				searchBusStopName(s.toString());
				
			}
		});
	}
	
	/**
	 * Shows the parent's spinner, stops caring about any earlier lookup and starts a new thread
	 * asking the API for names matching the text.
	 */
	public void searchBusStopName(final String name) {
		getParent().setProgressBarIndeterminateVisibility(true);

		Log.d("Meen","searchBusStopName - Searching " + name);
		
		
		// interrupt doesn't stop the blocking API call; it only flags the old thread so its
		// isInterrupted check drops the stale reply.
		if (t != null && t.isAlive()) {
			try {
				t.interrupt();
				Log.d("Meen","searchBusStopName - Old search thread stoped");
			} catch (Exception e) {
				Log.d("Meen","searchBusStopName - Stop Thread error " + e.toString());
			}
		}
		
		t = new Thread() {
			public void run() {
				// Runs off the UI thread; the reply reaches views only through callback.
				JSONObject result = api.GetBusStopName(name, 1);
				Message msg = new Message();

				Object[] obj = new Object[2];
				obj[0] = result;
				obj[1] = name;

				msg.obj = obj;

				Log.d("Meen","searchBusStopName - Result arrived for " + name);
				// A newer lookup interrupted this one, so its result is stale.
				if (isInterrupted()) {
					return;
				}
				callback.sendMessage(msg);
			}

		};
		t.start();
	}

	
	/**
	 * Back always opens the exit prompt and is consumed, so only the prompt decides whether the
	 * app closes.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(DIALOG_REALLY_EXIT_ID);
			return true;
		}
		return false;
	}

	/**
	 * Builds the dialog for a managed dialog id; the exit prompt isn't cancelable, so Back can't
	 * dismiss it and the user must choose. "Yes" finishes this Activity, and unknown ids yield
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_REALLY_EXIT_ID:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_launcher)
					.setMessage("ท่านต้องการจะออกจากแอพพลิเคชันหรือไม่?")
					.setCancelable(false)
					.setPositiveButton("ใช่",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									finish();
								}
							})
					.setNegativeButton("ไม่",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
	

}
