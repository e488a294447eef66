/*
 * Wraps Apache HttpClient for the app's server calls: connectString sends a GET and turns failure
 * into null, and POSTUrl sends a UTF-8 form and lets IOException reach its caller. Both pass the
 * response to readBody, which decides between body text and null. Each call builds its own
 * DefaultHttpClient, so calls share no connection state.
 */
package th.in.meen.bustracking;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ApiCaller {

	/** HTTP GET; the body as text, or null when the request fails. */
	public static String connectString(String url) {
		try {
			// Null also comes back through readBody on any status other than 200, so a caller
			// cannot tell a refused connection from an error status.
			return readBody(new DefaultHttpClient().execute(new HttpGet(url)));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Form POST of the given fields; the body as text. */
	public static String POSTUrl(String url, List<NameValuePair> param) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
		return readBody(new DefaultHttpClient().execute(httpPost));
	}

	private static String readBody(HttpResponse response) throws IOException {
		// Any other status, 204 and other 2xx codes included, gives null without the entity being
		// read.
		if (response.getStatusLine().getStatusCode() != 200) {
			return null;
		}
		// UTF-8 applies only when the response names no charset of its own.
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
