/*
 * Exercises the seat map screen against the StandInService rule, with the trip read from the
 * service data and stored as the routes screen would store it. The @Before step starts the service
 * and writes the session values and the onward trip. Each test then changes session or trip
 * preferences before open() builds the activity and waits for the lower deck to be drawn. Seats
 * are found by their button text on either deck and tapped, and the boarding and dropping spinner
 * positions are applied. Continuing saves the booking into OnwardTripBooking or ReturnTripBooking,
 * which the tests read back together with the trip mode.
 */
package com.galnofen.jakhartravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import session.SessionManager;

/** The seat map of the stored trip, seat picking and the booking it saves. */
@RunWith(RobolectricTestRunner.class)
public class SeatArrangementTest {

    /**
     * Stored under KEY_APP_SETTINGS, it makes each seat tap ask for a gender. Without it, taps
     * toggle seats directly.
     */
    private static final String GENDER_MODE = "1,1,1,1,1,1,1,1,1,1,1,1,1,0";

    @Rule
    public final StandInService service = new StandInService();

    private final Context app = RuntimeEnvironment.getApplication();
    private SeatArrangementActivity activity;

    @Before
    public void storeTheTrip() throws Exception {
        service.start();
        // The surcharge flag starts at "0", so fares are summed without a surcharge unless a test
        // sets it to "1". The return day and date are shown only on the return leg.
        session().putInt(SessionManager.KEY_COMPANY_ID, 1).putString(SessionManager.KEY_JOURNEY_DATE, "20-12-2026")
                .putString(SessionManager.KEY_JOURNEY_DAY, "Sunday").putString(SessionManager.KEY_SURCHARGE_FLAG, "0")
                .putString(SessionManager.KEY_RETURN_JOURNEY_DATE, "27-12-2026")
                .putString(SessionManager.KEY_RETURN_JOURNEY_DAY, "Sunday").commit();
        storeTrip("OnwardTripBooking");
    }

