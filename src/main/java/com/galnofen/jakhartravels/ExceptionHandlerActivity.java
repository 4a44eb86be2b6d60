/*
 * Shows a retry screen after a crash and reports the crash to a remote exception service. onCreate
 * reads the report fields from the intent extras, adds the user name, the device's ANDROID_ID and
 * a local IPv4 address, and starts ExceptionReportTask only when extras exist and the network is
 * connected. The response is parsed, but nothing from it is kept or shown. Both Retry and Back
 * restart SplashScreen in a fresh task and finish this activity.
 */
package com.galnofen.jakhartravels;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import session.SessionManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExceptionHandlerActivity extends Activity {
	private String dntReport;
	private String stackTrace;
	private String deviceInfo;
	private SessionManager sessionManager;
	webservice.RequestBuilder requestBuilder = new webservice.RequestBuilder();
	private String activityName, versionName;

	TextView errorMessage;
	private ImageButton retryButton;
	utils.NetworkChecker networkChecker;

	private String userName;
	private String androidId, ipAddress;
	Bundle extras;
	webservice.WebServiceClient serviceClient = new webservice.WebServiceClient();

	public class ExceptionReportTask extends AsyncTask<String, Void, String> {

		String Action = "";

		public ExceptionReportTask(String action) {
			this.Action = action;

		}

		@Override
		protected String doInBackground(String... param) {
			return serviceClient.callExceptionService(
					param[0], param[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Empty results and any action other than "insertException" are ignored. Parse errors
			// are swallowed, so a bad reply never disturbs the retry screen.
			if(!result.equals("")){
			if (Action.equals("insertException")) {
				try {
					parseResponse(result, "return");
				} catch (Exception e) {

				}
			} 
			}
		}

	}

	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address) {
							return inetAddress.getHostAddress();
						}
					}
				}
			}
		} catch (SocketException ex) {

		}

		return "";
	}

	/**
	 * Extracts each response element's text into a local variable that is discarded, so this
	 * method has no visible effect beyond parsing.
	 */
	public void parseResponse(String XMLString, String TagName) {
		
		Document doc = serviceClient.parseXml(XMLString);
		NodeList nNode = doc.getElementsByTagName(TagName);

		for (int i = 0; i <= nNode.getLength(); i++) {
			Node fstNode = nNode.item(i);
			if (fstNode instanceof Element) {
				Element Res = (Element) fstNode;
				String response = null;
				try {
					response = Res.getElementsByTagName("response").item(0)
							.getTextContent();
				} catch (Exception e) {
				}

			}
		}

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(ExceptionHandlerActivity.this,
				SplashScreen.class);
		// Clearing the task drops the crashed activity stack, so the app restarts from
		// SplashScreen instead of returning to the screen that failed.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_internet_error);
		errorMessage = (TextView) findViewById(R.id.tv_ErrorMsg);

		retryButton = (ImageButton) findViewById(R.id.btn_Retry);

		// Creating the SessionManager for managing the user session

		sessionManager = new SessionManager(this);

		networkChecker = new utils.NetworkChecker(this);

		extras = getIntent().getExtras();

		// Without extras, nothing is reported and the screen only offers Retry.
		if (extras != null) {
			errorMessage.setText("Please try again");
			dntReport = extras.getString("DNT_REPORT");
			stackTrace = extras.getString("STACKTRACE_REPORT");
			deviceInfo = extras.getString("DEVICEINFO_REPORT");
			activityName = extras.getString("ACTIVITY_NAME");
			versionName = extras.getString("VERSIONNAME_REPORT");
			ipAddress = getLocalIpAddress();
			Log.e("Exception", stackTrace);

			// Logged-out users are reported as "Guest".
			if (sessionManager.isLoggedIn())
				userName = sessionManager.getUserName();
			else
				userName = "Guest";

			// Below Gingerbread the device id is sent as an empty string.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				androidId = "";
			} else
				androidId = Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);

			// With no connection, the report is dropped rather than queued.
			if (networkChecker.isConnected())

			
				try {
					// Ampersands in the free-text fields become &amp;, while versionName,
					// dntReport and ipAddress go unchanged. A null in any escaped field throws
					// here, and the catch drops the report.
					new ExceptionReportTask("insertException")
							.execute("insertException", requestBuilder.buildInsertExceptionRequest(
									"jakhartravels",
									versionName, dntReport, ipAddress,
									androidId.replaceAll("&", "&amp;"),
									activityName.replaceAll("&", "&amp;"),
									userName.replaceAll("&", "&amp;"),
									stackTrace.replaceAll("&", "&amp;"),
									deviceInfo.replaceAll("&", "&amp;")));

				} catch (Exception e) {

				}
		}

		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ExceptionHandlerActivity.this,
						SplashScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();

			}
		});
	}

}
