/*
 * Signs a user in by posting an XML credential document over HTTPS, then builds the account from
 * the parsed response body and the "Login" cookie the server sets. authenticate does all the work
 * in one call. It escapes the user-supplied fields with escapeXml, configures a fresh
 * DefaultHttpClient with headers and a retry policy, and executes the post. It then reads cookies
 * from that same client's cookie store and maps each checked failure to a LoginException carrying
 * localized text. No state is kept between calls, since each call creates its own client.
 */
package net.seltara.smartsuite.remote;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.input.DocumentInfo;
import net.seltara.smartsuite.managers.LoginManager.LoginException;
import net.seltara.smartsuite.response.AppPreferences;
import net.seltara.smartsuite.response.ResponseParser;

import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

public class Authenticator {

	/**
	 * Returns the parsed account with token and tokenExpiry taken from the Login cookie; both stay
	 * null if the server sets no such cookie. Failures reach the caller as LoginException rather
	 * than as a checked exception.
	 */
	public static DocumentInfo authenticate(Context ctx, String domain, String userName, String password){

		String result = "";
		String cookieValue = null;
		Date cookieExpiryDate = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();

		// domain, userName and password are escaped so characters such as < or & do not break the
		// document; the device id is inserted as it is, and ApplicationId is always 0.
		String xml = String.format("<UserCredential><Domain>%s</Domain><UserName>%s</UserName><Password>%s</Password><DeviceId>%s</DeviceId><ApplicationId>%s</ApplicationId><LoginType>SeltaraInternal</LoginType></UserCredential>",
				escapeXml(domain),
				escapeXml(userName),
				escapeXml(password),
				AppPreferences.getAndroidId(ctx),
				0);
		HttpParams params = httpClient.getParams();
		params.setParameter(HTTP.CONTENT_LEN, xml.length());
		params.setParameter(HTTP.CONTENT_TYPE, "application/xml; charset=utf-8");
		params.setParameter("Accept-Encoding", "gzip");
		params.setParameter("Connection", "keep-alive");
		params.setParameter(CoreProtocolPNames.USER_AGENT,
				"SmartSuite, "
				+ "Android "
				+ Build.VERSION.CODENAME
				+ ", ver. "
				+ Build.VERSION.RELEASE);
		// executionCount counts the attempts made so far, so with the >= 3 check a request is
		// tried at most three times. Only NoHttpResponseException or ClientProtocolException
		// triggers a retry; any other IOException fails at once.
		httpClient.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
			@Override
			public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
				boolean resend = false;
				if (executionCount >= 3) {
					// Do not retry if over max retry count
					resend = false;
				} else if (exception instanceof NoHttpResponseException) {
					// Retry if the server dropped connection on us
					resend = true;
				} else if (exception instanceof ClientProtocolException) {
					// Retry on protocol errors as well
					resend = true;
				}
				return resend;
			}
		});

		HttpPost post = new HttpPost("https://api.example/cwws.smartsuite/AuthenticateService.svc/Authenticate");
		post.addHeader(HTTP.CONTENT_TYPE, "application/xml; charset=utf-8");
		post.addHeader("Accept-Encoding", "gzip");

		try {
			post.setEntity(new StringEntity(xml, "UTF-8"));
			HttpResponse response = httpClient.execute(post);
			result = EntityUtils.toString(response.getEntity());
			// The cookie store belongs to this new client, so it only holds cookies from this
			// exchange; if several cookies are named Login, the last one iterated wins.
			for (Cookie c : httpClient.getCookieStore().getCookies()) {
				if (c.getName().equals("Login")) {
					cookieValue = c.getValue();
					cookieExpiryDate = c.getExpiryDate();
				}
			}
			// Parsing happens after the cookie scan; a SAXException here is reported together with
			// the raw response text held in result.
			final DocumentInfo account = ResponseParser.parseAccount(result);
			account.token = cookieValue;
			account.tokenExpiry = cookieExpiryDate;
			return account; // Returned for success
		} catch (UnsupportedEncodingException e) {
			// Thrown if the UTF-8 entity cannot be built; the message appends the request XML and
			// the underlying exception message.
			throw new LoginException(ctx.getString(R.string.http_entity_error)
					+ xml
					+ "'."
					+ ctx.getString(R.string.error_message)
					+ ": "
					+ e.getMessage());
		} catch (IOException e) {
			throw new LoginException(ctx.getString(R.string.io_exception) + e.getMessage());
		} catch (SAXException e) {
			throw new LoginException(ctx.getString(R.string.parsing_error)
					+ ctx.getString(R.string.incorrect_server_response)
					+ result);
		} catch (ParserConfigurationException e) {
			throw new LoginException(ctx.getString(R.string.parsing_error) + e.getMessage());
		}
	}

	// Escapes user input before it is placed into the request XML
	private static String escapeXml(String value) {
		// htmlEncode replaces characters such as <, >, & and quotes with entities; null passes
		// through, and String.format then prints it as "null".
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
