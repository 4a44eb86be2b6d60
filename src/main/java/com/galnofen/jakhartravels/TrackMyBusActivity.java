/*
 * Shows live tracking for one booking. fetchBusLocation reads orderNo and pnrNo from the launching
 * intent and the member id from SessionManager. It builds a GetBusLocation request and sends it
 * through BusLocationTask off the main thread. onPostExecute runs on the main thread and hides the
 * loading dialog. It then either opens InternetErrorActivity on an empty reply or parses
 * BusLocation elements into busUrl, busStatus and busMessage. A non-empty busUrl is loaded in the
 * WebView; otherwise a message dialog appears whose OK closes the screen.
 */
package com.galnofen.jakhartravels;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnofen.jakhartravels.activitybase.BaseActivity;

import session.SessionManager;

import webservice.RequestBuilder;
import webservice.WebServiceClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Track MY Bus Screen
 *
 * This Class is use for selecting track my bus page.
 */

public class TrackMyBusActivity extends BaseActivity {

    SessionManager sessionManager;

    WebView busWebView;

    /**
     * Both helpers are created with the activity and reused for the request and for parsing the
     * reply.
     */
    RequestBuilder requestBuilder = new RequestBuilder();
    WebServiceClient webServiceClient = new WebServiceClient();

    /**
     * orderNo and pnrNo become 0 when the intent lacks the extra; all three are passed as-is to
     * the request builder.
     */
    int userId, orderNo, pnrNo;

    /**
     * The reply fields start as "" and only parseBusLocation writes them; onPostExecute treats ""
     * as absent.
     */
    String busUrl = "";
    String busStatus = "";
    String busMessage = "";

    TextView screenTitleText;

    ImageButton backButton;

    private ProgressDialog loadingDialog;

    /**
     * Declare this override method to handle Back button click functionality.
     */

    @Override
    public void onBackPressed() {

        // Unlike TicketPrintActivity, this only finishes, so the previous screen in the back stack
        // shows again.
        finish();
        try {
            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
        } catch (Exception e) {
        }

    }

    /**
     * @param savedInstanceState This method is use for Initialize the objects.
     *                           savedInstanceState keeps the current data for a screen.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_track_my_bus);

        fetchBusLocation();
    }

    /**
     * Fetch Bus Live Location
     */

