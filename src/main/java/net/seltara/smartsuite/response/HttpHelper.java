/*
 * Sends HTTP requests through Apache HttpClient, creating a new DefaultHttpClient for each call,
 * adding the session token from AppPreferences.getToken as a Login cookie and asking for gzip.
 * Each method reports errors its own way: fetchString rethrows the IOException unchecked,
 * executeGet and postStream print it and return null, and postXml prints it and returns an empty
 * string. postXml also turns a body reporting an unauthenticated user into
 * LoginManager.LoginException. Reading the token throws PreferenceException when no username is
 * stored.
 */
package net.seltara.smartsuite.response;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import net.seltara.smartsuite.managers.LoginManager;

public class HttpHelper {
	/**
	 * The declared IOException is in fact rethrown through sneakyThrow, so callers receive the
	 * same IOException object.
	 */
	public static String fetchString(Context context, String url) throws IOException {
		String token = AppPreferences.getToken(context);
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(url);
		// A missing or expired token gives null, which string concatenation turns into the cookie
		// "Login=null".
		getRequest.addHeader("Cookie", "Login=" + token);
		getRequest.addHeader("Accept-Encoding", "gzip");
		try {
			HttpResponse response = httpClient.execute(getRequest);
			return EntityUtils.toString(response.getEntity());
		} catch (IOException ex) {
			throw HttpHelper.<RuntimeException>sneakyThrow(ex);
		}
	}
	
	public static HttpResponse executeGet(Context context, String url) {
		try {
			String token = AppPreferences.getToken(context);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			final HttpGet httpget = new HttpGet(url);
			// executionCount counts attempts made so far, so counts 1 and 2 allow a retry and 3
			// stops, giving at most three attempts; only timeouts, missing responses and protocol
			// errors qualify, and other IOExceptions fail at once.
			httpClient.setHttpRequestRetryHandler(new HttpRequestRetryHandler()   {
			    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
			    	boolean retry = false;
			    	if (executionCount < 3) {
				        if (exception instanceof SocketTimeoutException) {
				        	retry = true;
				        } else if (exception instanceof NoHttpResponseException) {
				        	retry = true;
				        } else if (exception instanceof ClientProtocolException) {
				        	retry = true;
				        }
			    	}
			        return retry;
			    }
			} );
			HttpParams httpParams = httpClient.getParams();
			// 10 s to open the connection and 120 s of read inactivity before the socket times
			// out.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 120000);
			httpget.setParams(httpParams);
			
			httpget.addHeader("Cookie", "Login=" + token);
			httpget.addHeader("Accept-Encoding", "gzip");
			HttpResponse httpResponse = httpClient.execute(httpget);
			return httpResponse;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// Reached only after the retries are used up or on a non-retried IOException, so callers
		// must check for null.
		return null;
	}
	
	/**
	 * Returns "" on IOException, which a caller cannot tell apart from an empty response body.
	 */
	public static String postXml(Context context, String url, String xml) {
		String token = AppPreferences.getToken(context);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Content-Type", "application/xml; charset=utf-8");
			httpPost.addHeader("Cookie", "Login=" + token);
			httpPost.addHeader("Accept-Encoding", "gzip");
			httpPost.setEntity(new StringEntity(xml, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			String responseText = EntityUtils.toString(response.getEntity());
			// An authentication failure arrives inside an ordinary response body, so the text is
			// searched and the LoginException leaves through sneakyThrow without being declared.
			if (responseText.contains("User is not authenticated")) {
				throw HttpHelper.<RuntimeException>sneakyThrow(new LoginManager.LoginException("User is not authenticated"));
			}
			return responseText;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return "";
	}
		
	public static HttpResponse postStream(Context context, String url, FileInputStream stream) {
		try {
			String token = AppPreferences.getToken(context);
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Content-Type", "application/xml; charset=utf-8");
			httpPost.addHeader("Cookie", "Login=" + token);
			httpPost.addHeader("Accept-Encoding", "gzip");
			// available() serves as the content length; for a FileInputStream it estimates the
			// bytes still left to read.
			httpPost.setEntity(new InputStreamEntity(stream, stream.available()));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// The body is read into memory first, since shutting down closes its stream.
			httpResponse.setEntity(new BufferedHttpEntity(httpResponse.getEntity()));
			httpClient.getConnectionManager().shutdown();
			return httpResponse;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Same erasure trick as in AppPreferences, letting a checked exception leave without being
		// declared.
		throw (T) thrown;
	}
}
