/*
 * Wraps one base API URL: each query appends a cmd parameter and its arguments to it, fetches the
 * reply text through ApiCaller.connectString and parses it into a JSONObject. A reply that is not
 * valid JSON gives null. The class is Serializable so that Main can pass it to the tab activities
 * in Intent extras.
 */
package th.in.meen.bustracking;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class BusTrackAPI implements Serializable {
	
    private static final long serialVersionUID = 3086181923690334711L;
    String APIurl="";
	
	public BusTrackAPI(String url){
		APIurl=url;
	}
		
	public JSONObject GetBusLocation(String Line_no)
	{
		
		// Line numbers and stop ids are appended without encoding; only stop names go through
		// URLEncoder.
		String jsn_str=GetHTTPData(APIurl+"?cmd=getBusLocation&line="+Line_no);
		return parseJson(jsn_str);
	}
	
	public JSONObject GetLineInfo(String Line_no)
	{
		
		String jsn_str=GetHTTPData(APIurl+"?cmd=getLineInfo&line="+Line_no);
		return parseJson(jsn_str);
	}
	
	public JSONObject GetDestination(String start_id,String stop_id){
	
		String jsn_str=GetHTTPData(APIurl+"?cmd=getPath&start="+start_id+"&end="+stop_id);
		return parseJson(jsn_str);
	}
	
	/**
	 * Same request as GetBusStopName with type fixed at 0.
	 */
	public JSONObject GetBusStopId(String name){
		String jsn_str="";
		try {
			jsn_str = GetHTTPData(APIurl+"?cmd=searchStopLocation&name="+URLEncoder.encode(name, "UTF-8")+"&type=0");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return parseJson(jsn_str);
		
	}
	
	public JSONObject GetBusStopName(String name,int type){
		String param="";
		try {
			param = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String jsn_str = GetHTTPData(APIurl+"?cmd=searchStopLocation&name="+param+"&type="+type);
		return parseJson(jsn_str);
		
	}
	
	/**
	 * Any failure, including a null string, is printed and becomes a null result, so callers must
	 * check for null.
	 */
	public static JSONObject parseJson(String jsn_str){
		JSONObject jsn_obj = null;
		try {
			jsn_obj = new JSONObject(jsn_str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsn_obj;
	}

	
	public static String GetHTTPData(String URL){
		return ApiCaller.connectString(URL);
	}

	public String getAPIURL() {
		return APIurl;
	}
	
	

}
