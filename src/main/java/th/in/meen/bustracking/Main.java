/*
 * Drives startup in steps. A splash screen checks the app version with the server and can download
 * and install an update. The user's location is then found by sending a WiFi scan to the server,
 * and finally four tabs are built. Background threads and the WiFi receiver never touch the UI
 * themselves; they post numbered messages to the callback handler, which runs each step on the
 * main thread. Location retries share err_count, and the located JSON reaches the map tab through
 * MeenShareMemory.obj1.
 */
package th.in.meen.bustracking;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.TabHost;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class Main extends TabActivity {
	
	WifiReceiver receiverWifi;
	WifiManager mainWifi;
	List<ScanResult> wifiList;
	
	public static BusTrackAPI api;
	
	ProgressDialog sProgressDialog;
	ProgressDialog mProgressDialog;
	
	public static TabHost tabHost;
	
	File updateFile;
	DownloadThreadFlag flag_work;
	
	int err_count=0;
	
	/**
	 * Acts as a state machine keyed on msg.what. Code 1 shows the version-check spinner, 0 starts
	 * location lookup, 2 offers an update and 3 reports a failed version check. Codes 10, 17, 18
	 * and 19 drive the WiFi lookup, and 90, 91, 92, 97, 98 and 99 drive the update download. All
	 * of them run on the main thread, so messages posted in order by one thread are handled in
	 * that order.
	 */
	private Handler callback=new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1)
				sProgressDialog = ProgressDialog.show(Main.this, "", "กำลังตรวจสอบเวอร์ชันของแอพพลิเคชัน...", true, false);
			else if(msg.what==0){
				// On the startup path sProgressDialog comes from message 1, which initSplash posts
				// before it can post 0, 2 or 3.
				sProgressDialog.cancel();
				initLoc();
			}
			else if(msg.what==2){				
				sProgressDialog.cancel();
				
				DialogInterface.OnClickListener lis_dl = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The download dialog is cancelable; cancelling posts 98, which clears
						// flag_work.allow, the flag handed to MeenUtil.Downloader.
						mProgressDialog=new ProgressDialog(Main.this);
						mProgressDialog.setMessage("กำลังดาวน์โหลดเวอร์ชั่นใหม่");
						mProgressDialog.setIndeterminate(false);
						mProgressDialog.setMax(100);
						mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						mProgressDialog.setCancelable(true);
						mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								callback.sendEmptyMessage(98);
							}
						});
						mProgressDialog.show();						
						// initUpdater does network and file work, so it runs off the main thread;
						// any exception is posted as 91 with the exception as msg.obj.
						new Thread(){

							@Override
							public void run() {
								try {
									initUpdater();
								} catch (Exception e) {
									callback.sendMessage(callback.obtainMessage(91, e));
								}
							}
							
						}.start();						
						
					}
				};
				
				DialogInterface.OnClickListener lis_no_dl = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Declining the update goes straight to location lookup, just as when the
						// app is up to date.
						callback.sendEmptyMessage(0);
					}
				};
				
				MeenUtil.showDialog(Main.this, "มีโปรแกรมเวอร์ชั่นใหม่ ต้องการอัปเดตหรือไม่?", "ใช่", "ไม่ใช่", lis_dl, lis_no_dl);
			}
			else if(msg.what==3){
				
				sProgressDialog.dismiss();
				MeenUtil.showDialog(Main.this, "ผิดพลาด: การเชื่อมต่อล้มเหลว", "ตกลง", "", null, null);
			}
			else if(msg.what==10 && receiverWifi!=null)
			{
				// The receiverWifi check makes message 10 act once: the receiver is unregistered
				// and nulled here, so a later 10 matches no branch. msg.obj is null when 10 comes
				// from ErrorExit, and initMain then gets null.
				sProgressDialog.cancel();
				unregisterReceiver(receiverWifi);
				receiverWifi=null;
				JSONObject jsn_obj=null;
				if(msg.obj!=null){
					jsn_obj=(JSONObject)msg.obj;
				}
				initMain(jsn_obj);
			}
			else if(msg.what==18){
				
				// Message 18 means the server reply could not be used: it was not JSON, or the
				// request threw. err_count is shared with message 17 and never reset, so failures
				// 1 to 3 rescan and the fourth gives up.
				err_count++;
				
				if(isErrorContinue())
				{
					sProgressDialog.setMessage("ล้มเหลวในการรับข้อมูล กำลังลองใหม่ ("+err_count+")...");					
					// A rescan needs WiFi on; if it has been switched off, the only way out is
					// closing the activity.
					if(mainWifi.isWifiEnabled())
						mainWifi.startScan();
					else{
						
						DialogInterface.OnClickListener lis_exit = new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}						
						};
						
						sProgressDialog.dismiss();						
						Log.d("Meen", "WiFi Error - Can't scan");
						MeenUtil.showDialog(Main.this, "ไม่สามารถเปิด WiFi ได้, โปรดลองใหม่อีกครั้ง", "ตกลง", "", lis_exit, null);						
					}
				}else{
					sProgressDialog.dismiss();
					ErrorExit();
				}
					
			}
			else if(msg.what==17){
				// Message 17 means the server answered but its code was not 200; the same retry
				// budget applies, but WiFi is not rechecked before the rescan.
				err_count++;
				if(isErrorContinue())
				{
					sProgressDialog.setMessage("ระบบไม่พบพิกัดจาก WiFi ของท่าน, กำลังลองใหม่ ("+err_count+")...");
					mainWifi.startScan();
				}
				else{
					sProgressDialog.dismiss();
					ErrorExit();
				}
			}
			else if(msg.what==19){				
				Log.d("Meen", "WiFi scan result arrived");
				sProgressDialog.setMessage("ตรวจพบ WiFi แล้ว กำลังร้องขอตำแหน่ง...");
				// The list comes from WifiReceiver. The POST runs on a new thread, and any
				// exception there, including a JSONException from a missing "code" field, becomes
				// 18.
				final List<ScanResult> rawList=(List<ScanResult>)msg.obj;
				new Thread(){

					@Override
					public void run() {
						try {
							sendWiFitoServer(rawList);
						} catch (Exception e) {
							callback.sendEmptyMessage(18);
						}
					}
					
				}.start();
			}
			else if(msg.what==90){
				// Hands the finished updateFile to the installer and closes this activity, so
				// location lookup never starts.
				mProgressDialog.dismiss();				
				MeenUtil.callInstaller(updateFile, Main.this);
				finish();
			}
			else if(msg.what==91){
				// A failed download is logged, and startup goes on with location lookup on the
				// current version.
				Exception ex=(Exception)msg.obj;
				ex.printStackTrace();
				mProgressDialog.dismiss();
				callback.sendEmptyMessage(0);
			}
			else if(msg.what==92){
				// Message 92 sets the bar's maximum from arg1 and 99 sets progress from arg2,
				// replacing the setMax(100) made when the dialog was built.
				mProgressDialog.setMax(msg.arg1);
			}
			else if(msg.what==97){
				// Message 97 closes the download dialog and goes on with startup, just as a
				// declined update does.
				mProgressDialog.dismiss();
				callback.sendEmptyMessage(0);
			}
			else if(msg.what==98){
				flag_work.allow=false;
			}
			else if(msg.what==99){
				mProgressDialog.setProgress(msg.arg2);
			}
		}
	};
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any setContentView call, and initSplash makes
        // that call next.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(true);
        
        // The base URL can be overridden through the bustrack.api system property; api is static,
        // so the tab code shares one instance.
        api=new BusTrackAPI(System.getProperty("bustrack.api", "http://bustrack.example/api/bus_track/api.php"));
        
        initSplash();
        
    }
    
    /**
     * Shows the splash layout, then works on a background thread. It waits 2 s, shows the spinner
     * through message 1 and asks the server about this build's versionCode. A reply starting with
     * OLD_VER posts 2; any other reply waits another second and posts 0. Any exception, a null
     * reply included, posts 3.
     */
    public void initSplash(){
    	setContentView(R.layout.act_splash);
        new Thread(){
        	public void run() {
				try {
					sleep(2000);
					callback.sendEmptyMessage(1);
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					String result=BusTrackAPI.GetHTTPData(api.getAPIURL()+"?cmd=initViewer&ver="+pInfo.versionCode);
					Log.d("Meen","RESULT VER + "+pInfo.versionCode+" - '"+result+"'");
					if(result.startsWith("OLD_VER")){
						Log.d("Meen","OLD Version");
						callback.sendEmptyMessage(2);
					}else{
						Log.d("Meen","Lastest ver");
						sleep(1000);
						callback.sendEmptyMessage(0);						
					}						
				} catch (Exception ex) {
					Log.d("Meen", "Connection fail");
					callback.sendEmptyMessage(3);
					ex.printStackTrace();
				}
        	}            
        }.start();
    }
    
    /**
     * Runs on the download thread. The temp APK is written to the cache directory and made
     * readable by every user, not only its owner, before message 90 hands it to the installer.
     */
    private void initUpdater() throws Exception{

    	flag_work=new DownloadThreadFlag();
    	flag_work.allow=true;
    	
    	File outputDir=getCacheDir();
    	updateFile=File.createTempFile("BusTracking", ".apk", outputDir);
    	updateFile.setReadable(true, false);
    	
    	MeenUtil.Downloader(api.getAPIURL()+"?cmd=downloadViewer", updateFile.getAbsolutePath(), 0, 100, callback, flag_work);
    	
    }
    
    /**
     * Runs on a worker thread and reports only through messages: 10 with the JSON when its code is
     * 200, 17 with the JSON for any other code, and 18 when the reply does not parse.
     */
    private void sendWiFitoServer(List<ScanResult> rawList) throws Exception{
		List<NameValuePair> param=MeenUtil._prepareScanResult(rawList);
		String result=ApiCaller.POSTUrl(api.getAPIURL()+"?cmd=viewerSearchLocation", param);
		JSONObject jsn_obj=BusTrackAPI.parseJson(result);
		Log.d("Meen", result);
		if(jsn_obj!=null){
			Message msg=new Message();
			if(jsn_obj.getInt("code")==200){
				msg.what=10;						
			}else{
				msg.what=17;
			}
			msg.obj=jsn_obj;
			callback.sendMessage(msg);
		}else{			
			callback.sendEmptyMessage(18);
		}
    }
    
    /**
     * err_count is incremented before this test, so three retries are allowed: counts 1, 2 and 3
     * pass, and 4 fails.
     */
    public boolean isErrorContinue(){
    	return err_count<=3;
    }
    
    /**
     * Gives up on the location but not on the app: confirming posts 10 with no object, so initMain
     * runs with a null location.
     */
    public void ErrorExit(){
    	DialogInterface.OnClickListener lis_exit = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				callback.sendEmptyMessage(10);
			}						
		};
		Log.d("Meen", "Error count reached");
		MeenUtil.showDialog(this, "ระบบล้มเหลวในการรับข้อมูลพิกัด ระบบจึงอาจจะไม่แสดงพิกัดปัจจุบันของท่าน", "ตกลง", "", lis_exit, null);	
    }
    
    /**
     * Turns WiFi on if needed, registers WifiReceiver for scan-result broadcasts and starts a scan
     * whose results come back as message 19. If WiFi still reports off right after the enable
     * request, the user can only close the activity.
     */
    public void initLoc(){
    	
    	sProgressDialog = ProgressDialog.show(Main.this, "", "กำลังค้นหาพิกัดของท่าน...", true, false);
		mainWifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		if(mainWifi.getWifiState()!=WifiManager.WIFI_STATE_ENABLED)
			mainWifi.setWifiEnabled(true);
		receiverWifi = new WifiReceiver();
		registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		
		Log.d("Meen", "Startig scanner");
		if(mainWifi.isWifiEnabled()){
			mainWifi.startScan();
		}
		else{
			
			DialogInterface.OnClickListener lis_exit = new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}						
			};
			
			sProgressDialog.dismiss();						
			Log.d("Meen", "WiFi Error - Can't scan");
			MeenUtil.showDialog(this, "ไม่สามารถเปิด WiFi ได้, โปรดลองใหม่อีกครั้ง", "ตกลง", "", lis_exit, null);						
		}
    }
    
    /**
     * Builds the four tabs. Each tab activity gets the Serializable api in its Intent, while the
     * location JSON, which may be null, is stored in MeenShareMemory.obj1 instead. The map tab is
     * added first, so the TabHost opens on it.
     */
    public void initMain(JSONObject jsn_obj){
    	setProgressBarIndeterminateVisibility(false);
    	setContentView(R.layout.main);
    	
    	tabHost = getTabHost();

        // set bus stop map tab
        TabHost.TabSpec secondtabspec = tabHost.newTabSpec("TabMap");
        secondtabspec.setIndicator("คุณอยู่ที่นี่");
        Intent SecondIntent = new Intent(this, TabMap.class);       
        SecondIntent.putExtra("api", api);
        MeenShareMemory.obj1=jsn_obj;
        secondtabspec.setContent(SecondIntent);

     // set bus tab
        TabHost.TabSpec firsttabspec = tabHost.newTabSpec("TabBusQuery");
        firsttabspec.setIndicator("ค้นหารถประจำทาง");
        Intent FirstIntent = new Intent(this, TabBusQuery.class);       
        FirstIntent.putExtra("api", api);
        firsttabspec.setContent(FirstIntent);

        // set search way tab
        TabHost.TabSpec thirdtabspec = tabHost.newTabSpec("TabDirection");
        thirdtabspec.setIndicator("ค้นหาเส้นทาง");
        Intent ThirdIntent = new Intent(this, TabDirection.class);
        ThirdIntent.putExtra("api", api);
        thirdtabspec.setContent(ThirdIntent);
        
        // Poi tab
        TabHost.TabSpec fourthtabspec = tabHost.newTabSpec("TabPOI");
        fourthtabspec.setIndicator("สถานที่ที่น่าสนใจ");
        Intent FourthIntent = new Intent(this, TabPOI.class);       
        FourthIntent.putExtra("api", api);
        fourthtabspec.setContent(FourthIntent);
        
        //Tab construct
        tabHost.addTab(secondtabspec);    
        tabHost.addTab(firsttabspec);
        tabHost.addTab(thirdtabspec);
        tabHost.addTab(fourthtabspec);
        
    }
    
    class WifiReceiver extends BroadcastReceiver {
		/**
		 * Runs on the main thread for each scan-results broadcast while registered, and only
		 * forwards the list as message 19.
		 */
		public void onReceive(Context c, Intent intent) {
			List<ScanResult> rawList = mainWifi.getScanResults();
			Message msg=new Message();
			msg.what=19;
			msg.obj=rawList;
			callback.sendMessage(msg);
			Log.d("Meen", "WiFi Result geted from Broadcast");
		}

	}
    
}