    /** Stores the stand-in's trip as the routes screen does: its attributes under the same names. */
    private void storeTrip(String booking) throws Exception {
        // Takes the first trip element of the service data file and copies every attribute into
        // the named preferences, one string per attribute name, so the activity and the service
        // describe the same trip.
        Element trip = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(StandInService.DATA.toFile()).getElementsByTagName("trip").item(0);
        NamedNodeMap attributes = trip.getAttributes();
        SharedPreferences.Editor editor = prefs(booking).edit();
        for (int i = 0; i < attributes.getLength(); i++) {
            editor.putString(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        editor.commit();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor session() {
        return prefs(SessionManager.PREF_NAME).edit();
    }

    private void open() {
        // BUSTYPE 2 is passed by every test in this class.
        Intent intent = new Intent(app, SeatArrangementActivity.class).putExtra("BUSTYPE", 2);
        activity = Robolectric.buildActivity(SeatArrangementActivity.class, intent).setup().get();
        // The lambda yields null until the lower deck has children, so await gets a condition that
        // is met only once the seat map has been built from the service reply.
        TestSupport.await(() -> deck(R.id.li_Arrangement).getChildCount() > 0 ? true : null);
    }

    private ViewGroup deck(int id) {
        return activity.findViewById(id);
    }

    /**
     * Looks on the lower deck first, then the upper. Every child of both decks is cast to Button,
     * and a seat number found on neither fails the test.
     */
    private Button seat(String seatNo) {
        for (int id : new int[]{R.id.li_Arrangement, R.id.li_UpLower}) {
            for (int i = 0; i < deck(id).getChildCount(); i++) {
                Button button = (Button) deck(id).getChildAt(i);
                if (button.getText().toString().equals(seatNo)) {
                    return button;
                }
            }
        }
        throw new AssertionError("no seat " + seatNo);
    }

    private List<String> enabledSeats(int deckId) {
        List<String> enabled = new ArrayList<>();
        for (int i = 0; i < deck(deckId).getChildCount(); i++) {
            Button button = (Button) deck(deckId).getChildAt(i);
            if (button.isEnabled()) {
                enabled.add(button.getText().toString());
            }
        }
        return enabled;
    }

    private void tap(String... seatNos) {
        for (String seatNo : seatNos) {
            seat(seatNo).performClick();
        }
    }

    /**
     * Presses one button of the newest alert dialog, then idles the main looper so work posted by
     * the click finishes before the next step.
     */
    private void choose(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Position 0 of either spinner is not a point, and continuing with it is refused, as
     * continueNeedsASeatAndABoardingPoint shows; tests therefore pick from 1 upward.
     */
    private void pickPoints(int boarding, int dropping) {
        ((Spinner) activity.findViewById(R.id.sp_BoardingPoint)).setSelection(boarding);
        ((Spinner) activity.findViewById(R.id.sp_DropingPoint)).setSelection(dropping);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when the activity refuses to continue and starts nothing.
     */
    private Intent continueBooking() {
        activity.findViewById(R.id.btn_Continue).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The button's background is a ripple whose first layer takes the colour filter. */
    private static boolean tinted(View seat, String color) {
        // PorterDuffColorFilter compares equal when colour and mode match, so this checks the tint
        // applied to the first layer rather than the drawable itself.
        return new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
                .equals(((LayerDrawable) seat.getBackground()).getDrawable(0).getColorFilter());
    }

    @Test
    public void pickedSeatsAndPointsAreSavedForPayment() {
        open();
        tap("L1", "L5");
        pickPoints(1, 1);
        Intent next = continueBooking();
        assertEquals(PaymentSelectionActivityV2.class.getName(), next.getComponent().getClassName());

        SharedPreferences booking = prefs("OnwardTripBooking");
        // Two seats at 500.0 and 450.0 give the total 950.0, and the lists below keep the tap
        // order L1, L5.
        assertEquals(2, booking.getInt("SeatCount", 0));
        assertEquals("L1,L5", booking.getString("SeatNumbers", null));
        assertEquals("950.0", booking.getString("TotalFare", null));
        assertEquals("L1,F|L5,F", booking.getString("SeatGenderList", null));
        assertEquals("500.0,450.0", booking.getString("FareList", null));
        assertEquals(",476.19,428.57", booking.getString("BaseFareList", null));
        // Each seat entry splits its fare into two parts that add back up: 23.81 + 476.19 = 500.0
        // and 21.43 + 428.57 = 450.0. The base fare list starts with an empty entry before its
        // first value.
        assertEquals("L1,F,23.81,476.19,500.0#L5,F,21.43,428.57,450.0", booking.getString("SeatDetails", null));
        assertEquals("L1,F,500.0,2,0*L5,F,450.0,2,0", booking.getString("PassengerDetails", null));
        assertEquals(2, booking.getInt("Category0Count", 0));
        // The total surcharge is stored even though the surcharge flag is "0" in this test.
        assertEquals("20.0", booking.getString("TotalSurcharge", null));
        assertEquals(11, booking.getInt("BoardingPointId", 0));
        // Spinner position 1 maps to boarding id 11 and dropping id 21. The boarding label joins
        // its time and name with " @ ".
        assertEquals("21:30 @ Sindhi Camp", booking.getString("BoardingLabel", null));
        assertEquals(21, booking.getInt("DroppingPointId", 0));
        assertEquals("Kashmere Gate", booking.getString("DroppingPointName", null));
        // A single trip leaves trip mode 0 after continuing.
        assertEquals(0, new SessionManager(app).getTripMode());
    }

    @Test
    public void bothDecksAreDrawnInTheLegendColoursAndTheTabsSwitchDecks() {
        open();
        assertEquals("Jaipur To Delhi", ((TextView) activity.findViewById(R.id.tv_FromTo)).getText().toString());
        // The lower deck holds 15 buttons. L3, L4 and L8 are drawn but disabled, and on the upper
        // deck U1 and U2 are enabled.
        assertEquals(15, deck(R.id.li_Arrangement).getChildCount());
        assertEquals(List.of("L1", "L2", "L5", "L6", "L7", "L9", "L10", "L11", "L12", "L13", "L14", "L15"),
                enabledSeats(R.id.li_Arrangement));
        assertEquals(List.of("U1", "U2"), enabledSeats(R.id.li_UpLower));
        // The disabled L3 and L8 share the grey tint and L4 has its own. The selected tint checked
        // on U1 below equals the first colour of the selected legend view.
        assertTrue(tinted(seat("L1"), "#66BB6A"));
        assertTrue(tinted(seat("L3"), "#757575"));
        assertTrue(tinted(seat("L4"), "#F48FB1"));
        assertTrue(tinted(seat("L8"), "#757575"));
        assertEquals(Color.parseColor("#64B5F6"),
                ((GradientDrawable) activity.findViewById(R.id.viewSelected).getBackground()).getColors()[0]);
        // L15 is drawn wider than its neighbour, and the upper berth U1 is taller than it is wide.
        assertTrue(seat("L15").getLayoutParams().width > seat("L14").getLayoutParams().width);
        assertTrue(seat("U1").getLayoutParams().height > seat("U1").getLayoutParams().width);

        // The deck tabs swap which deck is visible; the seat helper still finds buttons on the
        // hidden deck.
        activity.findViewById(R.id.btn_upper).performClick();
        assertEquals(View.VISIBLE, deck(R.id.li_UpLower).getVisibility());
        assertEquals(View.GONE, deck(R.id.li_Arrangement).getVisibility());
        tap("U1");
        assertTrue(seat("U1").isSelected());
        assertTrue(tinted(seat("U1"), "#64B5F6"));
        activity.findViewById(R.id.btn_lower).performClick();
        assertEquals(View.VISIBLE, deck(R.id.li_Arrangement).getVisibility());
        assertEquals(View.GONE, deck(R.id.li_UpLower).getVisibility());
    }

    @Test
    public void genderModeAsksForTheGenderAndLetsItChangeOrDeselect() {
        session().putString(SessionManager.KEY_APP_SETTINGS, GENDER_MODE).commit();
        open();
        // L1 gets the neutral choice first, then is re-tapped and given the positive one. L2 is
        // cancelled with the negative button and never selected. L5 is selected, then re-tapped
        // and removed with the negative button, which returns it to the green tint.
        tap("L1");
        choose(AlertDialog.BUTTON_NEUTRAL);
        tap("L2");
        choose(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(seat("L2").isSelected());
        tap("L1");
        choose(AlertDialog.BUTTON_POSITIVE);
        tap("L5");
        choose(AlertDialog.BUTTON_POSITIVE);
        tap("L5");
        choose(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(seat("L5").isSelected());
        assertTrue(tinted(seat("L5"), "#66BB6A"));

        pickPoints(1, 1);
        continueBooking();
        // Only L1 is saved, with the gender of its latest choice: re-choosing replaces the first
        // answer, and a removed seat leaves no entry.
        assertEquals("L1,M", prefs("OnwardTripBooking").getString("SeatGenderList", null));
    }

    @Test
    public void decimalOrMissingSurchargeStillOpensTheGenderDialog() throws Exception {
        // The expected totals show the outcome. L1's 520.5 is its 500.0 fare plus 20.5, L5 stays
        // at its 450.0 fare, and both seats can still be selected.
        service.start("Surcharges=\"20\"", "Surcharges=\"20.5\"", " Surcharges=\"0\"", "");
        session().putString(SessionManager.KEY_APP_SETTINGS, GENDER_MODE)
                .putString(SessionManager.KEY_SURCHARGE_FLAG, "1").commit();
        open();
        tap("L1");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("Total Fare: 520.5"));
        choose(AlertDialog.BUTTON_NEUTRAL);
        tap("L5");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("Total Fare: 450.0"));
        choose(AlertDialog.BUTTON_POSITIVE);
        assertTrue(seat("L1").isSelected());
        assertTrue(seat("L5").isSelected());
    }

    @Test
    public void emptyDroppingEntriesKeepTheSpinnerOnItsPoint() throws Exception {
        SharedPreferences onward = prefs("OnwardTripBooking");
        // Prefixing "#" puts an empty entry before the first dropping point. Position 1 must still
        // resolve to id 21, so empty entries do not count as points.
        onward.edit().putString("DroppingPoints", "#" + onward.getString("DroppingPoints", null)).commit();
        open();
        tap("L1");
        pickPoints(1, 1);
        continueBooking();
        assertEquals(21, onward.getInt("DroppingPointId", 0));

        session().putInt(SessionManager.KEY_TRIP_MODE, 2).commit();
        storeTrip("ReturnTripBooking");
        SharedPreferences back = prefs("ReturnTripBooking");
        // Doubling every "#" puts empty entries between the return points as well, and position 2
        // must still give id 22.
        back.edit().putString("DroppingPoints", back.getString("DroppingPoints", null).replace("#", "##")).commit();
        open();
        tap("L1");
        pickPoints(1, 2);
        continueBooking();
        assertEquals(22, back.getInt("DroppingPointId", 0));
        assertEquals("Dhaula Kuan", back.getString("DroppingPointName", null));
    }

    @Test
    public void directModeTogglesSeatsAndRefusesTheEleventh() {
        open();
        // Two taps on one seat select and then deselect it; the ten seats that follow are all
        // accepted.
        tap("L1", "L1");
        assertFalse(seat("L1").isSelected());
        tap("L1", "L2", "L5", "L6", "L7", "L9", "L10", "L11", "L12", "L13");
        assertTrue(seat("L13").isSelected());
        // The eleventh tap shows the limit in an alert and leaves the seat unselected.
        tap("L14");
        assertEquals("You cannot select more than ten seats.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(seat("L14").isSelected());
    }

    private String summary() {
        tap("L1", "L5");
        pickPoints(1, 1);
        // The summary gives the session's date and day, then each seat with its deck code and
        // fare, then the total and the chosen boarding point.
        activity.findViewById(R.id.btn_ViewSeatSelection).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void viewSelectionSumsTheFares() {
        open();
        assertEquals("Journey Date : 20-12-2026\n\nJourney Day : Sunday\n\nSeat Details :\nL1 - LB - 500.0\nL5 - LB - 450.0"
                + "\n\nTotal Fare : 950.0\n\nBoarding Point : Sindhi Camp", summary());
    }

    @Test
    public void viewSelectionAddsTheSurchargeWhenTheSessionSaysSo() {
        session().putString(SessionManager.KEY_SURCHARGE_FLAG, "1").commit();
        open();
        // With the flag set to "1", the summary adds the 20.0 surcharge before the total: 950.0 +
        // 20.0 = 970.0.
        assertTrue(summary().endsWith("\n\nSurcharge : 20.0\n\nTotal Fare : 970.0\n\nBoarding Point : Sindhi Camp"));
    }

    @Test
    public void continueNeedsASeatAndABoardingPoint() {
        open();
        // With no seat the refusal comes as an alert, while missing boarding and dropping points
        // are reported as toasts.
        assertNull(continueBooking());
        assertEquals("Please select at least one seat.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tap("L1");
        assertNull(continueBooking());
        assertEquals("Please select a boarding point.", ShadowToast.getTextOfLatestToast());
        pickPoints(1, 0);
        assertNull(continueBooking());
        assertEquals("Please select a dropping point.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onwardLegOfAReturnJourneyGoesBackToTheRoutes() {
        // Trip mode 1 marks the onward leg of a return journey. Continuing saves it, moves to mode
        // 2 and opens the routes screen for the return leg instead of payment.
        session().putInt(SessionManager.KEY_TRIP_MODE, 1).commit();
        open();
        tap("L1");
        pickPoints(1, 1);
        assertEquals(AvailableRoutesActivity.class.getName(), continueBooking().getComponent().getClassName());
        assertEquals(2, new SessionManager(app).getTripMode());
        assertEquals("L1", prefs("OnwardTripBooking").getString("SeatNumbers", null));
    }

    @Test
    public void returnLegIsSavedApartAndCanBeDiscarded() throws Exception {
        session().putInt(SessionManager.KEY_TRIP_MODE, 2).commit();
        storeTrip("ReturnTripBooking");
        // Clearing the onward booking shows that the return leg is read from ReturnTripBooking
        // alone. Its date line uses the return day and date from the session.
        prefs("OnwardTripBooking").edit().clear().commit();
        open();
        assertEquals("Sunday 27-12-2026  21:30", ((TextView) activity.findViewById(R.id.tv_Seat_JDate)).getText().toString());
        activity.findViewById(R.id.btn_upper).performClick();
        tap("U2");
        pickPoints(2, 2);
        assertEquals(PaymentSelectionActivityV2.class.getName(), continueBooking().getComponent().getClassName());
        assertEquals("U2", prefs("ReturnTripBooking").getString("SeatNumbers", null));
        // Dropping position 2 of the return trip gives this label, built in the same time @ name
        // form as the boarding label.
        assertEquals("06:30 @ Dhaula Kuan", prefs("ReturnTripBooking").getString("DroppingLabel", null));

        Button discard = activity.findViewById(R.id.btn_discardReturnTripSeat);
        // After a return leg is saved the discard button shows. Confirming it resets the trip mode
        // to 0 and opens payment.
        assertEquals(View.VISIBLE, discard.getVisibility());
        discard.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnPositive).performClick();
        assertEquals(0, new SessionManager(app).getTripMode());
        assertEquals(PaymentSelectionActivityV2.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownTripOrNoReplyOpensTheInternetErrorScreen() throws Exception {
        // A trip code the service does not know, and then a service that is down, must each end on
        // InternetErrorActivity. The first case also finishes the seat screen.
        prefs("OnwardTripBooking").edit().putString("TripCode", "JT999").commit();
        Intent intent = new Intent(app, SeatArrangementActivity.class).putExtra("BUSTYPE", 2);
        SeatArrangementActivity unknown = Robolectric.buildActivity(SeatArrangementActivity.class, intent).setup().get();
        Intent next = TestSupport.await(() -> shadowOf(unknown).getNextStartedActivity());
        assertEquals(InternetErrorActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(unknown.isFinishing());

        service.down();
        SeatArrangementActivity down = Robolectric.buildActivity(SeatArrangementActivity.class, intent).setup().get();
        next = TestSupport.await(() -> shadowOf(down).getNextStartedActivity());
        assertEquals(InternetErrorActivity.class.getName(), next.getComponent().getClassName());
    }
}
