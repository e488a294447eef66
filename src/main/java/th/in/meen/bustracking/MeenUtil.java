/*
 * Static helpers for the app's UI and networking: modal alert builders, a text-input dialog that
 * reports back through a Handler, a blocking file downloader that reports progress as Handler
 * messages, an intent that opens the package installer, and a converter that packs Wi-Fi scan
 * BSSIDs into a JSON form field. The input dialog does not put its text in the message it sends;
 * it stores the text in the shared static input_result, so the receiving Handler must read that
 * field. The downloader does all its network and file work on the caller's thread and checks a
 * DownloadThreadFlag after each chunk to stop early.
 */
package th.in.meen.bustracking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeenUtil
{
	/**
	 * Holds the latest input dialog outcome, the typed text on Ok or the fixed marker "CANCLE" on
	 * Cancel; every showInput call writes this same field, so a later dialog overwrites an earlier
	 * result.
	 */
	public static String input_result = "";
	/**
	 * Uses a listener with an empty body, so the OK button only closes the dialog.
	 */
	public static void showMsg(String title,String message,Context context)
	{
		DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog,int arg1)
		    {
		    	
		    }
		};
		showMsg(title, message, callback,context);
	}
	/**
	 * setCancelable(false) means back presses and outside taps cannot dismiss it, so it closes
	 * through the OK button, which runs mthd.
	 */
	public static void showMsg(String title,String message,DialogInterface.OnClickListener mthd,Context context)
	{
		String button1String = "OK";
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(message);
		ad.setPositiveButton(button1String,mthd);
		ad.setCancelable(false);
		ad.show();
	}
	/**
	 * Unlike the one-button form this one stays cancelable, so it can close without either
	 * callback running.
	 */
	public static void showMsg(String title,String message,String acceptStr,String cancelStr,DialogInterface.OnClickListener acceptCallback,DialogInterface.OnClickListener cancelCallBack,Context context)
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(message);
		ad.setPositiveButton(acceptStr, acceptCallback);
		ad.setNegativeButton(cancelStr, cancelCallBack);
		ad.show();
	}
	public static void showInput(String title,String message,Handler callback,Context context)
	{
		showInput(title,message,"",callback,context);
	}
	public static void showInput(String title,String message,String default_msg,Handler callback,Context context)
	{
		showInput(title,message,default_msg,callback,context,null);
	}
	/**
	 * With _msg given, Ok sends that Message; otherwise it sends an empty what=0. Cancel always
	 * sends what=0, so a handler using the short forms can only tell Ok from Cancel by reading
	 * input_result.
	 */
	public static void showInput(String title,String message,String default_msg,final Handler callback,Context context,final Message _msg)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);
		// Set an EditText view to get user input 
		final EditText input = new EditText(context);
		input.setText(default_msg);
		input.setSingleLine(true);
		alert.setView(input);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// The text is stored before the message is sent, so the handler sees it when it runs.
			MeenUtil.input_result = input.getText().toString();
			if(_msg==null)
				callback.sendEmptyMessage(0);
			else
				callback.sendMessage(_msg);
		  }
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				MeenUtil.input_result = "CANCLE";
				callback.sendEmptyMessage(0);
			  }
			});
		alert.show();
	}
	public static void showDialog(Context context, String msg,String str_ok,String str_no,DialogInterface.OnClickListener lis_ok,DialogInterface.OnClickListener lis_no){
		showDialog(context, "", msg, str_ok, str_no, lis_ok, lis_no);
	}
	public static void showDialog(Context context,String title,String msg, String str_ok,String str_no,DialogInterface.OnClickListener lis_ok,DialogInterface.OnClickListener lis_no){
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	 builder.setTitle(title);
 	     builder.setMessage(msg)
 	               .setPositiveButton(str_ok, lis_ok);
 	     // A null str_no leaves out the negative button entirely.
 	     if(str_no!=null){
			builder.setNegativeButton(str_no, lis_no);
		}
 	     
 	     builder.show();
	}
	/**
	 * Reports through cb: 92 with arg1 = content length, then 99 per chunk with arg2 = bytes so
	 * far and arg1 = progress scaled into process_start..process_start+process_total, 97 on
	 * cancellation, 90 on completion, 91 with the exception in obj on failure. Example: start 50,
	 * total 50, length 2048, after 1024 bytes arg1 = 50 + 50*1024/2048 = 75.
	 */
	public static void Downloader(String surl,String file,int process_start,int process_total,Handler cb,DownloadThreadFlag flag_work)
	{
        try {
	        URL url = new URL(surl);
	        URLConnection connection = url.openConnection();
	        // The length comes from this connection, while the bytes are read from a separate
	        // stream opened by url.openStream().
	        connection.connect();
	        // this will be useful so that you can show a typical 0-100% progress bar
	        int fileLength = connection.getContentLength();
	        Message msg = new Message();
	        msg.what = 92;
	        msg.arg1 = fileLength;
	        cb.sendMessage(msg);
	        // download the file
	        InputStream input = new BufferedInputStream(url.openStream());
	        OutputStream output = new FileOutputStream(file);
	
	        byte data[] = new byte[1024];
	        long total = 0;
	        int count;
	        while ((count = input.read(data)) != -1) {
	            total += count;
	            final Message PSmsg = new Message();
	            PSmsg.what = 99;
	            PSmsg.arg2 = (int)total;
	            // total is a long, so process_total*total is computed in long arithmetic before
	            // the int cast.
	            PSmsg.arg1 = (int)(process_start + process_total*total / fileLength); 
	            cb.sendMessage(PSmsg);
	            output.write(data, 0, count);
	            // stop when the download has been cancelled
	            if(flag_work.allow==false)
	            {
	            	cb.sendEmptyMessage(97);
		            output.flush();
		            output.close();
		            input.close();
		            return;
	            }
	        }
	        output.flush();
	        output.close();
	        input.close();
	        cb.sendEmptyMessage(90);
    	}catch(Exception e){
    		Message msg = new Message();
    		msg.what = 91;
    		msg.obj = e;
    		cb.sendMessage(msg);
    	}
    }
	/**
	 * The package-archive MIME type makes the system treat the file as an app to install.
	 */
	public static void callInstaller(File file,Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	/**
	 * Builds one form field named raw_data whose value is the JSON text {"raw_data":[BSSID,...]},
	 * with each scan result's BSSID in list order; an empty list gives an empty array.
	 */
	public static List<NameValuePair> _prepareScanResult(List<ScanResult> results) {
	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	    JSONObject jObjectData = new JSONObject();
	    JSONArray jsn = new JSONArray();
	    try {
			for(int i=0;i<results.size();i++)
			{
			    jsn.put(results.get(i).BSSID);
			}
			jObjectData.put("raw_data", jsn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    nameValuePairs.add(new BasicNameValuePair("raw_data",jObjectData.toString()));
	    return nameValuePairs;
	}
}
