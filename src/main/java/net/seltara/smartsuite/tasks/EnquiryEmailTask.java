/*
 * Sends an enquiry form as a single HTTP GET to a mail service and shows whether it was accepted.
 * The constructor URL-encodes every field once, fetchResponse puts them into the query string, and
 * ResponseParser reads the XML reply. A non-zero ErrorCode, a missing reply or any parse error
 * counts as failure. On success the task shows a toast and opens LoginActivity. On failure it only
 * shows a toast, so the user can try again.
 */
package net.seltara.smartsuite.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.activities.LoginActivity;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class EnquiryEmailTask extends AsyncTask {

	private final Context context;

	private String recipientEmail;
	private String name;
	private String company;
	private String phone;
	private String message;
	private String fromEmail;

	private ProgressDialog progressDialog;

	@Override
	protected Object doInBackground(Object[] params) {
		return sendEnquiry();
	}

	protected void onPostExecute(Object result) {
		onEnquirySent((Boolean) result);
	}

	/**
	 * name, company, phone and message must be non-null because URLEncoder.encode throws on null.
	 * Spaces become '+', so "a b" is sent as "a+b".
	 */
	public EnquiryEmailTask(Context context, String recipientEmail, String name, String company, String phone, String message, String fromEmail) {
		this.context = context;
		try {
			this.recipientEmail = recipientEmail == null ? null : URLEncoder.encode(recipientEmail, "utf-8");
			this.name = URLEncoder.encode(name, "utf-8");
			this.company = URLEncoder.encode(company, "utf-8");
			this.phone = URLEncoder.encode(phone, "utf-8");
			this.message = URLEncoder.encode(message, "utf-8");
			this.fromEmail = fromEmail == null ? null : URLEncoder.encode(fromEmail, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(context, null, context.getString(R.string.sending_request), true, false);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception ignored) {
			}

		}
		Toast.makeText(context, R.string.request_not_send, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A null response, after a timeout or any IO error in fetchResponse, counts as failure without
	 * parsing.
	 */
	protected Boolean sendEnquiry(Void... params) {
		String content = null;
		try {
			content = fetchResponse();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		}

		return content == null? false : new ResponseParser().parseResponse(new ByteArrayInputStream(content.getBytes()));
	}

	protected void onEnquirySent(Boolean result) {
		// A dialog already dismissed or never shown is tolerated by the surrounding catch.
		super.onPostExecute(result);

		try {
			progressDialog.dismiss();
			progressDialog = null;
		} catch (Exception ignored) {
		}

		// A refused or failed request leaves the form open to send again.
		if (!result) {
			Toast.makeText(context, R.string.request_not_send, Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(context, R.string.request_send_succesfull, Toast.LENGTH_SHORT).show();

		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	/**
	 * The body fields are joined with encoded line breaks (%0A) and encoded spaces (%20) in the
	 * format "Name: …\nCompany: …". The connection manager is shut down after each request because
	 * every call creates a new client.
	 */
	private String fetchResponse() throws SocketTimeoutException {
		String answer = null;
		DefaultHttpClient client = new DefaultHttpClient();

		String url = "https://mailer.example/linkgenerator/mail.php?destemail=" + recipientEmail + "&body=Name:%20"
				+ name + "%0ACompany:%20" + company + "%0APhone%20number:%20" + phone + "%0AMessage:%20" + message + "&fromemail=" + fromEmail + "&subject=MOBILE%20APPLICATION%20ENQUIRY";
		if (!TextUtils.isEmpty(url)) {
			HttpGet get = new HttpGet(url);
			get.addHeader("Content-Type", "text/xml; charset=utf-8");
			get.addHeader("Accept-Encoding", "gzip");
			try {
				// Protocol and IO failures are logged and leave answer null.
				answer = EntityUtils.toString(client.execute(get).getEntity());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			client.getConnectionManager().shutdown();
		}
		return answer;
	}

	/**
	 * Succeeds unless the reply contains an ErrorCode element with a non-zero value. For example,
	 * <ErrorCode>3</ErrorCode> fails, and a reply with no ErrorCode passes. Malformed XML or a
	 * non-numeric code ends in the catch and also fails.
	 */
	public class ResponseParser {
		private int errorCode;

		public Boolean parseResponse(InputStream is) {

			Boolean result = true;

			try {
				XmlPullParser xmlParser = Xml.newPullParser();
				xmlParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				xmlParser.setInput(is, null);

				int event = 0;

				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
						case XmlPullParser.START_TAG:
							// Each tag name is stored in the outer class's name field.
							name = xmlParser.getName();
							if (name.equals("ErrorCode")) {
								errorCode = Integer.parseInt(xmlParser.nextText());
							}

							break;

						default:
							break;
					}
					event = xmlParser.next();
				}
				if (errorCode != 0) {
					result = false;
					return result;
				}
			} catch (Exception e) {
				return result = false;
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	}
}
