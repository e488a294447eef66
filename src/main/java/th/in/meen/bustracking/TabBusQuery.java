/*
 * Activity tab that looks up a bus line by number, shows its name and passed stops, and can hand
 * the line to the tracking tab. The search button shows a progress dialog and starts a thread that
 * calls Main.api.GetLineInfo; the thread posts a coded message to apiCallback, which runs on the
 * thread that created the activity, dismisses the dialog and builds the result screen or shows an
 * error. The Track button copies the line, stops and times into MeenShareMemory's static fields
 * and switches Main's tab host to tab 0. Both screens live in this one activity, swapped with
 * setContentView.
 */
package th.in.meen.bustracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class TabBusQuery extends Activity {
	/**
	 * Created by showProgress; updateProgress and hideProgress use it, so they must only run after
	 * a showProgress call.
	 */
	ProgressDialog sProgressDialog;
	/**
	 * Passed to showDialog; onCreateDialog builds the exit confirmation for this id, and the
	 * activity reuses the managed dialog afterwards.
	 */
	private static final int DIALOG_REALLY_EXIT_ID = 0;
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    initSearch();
	  }
	  /**
	   * Reloads the search layout and rewires its button, which is also how the result screen's
	   * back button returns here.
	   */
	  public void initSearch()
	  {
		  setContentView(R.layout.firsttab_layout);
		  Button button = (Button) findViewById(R.id.button1);
		  final EditText BusNo = (EditText) findViewById(R.id.editText1);
		  button.setOnClickListener(new View.OnClickListener()
		  {

			@Override
			public void onClick(View v) {
				showProgress("กำลังดึงข้อมูล...");
				// Read on the main thread before the thread starts and kept final so the anonymous
				// thread can capture it.
				final String bus_no = BusNo.getText().toString();
				Log.d("BusTracking","Line = "+bus_no);
				
				new Thread()
				{
					public void run()
					{
						try{
				    		JSONObject line_result = Main.api.GetLineInfo(bus_no);
				    		// code 200 sends what=0 with the JSON, 500 sends -3, any other code
				    		// -2; any exception, including a missing code key, sends -1 with the
				    		// exception.
				    		if(line_result.getInt("code")==200){
				    			Message msg = new Message();
				    			msg.obj = line_result;
				    			msg.what = 0;
				    			apiCallback.sendMessage(msg);
				    		}else if(line_result.getInt("code")==500){
				    			apiCallback.sendEmptyMessage(-3);
				    		}else{
				    			apiCallback.sendEmptyMessage(-2);
							}
				    	}catch (Exception e) {
				    		e.printStackTrace();
				    		Message msg = new Message();
			    			msg.obj = e;
			    			msg.what = -1;
			    			apiCallback.sendMessage(msg);
						}
					}
				}.start();
			}
			  
		  });
	  }
	  /**
	   * Expects result.line, result.name, a list array of objects with name, and a time array; any
	   * missing key lands in the catch, which returns to the search screen and posts -2.
	   */
	  private void initResult(JSONObject line_result)
	  {
		  setContentView(R.layout.whereismybus);
		  TextView tv_name = (TextView)findViewById(R.id.tvLineName);
		  TextView tv_pass = (TextView)findViewById(R.id.tvPass);
		  try {
				JSONObject jsn_result = line_result.getJSONObject("result");
					tv_name.setText(jsn_result.getInt("line")+": "+jsn_result.getString("name"));
				
				final int bus_line = jsn_result.getInt("line");
				String pass_str = "";
				final JSONArray jsn_list = line_result.getJSONArray("list");
				final JSONArray jsn_list_time = line_result.getJSONArray("time");
				for(int i=0;i<jsn_list.length();i++)
				{
					JSONObject jsn_obj = jsn_list.getJSONObject(i);
					pass_str = pass_str+", "+jsn_obj.getString("name");
				}
				// Each name was prefixed with ", ", so this drops the leading comma but keeps its
				// space; with no stops the string is empty and Math.min gives substring(0).
				// Example: stops A and B build ", A, B", which becomes " A, B".
				pass_str = pass_str.substring(Math.min(1, pass_str.length()));
				tv_pass.setText("รายการที่ผ่าน :"+pass_str);
				Button back_btn = (Button)findViewById(R.id.back_btn);
				Button btnTrack = (Button)findViewById(R.id.btnTrack);
				back_btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						initSearch();
					}
				});
				btnTrack.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The shared fields are set before the tab switch, so they are already in
						// place when tab 0 becomes current.
						MeenShareMemory.line = bus_line;
						MeenShareMemory.line_pass = jsn_list;
						MeenShareMemory.line_time = jsn_list_time;
						MeenShareMemory.action_code = MeenShareMemory.STATUS_UPDATE_TRACK;
						Main.tabHost.setCurrentTab(0);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				initSearch();
				// Sends the parse failure through the same generic error branch as an unexpected
				// response code.
				apiCallback.sendEmptyMessage(-2);
			}
	  }
	  
	  /**
	   * -3 is tested before the generic what<0 branch so it gets its own dialog; -1 and -2 share
	   * the generic one.
	   */
	  Handler apiCallback = new Handler()
	  {            
		  public void handleMessage(Message msg) 
		  {
			  if(msg.what==0)
			  {
				  hideProgress();
				  JSONObject jsn = (JSONObject)msg.obj;
				  initResult(jsn);
			  }
			  else if(msg.what==1)
			  {
				  
				  updateProgress("กำลังดึงข้อมูลรถ...");
			  }
			  else if(msg.what==-3)
			  {
				  hideProgress();
				  // Passes an empty cancel label with null listeners for both buttons.
				  MeenUtil.showDialog(TabBusQuery.this, "ไม่พบข้อมูลของสายดังกล่าว", "ตกลง", "", null, null);
			  }
			  else if(msg.what<0)
			  {
				  hideProgress();
				  MeenUtil.showDialog(TabBusQuery.this, "พบข้อผิดพลาดในการดึงข้อมูล", "ตกลง", "", null, null);
			  }
		  }
	  };
	  public void showProgress(String message)
	  {
			sProgressDialog = ProgressDialog.show(this, "", message, true, false);
	  }

	  public void updateProgress(String message)
	  {
		  sProgressDialog.setMessage(message);
	  }
	  public void hideProgress()
	  {
		  sProgressDialog.dismiss();
	  }
	  /**
	   * Performs a blocking GET for the line info and returns the body as text; a non-200 status
	   * or a protocol or I/O error returns null, and readLine drops the line breaks between joined
	   * lines.
	   */
	  public String getJson(String line_no)
	  {
		  String js = null;
	        StringBuilder builder = new StringBuilder();
	        HttpClient client = new DefaultHttpClient();
	        HttpGet httpGet = new HttpGet("http://www.bustrack.example/api/bus_track/api.php?cmd=getLineInfo&line="+line_no);
	        try{
	            HttpResponse response = client.execute(httpGet);
	            StatusLine statusLine = response.getStatusLine();
	            int statusCode = statusLine.getStatusCode();
	            if(statusCode == 200){
	                HttpEntity entity = response.getEntity();
	                InputStream content = entity.getContent();
	                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
	                String line;
	                while((line = reader.readLine()) != null){
	                    builder.append(line);
	                }
	            } else {
	                Log.e(TabBusQuery.class.toString(), "Failed to Download File");
	                return js;
	            }
	        } catch(ClientProtocolException e){
	            e.printStackTrace();
	            return js;
	        } catch (IOException e) {
	            e.printStackTrace();
	            return js;
	        }
			 js = builder.toString();
			 return js;
	  }
	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	// Back is intercepted to ask before finishing; other keys return false.
	    	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    		showDialog(DIALOG_REALLY_EXIT_ID);
	    		return true;
	    	}
	    	return false;
	    }
	  @Override
	    protected Dialog onCreateDialog(int id) {
	    	Dialog dialog;

	    	switch (id) {
	    	case DIALOG_REALLY_EXIT_ID:
	    		dialog = new AlertDialog.Builder(this)
	    			.setIcon(R.drawable.ic_launcher)
	    			.setMessage("\u0e17\u0e48\u0e32\u0e19\u0e15\u0e49\u0e2d\u0e07\u0e01\u0e32\u0e23\u0e08\u0e30\u0e2d\u0e2d\u0e01\u0e08\u0e32\u0e01\u0e41\u0e2d\u0e1e\u0e1e\u0e25\u0e34\u0e40\u0e04\u0e0a\u0e31\u0e19\u0e2b\u0e23\u0e37\u0e2d\u0e44\u0e21\u0e48?")
	    			.setCancelable(false)
	    			.setPositiveButton("ใช่", new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int id) {
	    					// The positive button finishes this activity; the negative one only
	    					// closes the dialog.
	    					TabBusQuery.this.finish();
	    				}
	    			})

	    			.setNegativeButton("ไม่", new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int id) {
	    					dialog.cancel();
	    				}
	    			})
	    			.create();
	    		break;
	    	// Any id other than the exit dialog's yields null.
	    	default:
	    		dialog = null;
	    	}
	    	return dialog;
	    }
}
