/*
 * Handles the password-reset request screen. onCreate sets up the back and submit buttons. The
 * submit handler checks connectivity, the email and the mobile number, then shows a blocking
 * progress dialog and starts ForgetPasswordTask, which calls the web service off the UI thread.
 * onPostExecute dismisses the dialog and sends an empty result to InternetErrorActivity; any other
 * result is parsed into the shared status and statusMessage fields and shown in an alert. Only
 * status "1" closes the screen when OK is tapped.
 */
package com.galnofen.jakhartravels;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnofen.jakhartravels.activitybase.BaseActivity;

import session.SessionManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Activity_ForgotPassword extends BaseActivity {
	private EditText emailField;
	private EditText mobileField;
	private Button submitButton;
	private utils.NetworkChecker networkChecker;
	private ProgressDialog progressDialog;
	String status;
	webservice.WebServiceClient serviceClient = new webservice.WebServiceClient();
	SessionManager sessionManager = new SessionManager(this);
	private String statusMessage;
	int userId;
	webservice.RequestBuilder requestBuilder = new webservice.RequestBuilder();
	private String activityName = "Activity_ForgotPassword";

	/**
	 * Reads every TagName element into status and statusMessage, so the last matching element
	 * wins. A missing child is swallowed and leaves that field at its earlier value.
	 */
	public void parseForgetPasswordResponse(String XMLString, String TagName) {
		
		Document doc = serviceClient.parseXml(XMLString);
		NodeList nNode = doc.getElementsByTagName(TagName);
		if (nNode.getLength() > 0) {
			for (int i = 0; i <= nNode.getLength(); i++) {
				Node fstNode = nNode.item(i);
				if (fstNode instanceof Element) {
					Element Res = (Element) fstNode;

					try {
						statusMessage = Res.getElementsByTagName("StatusMessage").item(0).getTextContent();
					} catch (Exception e) {
					}
					try {
						status = Res.getElementsByTagName("Status").item(0).getTextContent();
					} catch (Exception e) {
					}

				}

			}

		}
	}

	@Override
	public void onBackPressed() {
		finish();
		try {
			overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
		} catch (Exception e) {
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpassword);

		emailField = (EditText) findViewById(R.id.et_EmailAddress);
		mobileField = (EditText) findViewById(R.id.et_MobileNo);
		submitButton = (Button) findViewById(R.id.btn_submit);

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle_Base);

		txtTitle.setText(R.string.Forgot_Password);

		ImageButton btnBack = (ImageButton) findViewById(R.id.ib_menuButton);
		btnBack.setImageResource(R.drawable.ic_action_back);

		userId = sessionManager.getMemberId();
		networkChecker = new utils.NetworkChecker(this);

		// This replaces the process-wide default handler, so crashes are reported under whichever
		// activity installed its handler most recently.
		Thread.setDefaultUncaughtExceptionHandler(new utils.CrashHandler(this, activityName));
		
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				try {
					overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
				} catch (Exception e) {
				}
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!(networkChecker.isConnected()))
					utils.AlertUtils.showMessage(Activity_ForgotPassword.this,
							getString(R.string.networkConnection));
				else {
					// An empty email shows validEmail. Only non-empty text goes on to the pattern
					// check.
					if (!(emailField.getText().toString().length() > 0) || (emailField.getText().toString() == null)) {
						utils.AlertUtils.showMessage(Activity_ForgotPassword.this, getString(R.string.validEmail));
					}
					 else 
						 if(!emailField.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")){
							 utils.AlertUtils.showMessage(Activity_ForgotPassword.this,
								getString(R.string.EnterValidEmailAddress));
							} else 
								if (mobileField.getText().toString().length() < 10) {
						utils.AlertUtils.showMessage(Activity_ForgotPassword.this, getString(R.string.validPhone));
					} 
				else {
					// Resetting status before each request means a response without a Status
					// element is treated as a failure, not as the previous result.
					status = "0";

					try {
						progressDialog = new ProgressDialog(Activity_ForgotPassword.this);
						progressDialog.setIndeterminate(true);
						progressDialog.setMessage(getString(R.string.VerifyEmail));

						// The dialog cannot be cancelled, so the user cannot submit again until
						// onPostExecute dismisses it.
						progressDialog.setCancelable(false);
						progressDialog.show();

						// The first argument becomes param[0], the service method name. The built
						// request becomes param[1]. The constructor's action selects the branch in
						// onPostExecute.
						new ForgetPasswordTask("ForgetPassword").execute("ForgetPassword",
								requestBuilder.buildForgetPasswordRequest(
										userId, emailField.getText()
												.toString(), mobileField
												.getText().toString()));
					} catch (Exception ex) {
					}

				}
				}

			}
		});

	}

	public class ForgetPasswordTask extends AsyncTask<String, Void, String> {
		String action = "";

		public ForgetPasswordTask(String action) {
			this.action = action;
		}

		@Override
		protected String doInBackground(String... param) {
			return serviceClient.callWebService(param[0], param[1]);
		}

		@Override
		protected void onPostExecute(String result) {

			// An empty result opens InternetErrorActivity without finishing this screen, so going
			// back returns to the filled-in form.
			if (result.equals("")) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
				Intent intent = new Intent(
						Activity_ForgotPassword.this,
						InternetErrorActivity.class);
				startActivity(intent);
			} else
			if(action.equals("ForgetPassword")){
				
				try {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
				} catch (Exception ignore) {
				}

				parseForgetPasswordResponse(result, "SendFeedBack");

				AlertDialog.Builder AlertBox;

				// On success, tapping OK closes the dialog and the activity. On failure, only the
				// dialog closes, so the user can correct the fields and resubmit.
				if (status.equalsIgnoreCase("1")) {
					AlertBox = new AlertDialog.Builder(Activity_ForgotPassword.this);

					AlertBox.setMessage(statusMessage)
							.setTitle(
									getString(R.string.alert))
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {

											dialog.cancel();

											finish();
											try {
												overridePendingTransition(
														R.anim.slide_right,
														R.anim.slide_left);
											} catch (Exception e) {
											}

										}
									});

				} else {

					AlertBox = new AlertDialog.Builder(Activity_ForgotPassword.this);

					AlertBox.setMessage(statusMessage)
							.setTitle(
									getString(R.string.alert))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {

											dialog.cancel();

										}
									});

				}
				AlertDialog MyAlert = AlertBox.create();
				MyAlert.show();
			}
		}
	}

}
