/*
 * A single blocking helper that form-posts name/value pairs and returns the parsed JSON reply, or
 * null on any failure. Since it does network I/O, Android requires callers to run it off the main
 * thread.
 */
package altetix.livorno;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Posts form parameters to the agency's web service and parses its JSON reply.
 */
public class JSONfunctions {

	/**
	 * Posts the pairs form-encoded (UTF-8) to url. Returns the reply as a JSONObject, or null when
	 * the request or the parse fails.
	 */
	public static JSONObject getJSONfromURL(String url, ArrayList<NameValuePair> pairs) {
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : pairs) {
				// Joins the pairs as a=1&b=2; an empty list posts an empty body.
				if (body.length() > 0) body.append('&');
				// String.valueOf turns a null value into the text "null" rather than throwing.
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout is 30 s, one for connecting and one for each read, so a silent server
			// ends in the catch and a null result.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Turning on output makes HttpURLConnection send a POST.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
			// getInputStream throws on an HTTP error status such as 404, which also ends in a null
			// result.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			Utils.CopyStream(is, reply);
			// A reply that isn't a JSON object, for example a bare array, fails here and gives
			// null.
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection or parse " + e.toString());
			return null;
		}
	}

}