    public void fetchBusLocation() {

        Intent intent = getIntent();

        orderNo = intent.getIntExtra("orderNo", 0);

        pnrNo = intent.getIntExtra("pnrNo", 0);

        backButton = (ImageButton) findViewById(R.id.ib_menuButton);
        screenTitleText = (TextView) findViewById(R.id.txtTitle_Base);
        backButton.setImageResource(R.drawable.ic_action_back);

        sessionManager = new SessionManager(TrackMyBusActivity.this);

        userId = sessionManager.getMemberId();

        backButton.setOnClickListener(new View.OnClickListener() {

            /**
             * Back Button Click functionality
             *
             * @param view
             */
            @Override
            public void onClick(View view) {
                finish();
                try {
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                } catch (Exception e) {
                }
            }
        });

        busWebView = (WebView) findViewById(R.id.wvTrackMyBus);
        WebSettings webSettings = busWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        screenTitleText.setText(R.string.track_my_bus);

        // Not cancelable, so the dialog stays until onPostExecute dismisses it.
        try {
            loadingDialog = new ProgressDialog(TrackMyBusActivity.this);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.setCancelable(false);
        } catch (Exception e) {
        }

        loadingDialog.show();

        // doInBackground replaces the action given here with params[0], which is the same
        // GetBusLocation string.
        BusLocationTask busLocationTask = new BusLocationTask("GetBusLocation");
        String methodName = "GetBusLocation";
        String strRequest = requestBuilder.getBusLocationRequest(userId, orderNo, pnrNo);

        // From Honeycomb on, execute runs tasks one at a time on a shared serial queue. The
        // thread-pool executor lets this request run beside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            busLocationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, methodName, strRequest);
        } else {
            busLocationTask.execute(methodName, strRequest);
        }

    }

    /**
     * This method is use for Showing Message dialog
     * @param message
     */
    public void showMessageDialog(String message) {

        // Used for both the no-data and server-message cases. It is not cancelable, so OK is the
        // only way to close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(TrackMyBusActivity.this);

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    /**
                     *  Responsible to go back on click on ok button
                     * @param dialog
                     * @param id
                     */
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                        // onBackPressed finishes the activity with the slide animation, so closing
                        // the message also leaves the screen.
                        onBackPressed();

                    }
                });
        AlertDialog alert = builder.create();

        Window window = alert.getWindow();
        // The animation style is set on the window before show so that it applies to the dialog's
        // entrance.
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        alert.show();
    }

    /**
     * Takes the SOAP method name and request body as params[0] and params[1] and returns the raw
     * reply string; onPostExecute treats an empty reply as failure.
     */
    public class BusLocationTask extends AsyncTask<String, Void, String> {

        String action;

        public BusLocationTask(String action) {
            this.action = action;
        }

        @Override
        protected String doInBackground(String... params) {

            action = params[0];

            return webServiceClient.callWebService(params[0], params[1]);
        }

        /**
         * Called after Service execute from Above
         *
         * @param result
         */
        @Override
        protected void onPostExecute(String result) {

            // An empty reply counts as a network failure. The screen is replaced by
            // InternetErrorActivity, with the caller extra naming this screen.
            if (result.equals("")) {

                if (null != loadingDialog) {
                    if (loadingDialog.isShowing()) {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                }

                Intent intent = new Intent(TrackMyBusActivity.this, InternetErrorActivity.class);
                intent.putExtra("caller", "TrackMyBusActivity");
                startActivity(intent);
                finish();
            } else {

                if (action.equals("GetBusLocation")) {

                    if (null != loadingDialog) {
                        if (loadingDialog.isShowing()) {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception e) {

                            }
                        }
                    }

                    parseBusLocation(result, "BusLocation");

                    // Worked cases: URL, STATUS and Message all missing gives "No data found". URL
                    // missing with Message "X" gives a dialog reading X. STATUS alone, with no URL
                    // or Message, gives a dialog with empty text.
                    if (busUrl.equals("") && busMessage.equals("") && busStatus.equals("")) {

                        showMessageDialog("No data found");

                    } else if (busUrl.equals("")) {

                        showMessageDialog(busMessage);

                    }

                    // Any non-empty URL is loaded with no dialog, whatever STATUS and Message
                    // hold; busStatus is used only in the no-data check above.
                    if (!busUrl.equals("")) {

                        busWebView.loadUrl(busUrl);

                    }

                }
            }
        }
    }

    /**
     * This reads URL, STATUS and Message from each element named xmlTagName, and later elements
     * overwrite earlier ones. Each tag is read in its own try, so a missing one keeps only its
     * own field's old value. Fields start as "", so a tag never read stays empty.
     */
    public void parseBusLocation(String soapResponseString, String xmlTagName) {

        // Each tag is looked up inside its own element, and only item(0) is read, so an element
        // with several URL children yields its first one.
        Document doc = webServiceClient.parseXml(soapResponseString);
        NodeList nodeList = doc.getElementsByTagName(xmlTagName);

        if (nodeList.getLength() > 0) {
            for (int i = 0; i <= nodeList.getLength(); i++) {

                // The cast holds because getElementsByTagName returns only elements.
                Element element = (Element) nodeList.item(i);

                if (element != null) {

                    try {

                        busUrl = element.getElementsByTagName("URL").item(0)
                                .getTextContent();

                    } catch (Exception e) {

                    }

                    try {

                        busStatus = element.getElementsByTagName("STATUS").item(0)
                                .getTextContent();

                    } catch (Exception e) {

                    }

                    try {

                        busMessage = element.getElementsByTagName("Message").item(0)
                                .getTextContent();

                    } catch (Exception e) {

                    }
                }
            }
        }
    }
}
