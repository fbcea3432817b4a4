/*
 * Fetches a URL with an HTTP GET whose query string is built from name/value pairs. It returns the
 * whole response body as an in-memory stream, so the parsers can read it after the connection has
 * been closed.
 */
package net.lanranor.appgrade.obsolete.photo.flickr.json;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import net.lanranor.contentmanager.RestManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class JsonDownloader {
	
	public static InputStream downloadJson(List<NameValuePair> params, String url) {
		InputStream is = null;
		// The body is read into memory, so the client's connections can be shut down here.
		DefaultHttpClient httpClient = new DefaultHttpClient(); 
		
		try {
			 // The pairs are percent-encoded as UTF-8 and joined with '&', e.g. method=x and
			 // format=json give method=x&format=json.
			 String paramString = URLEncodedUtils.format(params, "utf-8");
			 
			 url = RestManager.resolve(url) + "?" + paramString;
			 HttpGet httpGet = new HttpGet(url);
		  
			 HttpResponse httpResponse = httpClient.execute(httpGet); 
			 HttpEntity httpEntity = httpResponse.getEntity(); 
			 is = new ByteArrayInputStream(EntityUtils.toByteArray(httpEntity));

		} catch (Exception e) {
			// A failure while building, sending or reading the request is only printed, and is
			// stays null. Callers therefore receive null rather than an exception.
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return is;
	}
}
