/*
 * Builds a shared screen frame with a slide-up menu panel that routes taps to other screens, gated
 * by per-item permission flags stored in the session. onCreate inflates the layout, reads the
 * installed version code, splits the permission string, binds menu views to the single onClick
 * handler, and fills the header from the session's login data. The update button runs
 * VersionCheckTask on a background thread. Its reply is parsed by parseVersionInfo into fields,
 * saved to the session, and compared with the installed version to pick which dialog to show. The
 * logout, exit and version-result dialogs all reuse the dialog field and the exitdialog layout.
 */
package com.galnofen.jakhartravels.activitybase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import webservice.RequestBuilder;
import webservice.WebServiceClient;

import com.galnofen.jakhartravels.AboutUsActivity;
import com.galnofen.jakhartravels.Activity_ContactUs;
import com.galnofen.jakhartravels.CancellationActivity;
import com.galnofen.jakhartravels.DisabledActivity;
import com.galnofen.jakhartravels.FeedbackActivity;
import com.galnofen.jakhartravels.GalleryActivity;
import com.galnofen.jakhartravels.LoginActivity;
import com.galnofen.jakhartravels.MyBookingActivity;
import com.galnofen.jakhartravels.R;
import com.galnofen.jakhartravels.SelectJourneyActivity;
import com.galnofen.jakhartravels.TermsConditionActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import session.SessionManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The activity is its own click listener, so every menu row and button wired in onCreate is
 * dispatched through onClick by view id.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    //declare variable for sliding menu layout
    public TextView titleText;
    /**
     * These header and frame views are looked up in onCreate and are public, so code outside this
     * class can reach them once onCreate has run.
     */
    public ImageButton menuButton;
    public SlidingUpPanelLayout slidingLayout;
    public FrameLayout contentFrame;
    private TextView userNameText, mobileText, emailText;
    private LinearLayout homeLayout, myBookingsLayout, cancellationLayout, galleryLayout, feedbackLayout, aboutUsLayout, contactUsLayout, termsLayout, privacyPolicyLayout;
    private Button updateButton, logoutButton, exitButton;

    /**
     * Created in onCreate before any other session read; it holds login state, member id, menu
     * permissions and the values saved after a version check.
     */
    private SessionManager session;
    private String userName, mobile, email;
    /**
     * memberId starts at 0 and is replaced from the session in onCreate, then sent in the
     * version-check request; surchargeFlag is filled by parseVersionInfo.
     */
    private int memberId = 0, surchargeFlag;

    /**
     * Comma-separated flags from the session, split in onCreate. onClick reads indexes 0, 2, 3,
     * 14, 15 and 16, and a value of "0" means the item is disabled, so the stored string needs at
     * least 17 entries for every check to find its flag.
     */
    private String[] menuPermissions;
    /**
     * Shared by the logout, exit and version-result dialogs; each button listener cancels
     * whichever dialog was last assigned here.
     */
    private Dialog dialog;

    /**
     * Clears the selected state of seven menu rows and then marks the given row, so at most one of
     * those rows shows as selected; the terms and privacy rows are not touched.
     */
    private void selectMenuItem(LinearLayout linearLayout) {
        homeLayout.setSelected(false);
        myBookingsLayout.setSelected(false);
        cancellationLayout.setSelected(false);
        feedbackLayout.setSelected(false);
        aboutUsLayout.setSelected(false);
        contactUsLayout.setSelected(false);
        galleryLayout.setSelected(false);

        linearLayout.setSelected(true);
    }

    @Override
    public void onClick(View v) {

        Intent intent;

        // The menu button opens or closes the panel and then falls through to the slide animation
        // at the end of onClick.
        if (v.getId() == R.id.ib_menuButton) {

            toggleSlidingPanel();

        } else if (v.getId() == R.id.linearHome) {
            selectMenuItem(homeLayout);

            // Index 0 gates the home row; "0" opens DisabledActivity and returns early, so no
            // slide animation runs.
            if (menuPermissions[0].equals("0")) {
                Intent i = new Intent(getApplicationContext(), DisabledActivity.class);
                startActivity(i);
                return;
            } else {
                intent = new Intent(BaseActivity.this, SelectJourneyActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity in the task so
                // SelectJourneyActivity is left alone, and finish closes this one too.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

        } else if (v.getId() == R.id.linearMyBookings) {
            // On these rows the selection is cleared rather than set; index 2 gates My Bookings.
            myBookingsLayout.setSelected(false);
            if (menuPermissions[2].equals("0")) {
                Intent i = new Intent(getApplicationContext(), DisabledActivity.class);
                startActivity(i);
                return;
            } else {
                intent = new Intent(BaseActivity.this, MyBookingActivity.class);
                startActivity(intent);
            }

        } else if (v.getId() == R.id.linearGallery) {
            // The gallery has no permission check; the soft keyboard is hidden first when a view
            // holds focus, and any failure there is ignored so the gallery still opens.
            galleryLayout.setSelected(false);
            intent = new Intent(BaseActivity.this, GalleryActivity.class);
            try {
                if (getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            } catch (Exception e) {
            }
            startActivity(intent);

        } else if (v.getId() == R.id.linearCancellation) {
            cancellationLayout.setSelected(false);
            // Index 3 gates cancellation.
            if (menuPermissions[3].equals("0")) {
                Intent i = new Intent(getApplicationContext(), DisabledActivity.class);
                startActivity(i);
                return;
            } else {
                intent = new Intent(BaseActivity.this, CancellationActivity.class);
                startActivity(intent);
            }

        } else if (v.getId() == R.id.linearFeedback) {
            // Indexes 15, 16 and 14 gate feedback, contact and about; in these branches the
            // selection is cleared only when the item is allowed.
            if (menuPermissions[15].equals("0")) {
                Intent i = new Intent(getApplicationContext(), DisabledActivity.class);
                startActivity(i);
                return;
            } else {
                feedbackLayout.setSelected(false);
                intent = new Intent(BaseActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }

        } else if (v.getId() == R.id.linearContactUs) {
            if (menuPermissions[16].equals("0")) {
                Intent i = new Intent(getApplicationContext(), DisabledActivity.class);
                startActivity(i);
                return;
            } else {
                contactUsLayout.setSelected(false);
                intent = new Intent(BaseActivity.this, Activity_ContactUs.class);
                startActivity(intent);
            }

        } else if (v.getId() == R.id.linearAboutUs) {
            if (menuPermissions[14].equals("0")) {
                Intent i = new Intent(getApplicationContext(), DisabledActivity.class);
                startActivity(i);
                return;
            } else {
                aboutUsLayout.setSelected(false);
                intent = new Intent(BaseActivity.this, AboutUsActivity.class);
                startActivity(intent);
            }

        } else if (v.getId() == R.id.ivMenuUpdate) {

            // The non-cancelable progress dialog stays up until VersionCheckTask.onPostExecute
            // dismisses it. The task gets the web method name and a request built from memberId,
            // and the branch returns early so no slide animation runs.
            progressDialog = new ProgressDialog(BaseActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            VersionCheckTask versionCheckTask = new VersionCheckTask("ApplicationVersionCheck");
            versionCheckTask.execute("ApplicationVersionCheck", requestBuilder.buildVersionCheckRequest(memberId));
            return;

        } else if (v.getId() == R.id.ivMenuLogout) {

            // For a logged-in user a confirmation dialog is shown. Its positive button marks the
            // session logged out but keeps the stored name, mobile and email, resets the member id
            // to 0, and opens LoginActivity as the only activity in a new task.
            if (session.isLoggedIn()) {

                dialog = new Dialog(BaseActivity.this);
                dialog.setTitle(getResources().getString(R.string.alert));
                dialog.setContentView(R.layout.exitdialog);
                dialog.setCancelable(false);
                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText(getResources().getString(R.string.aresurelogout));
                Button btnPositive = (Button) dialog.findViewById(R.id.btnPositive);
                Button btnNegative = (Button) dialog.findViewById(R.id.btnNegative);
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        dialog.cancel();
                        session.updateLoginSession(false, userName, mobile, email);
                        session.setMemberId(0);
                        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        try {
                            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                        } catch (Exception e) {
                        }
                    }

                });
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.cancel();
                    }

                });
                dialog.show();
                return;

            } else {
                // A guest sees this button labelled Login (set in onCreate), so the branch resets
                // login, guest and member data to empty values and goes straight to LoginActivity
                // without asking.
                session.setMemberId(0);
                session.setLoginFlag(false);
                session.createLoginSession(false, "", "", "");
                session.setGuestFlag(false);

                intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        } else if (v.getId() == R.id.ivMenuExit) {
            // Exit asks for confirmation with the same layout but no window title; confirming
            // finishes the activity and then ends the whole process with System.exit(0).
            dialog = new Dialog(BaseActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.exitdialog);
            dialog.setCancelable(false);
            Button btnPositive = (Button) dialog.findViewById(R.id.btnPositive);
            Button btnNegative = (Button) dialog.findViewById(R.id.btnNegative);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                    finish();
                    System.exit(0);
                }

            });
            btnNegative.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                }

            });
            dialog.show();
            return;

        } else if (v == termsLayout) {
            intent = new Intent(BaseActivity.this, TermsConditionActivity.class);
            startActivity(intent);

        } else {
            // Any view not matched above returns without starting an activity or animating.
            return;
        }
        // Reached only by branches that did not return; the slide animation applies to the
        // activity just started, and a failure here is ignored.
        try {
            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);

        } catch (Exception e) {
        }
    }

    /**
     * requestBuilder builds the version-check request body; webService sends it and parses the XML
     * reply. Both are created with each activity instance.
     */
    RequestBuilder requestBuilder = new RequestBuilder();
    WebServiceClient webService = new WebServiceClient();
    private ProgressDialog progressDialog;

    /**
     * Installed version code read in onCreate and compared with serverVersionCode in
     * onPostExecute.
     */
    private int versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_base);

        titleText = (TextView) findViewById(R.id.txtTitle_Base);
        menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // Initialize session manager object
        session = new SessionManager(this);
        // get the current version code
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionCode comes from the package info of this app's own package name.
        versionCode = pinfo.versionCode;

        //get menu permission and split
        menuPermissions = session.getMenuPermissions().split(",");

        // Get references to the menu views
        userNameText = (TextView) findViewById(R.id.tv_userName);
        mobileText = (TextView) findViewById(R.id.tv_mobile);
        emailText = (TextView) findViewById(R.id.tv_email);
        homeLayout = (LinearLayout) findViewById(R.id.linearHome);
        myBookingsLayout = (LinearLayout) findViewById(R.id.linearMyBookings);
        cancellationLayout = (LinearLayout) findViewById(R.id.linearCancellation);
        galleryLayout = (LinearLayout) findViewById(R.id.linearGallery);
        feedbackLayout = (LinearLayout) findViewById(R.id.linearFeedback);
        aboutUsLayout = (LinearLayout) findViewById(R.id.linearAboutUs);
        contactUsLayout = (LinearLayout) findViewById(R.id.linearContactUs);
        termsLayout = (LinearLayout) findViewById(R.id.linearTermsAndCondition);
        privacyPolicyLayout = (LinearLayout) findViewById(R.id.linearPrivacyPolicy);
        updateButton = (Button) findViewById(R.id.ivMenuUpdate);
        logoutButton = (Button) findViewById(R.id.ivMenuLogout);
        exitButton = (Button) findViewById(R.id.ivMenuExit);
        whatsappImage = (ImageView) findViewById(R.id.img_whatsapp);

        // Set on click listener
        menuButton.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        myBookingsLayout.setOnClickListener(this);
        cancellationLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        contactUsLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        // Session values are copied into fields so the logout confirmation can pass name, mobile
        // and email back when it marks the session logged out.
        memberId = session.getMemberId();
        userName = session.getUserName();
        mobile = session.getMobile();
        email = session.getEmail();

        // Guests see "Hi Guest" and a Login label on the logout button; onClick uses the same
        // isLoggedIn test to choose its branch.
        if (!session.isLoggedIn()) {
            logoutButton.setText("Login");
            mobileText.setText("Hi Guest");
        } else {
            userNameText.setText(userName);
            mobileText.setText(mobile);
            emailText.setText(email);
            logoutButton.setText("Logout");
        }

        // The WhatsApp icon is shown only when the session holds a non-empty number, and
        // TextUtils.isEmpty treats null and "" alike.
        if (!TextUtils.isEmpty(session.getWhatsappNumber())) {
            whatsappImage.setVisibility(View.VISIBLE);
            whatsappImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean isWhatsappInstalled = isWhatsAppInstalled("com.whatsapp");
                    boolean isWhatsAppBusinessInstalled = isWhatsAppBusinessInstalled("com.whatsapp.w4b");


                    // If either WhatsApp or WhatsApp Business is installed, a VIEW intent for the
                    // api.whatsapp.com send link with the stored number is started, and the system
                    // picks the handler that opens it.
                    if (isWhatsappInstalled || isWhatsAppBusinessInstalled) {

                        Intent sendIntent = new Intent("android.intent.action.VIEW");

                        sendIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + session.getWhatsappNumber()));
                        startActivity(sendIntent);


                    } else {
                        // Neither app is installed: open the store page for WhatsApp
                        try {
                            // With neither app present, the market: scheme is tried first; if no
                            // store app can handle it, the web store page opens instead, and any
                            // other failure is swallowed.
                            Uri uri = Uri.parse("market://details?id=com.whatsapp");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException anf) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")));
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } else {
            whatsappImage.setVisibility(View.GONE);
        }
    }

    ImageView whatsappImage;

    /**
     * Returns true when the package manager knows the given package and false when it throws
     * NameNotFoundException; it is called with the regular WhatsApp package id.
     */
    private boolean isWhatsAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Runs the same test as isWhatsAppInstalled and is called with the business app's package id;
     * since each method takes the name as an argument, the two give the same answer for the same
     * name.
     */
    private boolean isWhatsAppBusinessInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * parseVersionInfo fills these from the server reply and onPostExecute reads them; each keeps
     * its previous value (0 or null at first) when its tag is missing or cannot be parsed.
     */
    private int serverVersionCode;
    private int downloadType;
    private int isDisplay;
    private String whatsNew;
    private int isUploading;
    private String uploadingMessage;
    private String whatsappNumber;

    /**
     * Reads the Status and StatusMessage text of each element named tagName, with each lookup in
     * its own try so a missing child does not stop the loop.
     */
    public void parseStatusResponse(String response, String tagName) {
        Document parser = webService.parseXml(response);
        NodeList nlStatus = parser.getElementsByTagName(tagName);
        if (nlStatus.getLength() > 0) {
            // The bound runs one past the last index, where item returns null and the null check
            // skips it.
            for (int i = 0; i <= nlStatus.getLength(); i++) {
                Element elementStatus = (Element) nlStatus.item(i);
                if (elementStatus == null)
                    continue;

                String status, message;
                try {
                    status = elementStatus.getElementsByTagName("Status")
                            .item(0).getTextContent();
                } catch (Exception e) {
                }
                try {
                    message = elementStatus.getElementsByTagName("StatusMessage")
                            .item(0).getTextContent();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Copies the children of each element named tagName into the activity's version fields; with
     * more than one match, the last element's values win.
     */
    public void parseVersionInfo(String response, String tagName) {
        Document parser = webService.parseXml(response);
        NodeList nlResult = parser.getElementsByTagName(tagName);
        if (nlResult.getLength() > 0) {
            // As in parseStatusResponse, the index that reaches getLength gets null from item and
            // is skipped.
            for (int i = 0; i <= nlResult.getLength(); i++) {
                Element elementResults = (Element) nlResult.item(i);
                if (elementResults == null)
                    continue;

                String name, versionName;
                try {
                    name = elementResults.getElementsByTagName("AppName")
                            .item(0).getTextContent();
                } catch (Exception e) {
                }
                try {
                    versionName = elementResults
                            .getElementsByTagName("VersionName").item(0)
                            .getTextContent();
                } catch (Exception e) {
                }

                // Each value has its own try: a missing tag makes item(0) null and throws, and a
                // non-numeric value throws in parseInt, so in either case only that field keeps
                // its old value. For example, VersionCode "12" sets serverVersionCode to 12, while
                // "abc" leaves it unchanged.
                try {
                    serverVersionCode = Integer.parseInt(elementResults.getElementsByTagName("VersionCode").item(0)
                            .getTextContent());
                } catch (Exception e) {
                }
                try {
                    downloadType = Integer.parseInt(elementResults
                            .getElementsByTagName("AppDownloadType").item(0)
                            .getTextContent());
                } catch (Exception e) {
                }
                try {
                    whatsNew = elementResults
                            .getElementsByTagName("WhatsNew").item(0)
                            .getTextContent();
                } catch (Exception e) {
                }
                try {
                    isDisplay = Integer.parseInt(elementResults
                            .getElementsByTagName("IsDisplayDisplay").item(0)
                            .getTextContent());
                } catch (Exception e) {
                }
                try {
                    isUploading = Integer.parseInt(elementResults
                            .getElementsByTagName("IsApplicationUploading").item(0)
                            .getTextContent());
                } catch (Exception e) {
                }
                try {
                    uploadingMessage = elementResults
                            .getElementsByTagName("UploadingMessage").item(0)
                            .getTextContent();
                } catch (Exception e) {
                }

                try {
                    whatsappNumber = elementResults
                            .getElementsByTagName("WhatsappNumber").item(0)
                            .getTextContent();
                } catch (Exception e) {
                }
                // The surchargeFlag parsed here is saved by onPostExecute both as an int and as a
                // string.
                try {
                    surchargeFlag = Integer.parseInt(elementResults
                            .getElementsByTagName("IsSurcharge").item(0)
                            .getTextContent());
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Runs the web call off the main thread and handles the reply back on it; requestName picks
     * how onPostExecute treats the result, and only "ApplicationVersionCheck" is handled.
     */
    public class VersionCheckTask extends AsyncTask<String, Void, String> {
        String requestName;

        public VersionCheckTask(String requestName) {
            this.requestName = requestName;

        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the web method name and params[1] the request body, as passed to
            // execute in onClick.
            return webService.callWebService(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {

            // An empty reply is treated as no network: the progress dialog is closed, and an alert
            // is shown whose only button ends the process.
            if (result.equals("")) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                builder.setMessage("You are not connected to Active Network Connection.");
                builder.setCancelable(false);
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                                System.exit(0);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            } else if (this.requestName.equals("ApplicationVersionCheck")) {


                // Parsing must come before the session saves below, because those saves read the
                // fields that parseVersionInfo fills.
                parseVersionInfo(result, "ApplicationVersion");
                parseStatusResponse(result, "StatusMessage");
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }

                session.saveVersionSettings(downloadType, surchargeFlag);
                session.saveApplicationInfo(isDisplay, whatsNew, isUploading, uploadingMessage, String.valueOf(surchargeFlag), whatsappNumber);

                // Worked example with installed 5 and server 7: downloadType 1 builds an Update
                // now / Not now dialog, 2 builds the same dialog without Not now, and 0 shows an
                // OK-only notice and returns. With installed 7 and server 7, the final else branch
                // runs.
                if (versionCode < serverVersionCode) {

                    // The downloadType 0 dialog is shown right here, because the else below
                    // returns before the shared show call.
                    if (versionCode < serverVersionCode && downloadType == 0) {
                        dialog = new Dialog(BaseActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.exitdialog);
                        dialog.setCancelable(false);
                        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                        txtTitle.setText(getResources().getString(R.string.youusinglatestversion));
                        Button btnPositive = (Button) dialog.findViewById(R.id.btnPositive);
                        Button btnNegative = (Button) dialog.findViewById(R.id.btnNegative);
                        btnPositive.setText(getResources().getString(R.string.ok));
                        btnNegative.setVisibility(View.GONE);
                        btnPositive.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.cancel();
                            }

                        });
                        dialog.show();
                    }

                    // For types 1 and 2 the dialog is only built here; the dialog.show call after
                    // the if-else shows it.
                    if (versionCode < serverVersionCode && downloadType == 1) {
                        dialog = new Dialog(BaseActivity.this);
                        dialog.setTitle(getResources().getString(R.string.newupdateavilable));
                        dialog.setContentView(R.layout.exitdialog);
                        dialog.setCancelable(false);
                        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                        txtTitle.setText(getResources().getString(R.string.newversionavailable));
                        Button btnPositive = (Button) dialog.findViewById(R.id.btnPositive);
                        btnPositive.setText(getResources().getString(R.string.updatenow));
                        Button btnNegative = (Button) dialog.findViewById(R.id.btnNegative);
                        btnNegative.setText(getResources().getString(R.string.notnow));
                        btnPositive.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.cancel();
                                try {
                                    // Update now opens this app's store page through the market
                                    // scheme, falls back to the web store when no store app can
                                    // handle it, and finishes the activity either way.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galnofen.jakhartravels")));
                                    finish();
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.galnofen.jakhartravels")));
                                    finish();
                                }
                            }

                        });
                        btnNegative.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.cancel();

                            }

                        });

                    } else if (versionCode < serverVersionCode && downloadType == 2) {
                        dialog = new Dialog(BaseActivity.this);
                        dialog.setTitle(getResources().getString(R.string.newupdateavilable));
                        dialog.setContentView(R.layout.exitdialog);
                        dialog.setCancelable(false);
                        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                        txtTitle.setText(getResources().getString(R.string.newversionavailable));
                        Button btnPositive = (Button) dialog.findViewById(R.id.btnPositive);
                        btnPositive.setText(getResources().getString(R.string.updatenow));
                        Button btnNegative = (Button) dialog.findViewById(R.id.btnNegative);
                        btnNegative.setVisibility(View.GONE);
                        btnPositive.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.cancel();
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galnofen.jakhartravels")));
                                    finish();
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.galnofen.jakhartravels")));
                                    finish();
                                }
                            }

                        });
                    } else {
                        // Any other downloadType with a newer server version returns without
                        // showing anything; the progress dialog is already dismissed by then.
                        return;
                    }
                } else {
                    // With no newer version on the server, an OK-only notice is built here and
                    // shown by the dialog.show call below.
                    dialog = new Dialog(BaseActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.exitdialog);
                    dialog.setCancelable(false);
                    TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                    txtTitle.setText(getResources().getString(R.string.youusinglatestversion));
                    Button btnPositive = (Button) dialog.findViewById(R.id.btnPositive);
                    Button btnNegative = (Button) dialog.findViewById(R.id.btnNegative);
                    btnPositive.setText(getResources().getString(R.string.ok));
                    btnNegative.setVisibility(View.GONE);
                    btnPositive.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.cancel();
                        }

                    });
                }
                dialog.show();
            }
        }

    }

    /**
     * Hides the soft keyboard for the focused view. When nothing has focus, getCurrentFocus
     * returns null, the call throws, and the catch makes this a no-op.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Only COLLAPSED opens the panel; any other state, such as EXPANDED or a drag in progress,
     * hides the keyboard and collapses it.
     */
    public void toggleSlidingPanel() {

        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

        } else {
            hideKeyboard();
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }
}
