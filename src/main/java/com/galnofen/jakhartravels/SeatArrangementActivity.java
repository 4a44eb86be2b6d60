/*
 * Shows a bus trip's seat map for the onward or return leg, lets the user pick seats with a gender
 * and choose boarding and dropping points, and saves the booking totals before moving on. onCreate
 * reads the trip and its points from the onward or return booking store, fills the point spinners
 * and starts SeatArrangementTask. parseSeatDetails turns the task's SOAP result into parallel
 * per-field arrays for lower and upper berths. drawLowerDeck and drawUpperDeck then place one
 * button per seat, using the array index as the view id, and onClick maps taps back through that
 * index and lowerDeckSelected into selectedSeats via addSelectedSeat. Continue folds selectedSeats
 * into joined lists and totals, saves them through the booking object chosen by the session trip
 * mode, and starts the next screen.
 */
package com.galnofen.jakhartravels;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.galnofen.jakhartravels.activitybase.BaseActivity;

import webservice.RequestBuilder;
import webservice.WebServiceClient;

import d3.PassengerSeat;

import storage.DatabaseHelper;
import f3.OnwardTripBooking;
import f3.ReturnTripBooking;
import session.SessionManager;

import utils.AlertUtils;
import utils.CrashHandler;
import g3.SeatColor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Also acts as the click listener, through onClick, for the back button, View Selection, Continue
 * and every seat button it creates. Seat state is split between the parallel arrays below, the
 * selected flag on each button and the selectedSeats list, and the handlers keep all three in
 * step.
 */
public class SeatArrangementActivity extends BaseActivity {

    // Lower deck seat data, indexed like the buttons in lowerDeckLayout
    private String[] lowerSeatNos;
    /**
     * Each lower array has the lower-berth count from the first pass of parseSeatDetails. An
     * element whose tag is missing or fails to parse leaves its slot at 0 for numbers or null for
     * strings.
     */
    private int[] lowerSeatIds;
    /**
     * Holds "Y" or "N". When Available is "N", a "Y" seat is tinted in the ladies colour instead
     * of the booked colour. drawLowerDeck calls equals on this value, so every drawn seat needs
     * the tag.
     */
    private String[] lowerIsLadies;
    private int[] lowerSeatType;
    private int[] lowerSeatCategory;
    /**
     * Whole-number fare read with Integer.parseInt, so text such as "525.50" fails and leaves 0.
     * drawLowerDeck treats 0 as booked and disables the button, and the seat dialogs show this
     * value as the total fare.
     */
    private int[] lowerSeatRate;
    /**
     * Row and column are one-based grid positions. drawLowerDeck offsets a seat by (column - 1)
     * and (row - 1) seat widths from the top-left corner, plus 10 px.
     */
    private int[] lowerRow;
    private int[] lowerColumn;
    /**
     * A positive ColumnSpan draws the button a quarter of the screen wide. Otherwise a positive
     * RowSpan draws it a quarter of the screen tall. ColumnSpan is checked first, so it wins when
     * both are set.
     */
    private int[] lowerRowSpan;
    private int[] lowerColumnSpan;
    private int[] lowerBlockType;
    private String[] lowerBerthType;
    /**
     * Holds "Y" or "N". "Y" counts toward lowerAvailableCount, and "N" disables the button and
     * gives it the booked or ladies tint.
     */
    private String[] lowerAvailable;
    private int[] lowerIsLowPrice;
    private double[] lowerServiceTax;
    private double[] lowerTotalFare;
    private double[] lowerBaseFare;
    private String[] lowerStrMsg;
    /**
     * Kept as the raw tag text. It is turned into a number only through surchargeValue, where null
     * or "" counts as 0.
     */
    private String[] lowerSurcharge;
    /**
     * The social distance type and percentage are copied onto each selected PassengerSeat by
     * addSelectedSeat.
     */
    private int[] lowerSocialDistanceType;
    private int[] lowerSocialDistancePct;
    /**
     * Reset and recounted on every drawLowerDeck call, from the seats whose Available is "Y".
     */
    private int lowerAvailableCount;

    // Upper deck seat data, indexed like the buttons in upperDeckLayout
    private int[] upperSeatIds;
    private String[] upperSeatNos;
    private String[] upperIsLadies;
    private int[] upperSeatType;
    private int[] upperSeatCategory;
    private int[] upperSeatRate;
    private int[] upperRow;
    private int[] upperColumn;
    private int[] upperRowSpan;
    private int[] upperColumnSpan;
    private int[] upperBlockType;
    private String[] upperBerthType;
    private String[] upperAvailable;
    private int[] upperIsLowPrice;
    private double[] upperServiceTax;
    private double[] upperTotalFare;
    private double[] upperBaseFare;
    private String[] upperStrMsg;
    private String[] upperSurcharge;
    private int[] upperSocialDistanceType;
    private int[] upperSocialDistancePct;
    /**
     * Reset and recounted on every drawUpperDeck call.
     */
    private int upperAvailableCount;

    /**
     * Holds one berth tag per ITSSeatDetails element, indexed like the node list. Both passes of
     * parseSeatDetails use it to route each element to the lower or upper arrays.
     */
    private String[] berthTypes;

    /**
     * Raw entries are split on "#". The id, name, time and label arrays are one slot longer than
     * the entries, with slot 0 holding the prompt, so spinner positions index them directly.
     */
    String[] boardingPointEntries;
    String[] boardingPointIds;
    private String[] boardingPointNames;
    private String[] boardingPointTimes;
    private String[] boardingPointLabels;
    /**
     * The point list as stored with the onward or return booking. Null or "" means the spinner
     * gets no data and stays hidden.
     */
    String boardingPointsRaw;
    List<String> boardingLabelList;

    String[] droppingPointEntries;
    String[] droppingPointIds;
    String[] droppingPointNames;
    String[] droppingPointTimes;
    private String[] droppingPointLabels;
    String droppingPointsRaw;
    List<String> droppingLabelList;

    /**
     * Scratch state reused by every point-parsing loop in onCreate.
     */
    StringTokenizer pointTokenizer;
    String currentPointEntry;

    /**
     * Set by the boarding spinner. The prompt at position 0 gives "", which Continue rejects with
     * a message.
     */
    String selectedBoardingPointId;
    private String selectedBoardingLabel;
    private String selectedBoardingName;
    private String selectedBoardingTime;

    String selectedDroppingLabel;
    /**
     * Starts as "0", so a trip without dropping points passes Continue's check and saves dropping
     * id 0. Choosing the spinner prompt sets "", which Continue rejects.
     */
    String selectedDroppingId = "0";
    String selectedDroppingName = "";
    String selectedDroppingTime = "";

    /**
     * Comes from the BUSTYPE extra and is written into every passengerDetails entry on Continue.
     */
    private int busType;
    Bundle extras;
    private int companyId;
    /**
     * Trip code of the onward or return booking, used to build the seat arrangement request.
     */
    private String tripCode;
    private String journeyDate;
    private String journeyDay;

    /**
     * The session supplies the trip mode, journey dates, the comma-separated app settings and the
     * surcharge flag that the dialogs check.
     */
    private SessionManager sessionManager;
    /**
     * The trip data read in onCreate comes from whichever of these two matches the trip mode. The
     * seat totals saved on Continue go to the same one.
     */
    private OnwardTripBooking onwardTripBooking;
    private ReturnTripBooking returnTripBooking;
    private DatabaseHelper dbHelper;
    /**
     * Builds the SOAP request body that onCreate hands to SeatArrangementTask.
     */
    RequestBuilder requestBuilder = new RequestBuilder();
    /**
     * Used for the background web call and for parsing its XML in parseSeatDetails.
     */
    WebServiceClient soapClient = new WebServiceClient();

    private Dialog exitDialog;
    /**
     * Shown in onCreate and dismissed in onPostExecute once a response arrives.
     */
    private ProgressDialog loadingDialog;

    private RelativeLayout lowerDeckLayout;
    private RelativeLayout upperDeckLayout;
    LinearLayout droppingLayout;
    /**
     * Seats picked so far, in tap order, and that order carries into every list built on Continue.
     * The list is created in onCreate before any click can arrive.
     */
    private List<PassengerSeat> selectedSeats;
    private Spinner boardingSpinner;
    private Spinner droppingSpinner;
    private Button continueButton;
    private Button viewSelectionButton;
    private Button discardReturnTripButton;
    private ArrayAdapter<String> boardingAdapter;
    private ArrayAdapter<String> droppingAdapter;
    private TextView journeyDateView;
    private TextView fromToView;
    private TextView routeNameView;
    private ScrollView seatScroll;
    private Button lowerTab;
    private Button upperTab;
    ImageView boardingIcon;
    ImageView droppingIcon;

    private View availableView;
    private View bookedView;
    private View selectedView;
    private View ladiesView;
    /**
     * Comma-split app settings. Index 13 picks selectionMode, and index 11 equal to "0" hides the
     * dropping controls, so the string needs at least 14 entries.
     */
    private String[] settingFlags;
    private List<SeatColor> seatColors;
    private GradientDrawable availableBg;
    private GradientDrawable bookedBg;
    private GradientDrawable selectedBg;
    private GradientDrawable ladiesBg;
    /**
     * Seat tints from the last row of the local seat colour table, parsed in onCreate before any
     * seat is drawn.
     */
    private int availableColor;
    private int bookedColor;
    private int ladiesColor;
    private int selectedColor;

    // Booking totals collected when continuing
    private int seatCount;
    private String seatNumbers;
    private String seatGenderList;
    private String genderList;
    private String fareList;
    private String baseFareList;
    private String serviceTaxList;
    private String seatCategoryList;
    private String passengerDetails;
    private String seatDetails;
    private double totalFare;
    private double totalBaseFare;
    private double totalServiceTax;
    private double totalSurcharge;
    private int category0Count;
    private int category1Count;
    private int category2Count;
    private double fareCategory0Total;
    private double fareCategory1Total;
    private double fareCategory2Total;

    /**
     * True while the lower deck is shown. The tab listeners set it, and onClick and
     * addSelectedSeat use it to choose between lower and upper arrays, because a button id is only
     * an index and both decks reuse ids from 0.
     */
    private boolean lowerDeckSelected = true;
    // 1: seats are selected without asking for a gender
    private int selectionMode = 0;
    String activityName = "SeatArrangement Activity";
    private boolean applySocialDistanceFare = false;

    /**
     * Copies every column at index from the deck chosen by lowerDeckSelected into a new
     * PassengerSeat and appends it to selectedSeats. The index is the tapped button's id, which
     * the deck drawers set to the seat's array index, so the flag must still match the deck that
     * owns the button.
     */
    void addSelectedSeat(int index, String gender) {
        PassengerSeat seat = new PassengerSeat();
        if (lowerDeckSelected) {
            seat.setSeatNo(lowerSeatNos[index]);
            seat.setSeatId(lowerSeatIds[index]);
            seat.setIsLadiesSeat(lowerIsLadies[index]);
            seat.setSeatType(lowerSeatType[index]);
            seat.setSeatCategory(lowerSeatCategory[index]);
            seat.setRow(lowerRow[index]);
            seat.setColumn(lowerColumn[index]);
            seat.setRowSpan(lowerRowSpan[index]);
            seat.setColumnSpan(lowerColumnSpan[index]);
            seat.setBlockType(lowerBlockType[index]);
            seat.setBerthType(lowerBerthType[index]);
            seat.setAvailable(lowerAvailable[index]);
            seat.setIsLowPrice(lowerIsLowPrice[index]);
            seat.setGender(gender);
            seat.setSocialDistanceType(lowerSocialDistanceType[index]);
            seat.setSocialDistancePercentage(lowerSocialDistancePct[index]);
            if (applySocialDistanceFare) {
                double baseFarePart = lowerBaseFare[index] / 100.0;
                double percentage = lowerSocialDistancePct[index];
                Log.e("NewBaseFare", "" + baseFarePart * percentage);
            } else {
                seat.setBaseFare(lowerBaseFare[index]);
            }
            seat.setSeatRate(lowerSeatRate[index]);
            seat.setTotalFare(lowerTotalFare[index]);
            seat.setServiceTax(lowerServiceTax[index]);
            seat.setSurcharge(lowerSurcharge[index]);
        } else {
            seat.setSeatNo(upperSeatNos[index]);
            seat.setSeatId(upperSeatIds[index]);
            seat.setIsLadiesSeat(upperIsLadies[index]);
            seat.setSeatType(upperSeatType[index]);
            seat.setSeatCategory(upperSeatCategory[index]);
            seat.setGender(gender);
            seat.setRow(upperRow[index]);
            seat.setColumn(upperColumn[index]);
            seat.setRowSpan(upperRowSpan[index]);
            seat.setColumnSpan(upperColumnSpan[index]);
            seat.setBlockType(upperBlockType[index]);
            seat.setBerthType(upperBerthType[index]);
            seat.setAvailable(upperAvailable[index]);
            seat.setSocialDistanceType(upperSocialDistanceType[index]);
            seat.setSocialDistancePercentage(upperSocialDistancePct[index]);
            if (applySocialDistanceFare) {
                double baseFarePart = upperBaseFare[index] / 100.0;
                double percentage = upperSocialDistancePct[index];
                Log.e("NewBaseFare", "" + baseFarePart * percentage);
            } else {
                seat.setBaseFare(upperBaseFare[index]);
            }
            seat.setIsLowPrice(upperIsLowPrice[index]);
            seat.setServiceTax(upperServiceTax[index]);
            seat.setSurcharge(upperSurcharge[index]);
            seat.setSeatRate(upperSeatRate[index]);
            seat.setTotalFare(upperTotalFare[index]);
        }
        // Callers reach this only from the branch for an unselected button, so a seat is added
        // once per selection. The button is marked selected right after.
        selectedSeats.add(seat);
    }

    /**
     * A seat's surcharge for the fares and totals: null or "" adds nothing, and any other
     * value is parsed as a double.
     */
    private double surchargeValue(String surcharge) {
        // Double.parseDouble throws NumberFormatException for text that is not a number, and the
        // seat click path catches it and ends silently.
        return surcharge == null || surcharge.equals("") ? 0 : Double.parseDouble(surcharge);
    }

    /**
     * Adds one absolutely placed button per lower seat to lowerDeckLayout, then shows the point
     * and action controls hidden in onCreate. Sizes come from the screen width. On a 1080 px
     * screen a seat is 1080/7 = 154 px and a wide one 1080/4 = 270 px, and the text is 1080/6/4 -
     * 5 = 40, capped to 39.
     */
    public void drawLowerDeck() {
        // Reset so that drawing again does not add to an old count.
        lowerAvailableCount = 0;
        for (int i = 0; i < lowerSeatNos.length; i++) {
            Button button = new Button(getApplicationContext());
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int widthPixels = metrics.widthPixels;
            int wideSize = widthPixels / 4;
            int seatSize = widthPixels / 7;
            int textSize = widthPixels / 6 / 4 - 5;
            if (textSize > 39) {
                textSize = 39;
            }
            // block type 3 is not drawn
            if (lowerBlockType[i] != 3) {
                RelativeLayout.LayoutParams params;
                int leftMargin;
                int row;
                // ColumnSpan is tested before RowSpan, so a seat with both set is drawn wide, not
                // tall.
                if (lowerColumnSpan[i] > 0) {
                    params = new RelativeLayout.LayoutParams(wideSize, seatSize);
                    // With 154 px seats, column 3 gives a left margin of (3 - 1) * 154 + 10 = 318
                    // px.
                    leftMargin = (lowerColumn[i] - 1) * seatSize + 10;
                    row = lowerRow[i];
                } else if (lowerRowSpan[i] > 0) {
                    params = new RelativeLayout.LayoutParams(seatSize, wideSize);
                    leftMargin = (lowerColumn[i] - 1) * seatSize + 10;
                    row = lowerRow[i];
                } else {
                    params = new RelativeLayout.LayoutParams(seatSize, seatSize);
                    leftMargin = (lowerColumn[i] - 1) * seatSize + 10;
                    row = lowerRow[i];
                }
                // Margins inside the RelativeLayout place each button absolutely. With 154 px
                // seats, row 2 gives a top margin of 154 + 10 = 164 px.
                params.setMargins(leftMargin, (row - 1) * seatSize + 10, 0, 0);
                // The id is the array index, which onClick and addSelectedSeat use to find the
                // seat's data again.
                button.setId(i);
                button.setLayoutParams(params);
                button.setTextColor(Color.BLACK);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                button.setText(lowerSeatNos[i]);
                button.setPadding(0, 0, 0, 0);
                button.setTypeface(null, Typeface.BOLD);
                Drawable background = button.getBackground();
                // On API 21 and up the background is tinted with an SRC_IN colour filter. Older
                // versions wrap it for DrawableCompat tinting and set the unwrapped drawable back
                // on the button.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    background.setColorFilter(availableColor, PorterDuff.Mode.SRC_IN);
                } else {
                    Drawable drawable = DrawableCompat.wrap(background);
                    DrawableCompat.setTint(drawable, availableColor);
                    button.setBackground(DrawableCompat.unwrap(drawable));
                }
                // A rate of 0, including one that failed to parse, marks the seat booked: it gets
                // the booked tint, white text and is disabled.
                if (lowerSeatRate[i] == 0) {
                    Drawable bookedBackground = button.getBackground();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        bookedBackground.setColorFilter(bookedColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        Drawable drawable = DrawableCompat.wrap(bookedBackground);
                        DrawableCompat.setTint(drawable, bookedColor);
                        button.setBackground(DrawableCompat.unwrap(drawable));
                    }
                    button.setEnabled(false);
                    button.setTextColor(Color.WHITE);
                }
                // Availability is checked after the rate, so for an unavailable seat this tint
                // overrides the rate's tint. A non-ladies seat also gets black text, while a
                // ladies seat keeps the text colour set before.
                if (lowerIsLadies[i].equals("N") && lowerAvailable[i].equals("N")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        button.getBackground().setColorFilter(bookedColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        Drawable drawable = DrawableCompat.wrap(button.getBackground());
                        DrawableCompat.setTint(drawable, bookedColor);
                        button.setBackground(DrawableCompat.unwrap(drawable));
                    }
                    button.setEnabled(false);
                    button.setTextColor(Color.BLACK);
                } else if (lowerIsLadies[i].equals("Y") && lowerAvailable[i].equals("N")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        button.getBackground().setColorFilter(ladiesColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        Drawable drawable = DrawableCompat.wrap(button.getBackground());
                        DrawableCompat.setTint(drawable, ladiesColor);
                        button.setBackground(DrawableCompat.unwrap(drawable));
                    }
                    button.setEnabled(false);
                }
                // Only "Y" is counted. Whether the button is enabled comes from the checks above.
                if (lowerAvailable[i].equals("Y")) {
                    lowerAvailableCount++;
                }
                // Every drawn seat gets the listener, but a disabled button does not fire clicks.
                button.setOnClickListener(this);
                lowerDeckLayout.addView(button);
            }
        }
        // Shows the controls hidden in onCreate. The dropping controls are shown only when the
        // trip has dropping point data.
        boardingSpinner.setVisibility(View.VISIBLE);
        boardingIcon.setVisibility(View.VISIBLE);
        if (droppingPointsRaw != null && droppingPointsRaw.length() > 0) {
            droppingSpinner.setVisibility(View.VISIBLE);
            droppingLayout.setVisibility(View.VISIBLE);
            droppingIcon.setVisibility(View.VISIBLE);
        } else {
            droppingSpinner.setVisibility(View.GONE);
            droppingLayout.setVisibility(View.GONE);
            droppingIcon.setVisibility(View.GONE);
        }
        continueButton.setVisibility(View.VISIBLE);
        viewSelectionButton.setVisibility(View.VISIBLE);
        // Settings flag 11 set to "0" hides the dropping controls whatever the trip data, because
        // this runs after the checks above.
        if (settingFlags[11].equals("0")) {
            droppingSpinner.setVisibility(View.GONE);
            droppingLayout.setVisibility(View.GONE);
            droppingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Draws upper seats into upperDeckLayout in the same way as drawLowerDeck, with two
     * differences. The text size has no cap, so 1080 px gives 40. Wide or tall seats in a column
     * above 4 are shifted left by four columns instead of one. View Selection is not shown here.
     */
    public void drawUpperDeck() {
        upperAvailableCount = 0;
        for (int i = 0; i < upperSeatNos.length; i++) {
            Button button = new Button(getApplicationContext());
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int widthPixels = metrics.widthPixels;
            int wideSize = widthPixels / 4;
            int seatSize = widthPixels / 7;
            int textSize = widthPixels / 6 / 4 - 5;
            // block type 3 is not drawn
            if (upperBlockType[i] != 3) {
                RelativeLayout.LayoutParams params;
                int leftMargin;
                int row;
                if (upperColumnSpan[i] > 0) {
                    params = new RelativeLayout.LayoutParams(wideSize, seatSize);
                    // With 154 px seats, column 6 gives (6 - 4) * 154 + 10 = 318 px, the same
                    // margin that lower column 3 gets. Column 4 or less uses column - 1.
                    leftMargin = (upperColumn[i] > 4 ? upperColumn[i] - 4 : upperColumn[i] - 1) * seatSize + 10;
                    row = upperRow[i];
                } else if (upperRowSpan[i] > 0) {
                    params = new RelativeLayout.LayoutParams(seatSize, wideSize);
                    leftMargin = (upperColumn[i] > 4 ? upperColumn[i] - 4 : upperColumn[i] - 1) * seatSize + 10;
                    row = upperRow[i];
                } else {
                    params = new RelativeLayout.LayoutParams(seatSize, seatSize);
                    // Plain one-cell seats always use column - 1, whatever the column.
                    leftMargin = (upperColumn[i] - 1) * seatSize + 10;
                    row = upperRow[i];
                }
                params.setMargins(leftMargin, (row - 1) * seatSize + 10, 0, 0);
                button.setId(i);
                button.setLayoutParams(params);
                button.setTextColor(Color.BLACK);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                button.setText(upperSeatNos[i]);
                button.setPadding(0, 0, 0, 0);
                button.setTypeface(null, Typeface.BOLD);
                Drawable background = button.getBackground();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    background.setColorFilter(availableColor, PorterDuff.Mode.SRC_IN);
                } else {
                    Drawable drawable = DrawableCompat.wrap(background);
                    // Same tinting split by API level as in drawLowerDeck.
                    DrawableCompat.setTint(drawable, availableColor);
                    button.setBackground(DrawableCompat.unwrap(drawable));
                }
                // A rate of 0 disables the button with the booked tint and white text, as on the
                // lower deck.
                if (upperSeatRate[i] == 0) {
                    Drawable bookedBackground = button.getBackground();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        bookedBackground.setColorFilter(bookedColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        Drawable drawable = DrawableCompat.wrap(bookedBackground);
                        DrawableCompat.setTint(drawable, bookedColor);
                        button.setBackground(DrawableCompat.unwrap(drawable));
                    }
                    button.setEnabled(false);
                    button.setTextColor(Color.WHITE);
                }
                // Availability overrides the rate-based tint here too, so a booked ladies seat
                // ends with the ladies colour.
                if (upperIsLadies[i].equals("N") && upperAvailable[i].equals("N")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        button.getBackground().setColorFilter(bookedColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        Drawable drawable = DrawableCompat.wrap(button.getBackground());
                        DrawableCompat.setTint(drawable, bookedColor);
                        button.setBackground(DrawableCompat.unwrap(drawable));
                    }
                    button.setEnabled(false);
                    button.setTextColor(Color.BLACK);
                } else if (upperIsLadies[i].equals("Y") && upperAvailable[i].equals("N")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        button.getBackground().setColorFilter(ladiesColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        Drawable drawable = DrawableCompat.wrap(button.getBackground());
                        DrawableCompat.setTint(drawable, ladiesColor);
                        button.setBackground(DrawableCompat.unwrap(drawable));
                    }
                    button.setEnabled(false);
                }
                // Only "Y" seats count toward upperAvailableCount.
                if (upperAvailable[i].equals("Y")) {
                    upperAvailableCount++;
                }
                button.setOnClickListener(this);
                upperDeckLayout.addView(button);
            }
        }
        // Shows the same controls as drawLowerDeck except View Selection, which the lower draw or
        // a seat tap makes visible.
        boardingSpinner.setVisibility(View.VISIBLE);
        boardingIcon.setVisibility(View.VISIBLE);
        if (droppingPointsRaw != null && droppingPointsRaw.length() > 0) {
            droppingSpinner.setVisibility(View.VISIBLE);
            droppingLayout.setVisibility(View.VISIBLE);
            droppingIcon.setVisibility(View.VISIBLE);
        } else {
            droppingSpinner.setVisibility(View.GONE);
            droppingLayout.setVisibility(View.GONE);
            droppingIcon.setVisibility(View.GONE);
        }
        continueButton.setVisibility(View.VISIBLE);
        if (settingFlags[11].equals("0")) {
            droppingSpinner.setVisibility(View.GONE);
            droppingLayout.setVisibility(View.GONE);
            droppingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the screen with the slide animation. A failure while setting the animation is
     * ignored.
     */
    @Override
    public void onBackPressed() {
        finish();
        try {
            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
        } catch (Exception e) {
        }
    }

    /**
     * Single handler for the back button, View Selection, Continue and every seat button. The back
     * button finishes the screen and View Selection shows a summary dialog. Any other id that is
     * not Continue is treated as a seat, whose id indexes the current deck's arrays. Continue
     * checks the input, builds the booking lists and starts the next screen. Only the back and
     * Continue paths reach the animation call at the end.
     */
    @Override
    public void onClick(final View view) {
        if (view.getId() != R.id.ib_menuButton) {
            int id = view.getId();
            // fareSum and i are shared by the branches below, and each branch starts i at 0.
            double fareSum = 0.0;
            int i = 0;
            AlertDialog dialog;
            if (id == R.id.btn_ViewSeatSelection) {
                double surchargeSum = 0.0;
                String seatSummary = "";
                // Each line reads "seatNo - berth - gender - totalFare". The gender is left out
                // when selectionMode is 1.
                for (int j = 0; j < selectedSeats.size(); j++) {
                    PassengerSeat seat = selectedSeats.get(j);
                    fareSum += seat.getTotalFare();
                    surchargeSum += surchargeValue(seat.getSurcharge());
                    StringBuilder builder = new StringBuilder(seatSummary);
                    if (j > 0) {
                        builder.append("\n");
                    }
                    builder.append(seat.getSeatNo()).append(" - ").append(seat.getBerthType()).append(" - ");
                    if (selectionMode != 1) {
                        builder.append(seat.getGender()).append(" - ");
                    }
                    seatSummary = builder.append(seat.getTotalFare()).toString();
                }
                // With the surcharge flag "1", the surcharge is listed and added to the total. For
                // example, seats at 500.0 and 650.0 with surcharges "20" and "" show Surcharge
                // 20.0 and Total Fare 1170.0. Without the flag, only 1150.0 is shown.
                String message = sessionManager.getSurchargeFlag().equals("1")
                        ? "Journey Date : " + journeyDate + "\n\nJourney Day : " + journeyDay + "\n\nSeat Details :\n" + seatSummary
                        + "\n\nSurcharge : " + surchargeSum + "\n\nTotal Fare : " + (fareSum + surchargeSum)
                        + "\n\nBoarding Point : " + selectedBoardingName
                        : "Journey Date : " + journeyDate + "\n\nJourney Day : " + journeyDay + "\n\nSeat Details :\n" + seatSummary
                        + "\n\nTotal Fare : " + fareSum + "\n\nBoarding Point : " + selectedBoardingName;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.YourSeatSelection);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                });
                dialog = builder.create();
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialog.show();
                return;
            }
            // Any id other than Continue reaches the seat path below. A new button wired to this
            // listener must therefore be handled before this point.
            if (view.getId() != R.id.btn_Continue) {
                // a seat button was tapped
                try {
                    // isSelected marks a seat that is already in selectedSeats. The tint itself is
                    // never read back.
                    if (view.isSelected()) {
                        // In selectionMode 1 a second tap deselects at once. It restores the
                        // available tint and removes list entries with the same seat number on the
                        // current deck.
                        if (selectionMode == 1) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                view.getBackground().setColorFilter(availableColor, PorterDuff.Mode.SRC_IN);
                            } else {
                                Drawable drawable = DrawableCompat.wrap(view.getBackground());
                                DrawableCompat.setTint(drawable, availableColor);
                                view.setBackground(DrawableCompat.unwrap(drawable));
                            }
                            view.setSelected(false);
                            for (; i < selectedSeats.size(); i++) {
                                PassengerSeat seat = selectedSeats.get(i);
                                if (lowerDeckSelected) {
                                    if (!lowerSeatNos[view.getId()].equals(seat.getSeatNo())) {
                                        continue;
                                    }
                                } else {
                                    if (!upperSeatNos[view.getId()].equals(seat.getSeatNo())) {
                                        continue;
                                    }
                                }
                                selectedSeats.remove(selectedSeats.get(i));
                            }
                            return;
                        }
                        // In gender mode a second tap opens a dialog. Male or Female changes the
                        // gender of the matching entries and keeps the seat selected. Deselect
                        // removes the entries and restores the available tint.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.SeatSelection);
                        String message;
                        if (lowerDeckSelected) {
                            // Total Fare here is the integer SeatRate. With the surcharge flag "1"
                            // the parsed surcharge is added, so a rate of 525 with surcharge "25"
                            // shows 550.0.
                            if (!sessionManager.getSurchargeFlag().equals("1")) {
                                message = getString(R.string.DeselectorChangeGenderForSeatNo)
                                        + lowerSeatNos[view.getId()] + "\t" + lowerBerthType[view.getId()]
                                        + "\nSeat Rate :\n\t Base Fare: " + lowerBaseFare[view.getId()]
                                        + "\n\t GST: " + lowerServiceTax[view.getId()]
                                        + "\n\t Total Fare: " + lowerSeatRate[view.getId()];
                            } else {
                                message = getString(R.string.DeselectorChangeGenderForSeatNo)
                                        + lowerSeatNos[view.getId()] + "\t" + lowerBerthType[view.getId()]
                                        + "\nSeat Rate :\n\t Base Fare: " + lowerBaseFare[view.getId()]
                                        + "\n\t GST: " + lowerServiceTax[view.getId()]
                                        + "\n\t Surcharge: " + lowerSurcharge[view.getId()]
                                        + "\n\t Total Fare: "
                                        + (lowerSeatRate[view.getId()] + surchargeValue(lowerSurcharge[view.getId()]));
                            }
                        } else if (!sessionManager.getSurchargeFlag().equals("1")) {
                            message = getString(R.string.DeselectorChangeGenderForSeatNo)
                                    + upperSeatNos[view.getId()] + "\t" + upperBerthType[view.getId()]
                                    + "\nSeat Rate :\n\t Base Fare: " + upperBaseFare[view.getId()]
                                    + "\n\t GST: " + upperServiceTax[view.getId()]
                                    + "\n\t Total Fare: " + upperSeatRate[view.getId()];
                        } else {
                            message = getString(R.string.DeselectorChangeGenderForSeatNo)
                                    + upperSeatNos[view.getId()] + "\t" + upperBerthType[view.getId()]
                                    + "\nSeat Rate :\n\t Base Fare: " + upperBaseFare[view.getId()]
                                    + "\n\t GST: " + upperServiceTax[view.getId()]
                                    + "\n\t Surcharge: " + upperSurcharge[view.getId()]
                                    + "\n\t Total Fare: "
                                    + (upperSeatRate[view.getId()] + surchargeValue(upperSurcharge[view.getId()]));
                        }
                        builder.setMessage(message);
                        builder.setPositiveButton("Male", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Entries are matched by seat number, not by list position, so the
                                // change reaches the stored PassengerSeat whatever its place in
                                // the list.
                                for (int k = 0; k < selectedSeats.size(); k++) {
                                    PassengerSeat seat = selectedSeats.get(k);
                                    if (lowerDeckSelected
                                            ? lowerSeatNos[view.getId()].equals(seat.getSeatNo())
                                            : upperSeatNos[view.getId()].equals(seat.getSeatNo())) {
                                        selectedSeats.get(k).setGender("Male");
                                    }
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    view.getBackground()
                                            .setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                                } else {
                                    Drawable drawable = DrawableCompat.wrap(view.getBackground());
                                    DrawableCompat.setTint(drawable, selectedColor);
                                    view.setBackground(DrawableCompat.unwrap(drawable));
                                }
                                view.setSelected(true);
                                seatScroll.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                        builder.setNeutralButton("Female", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                for (int k = 0; k < selectedSeats.size(); k++) {
                                    PassengerSeat seat = selectedSeats.get(k);
                                    if (lowerDeckSelected
                                            ? lowerSeatNos[view.getId()].equals(seat.getSeatNo())
                                            : upperSeatNos[view.getId()].equals(seat.getSeatNo())) {
                                        selectedSeats.get(k).setGender("Female");
                                    }
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    view.getBackground()
                                            .setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                                } else {
                                    Drawable drawable = DrawableCompat.wrap(view.getBackground());
                                    DrawableCompat.setTint(drawable, selectedColor);
                                    view.setBackground(DrawableCompat.unwrap(drawable));
                                }
                                view.setSelected(true);
                                seatScroll.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                        builder.setNegativeButton("Deselect", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Matching again uses the seat number on the deck chosen by
                                // lowerDeckSelected when the button is pressed.
                                for (int k = 0; k < selectedSeats.size(); k++) {
                                    PassengerSeat seat = selectedSeats.get(k);
                                    if (lowerDeckSelected
                                            ? lowerSeatNos[view.getId()].equals(seat.getSeatNo())
                                            : upperSeatNos[view.getId()].equals(seat.getSeatNo())) {
                                        selectedSeats
                                                .remove(selectedSeats.get(k));
                                    }
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    view.getBackground()
                                            .setColorFilter(availableColor, PorterDuff.Mode.SRC_IN);
                                } else {
                                    Drawable drawable = DrawableCompat.wrap(view.getBackground());
                                    DrawableCompat.setTint(drawable, availableColor);
                                    view.setBackground(DrawableCompat.unwrap(drawable));
                                }
                                view.setSelected(false);
                            }
                        });
                        builder.show();
                        return;
                    }
                    // The limit is ten seats. With 10 already picked, the 11th tap shows this
                    // alert and adds nothing.
                    if (selectedSeats.size() > 9) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.YoucannotselectmorethanTenSeats)
                                .setTitle("Alert!!..").setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.cancel();
                                    }
                                });
                        AlertDialog limitDialog = builder.create();
                        // The alert is shown only when its window is present.
                        if (limitDialog.getWindow() != null) {
                            limitDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                            limitDialog.show();
                        }
                        return;
                    }
                    // selectionMode 1 adds the seat at once with an empty gender. Otherwise the
                    // dialog below adds it only when Male or Female is chosen.
                    if (selectionMode == 1) {
                        addSelectedSeat(view.getId(), "");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            view.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                        } else {
                            Drawable drawable = DrawableCompat.wrap(view.getBackground());
                            DrawableCompat.setTint(drawable, selectedColor);
                            view.setBackground(DrawableCompat.unwrap(drawable));
                        }
                        view.setSelected(true);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.SeatSelection));
                        String message;
                        if (lowerDeckSelected) {
                            // The fare text follows the same rules as the second-tap dialog: the
                            // integer rate, plus the surcharge when the flag is "1".
                            if (!sessionManager.getSurchargeFlag().equals("1")) {
                                message = "Set Gender For Seat No: "
                                        + lowerSeatNos[view.getId()] + "\t" + lowerBerthType[view.getId()]
                                        + "\nSeat Rate :\n\t Base Fare: " + lowerBaseFare[view.getId()]
                                        + "\n\t GST: " + lowerServiceTax[view.getId()]
                                        + "\n\t Total Fare: " + lowerSeatRate[view.getId()];
                            } else {
                                message = "Set Gender For Seat No: "
                                        + lowerSeatNos[view.getId()] + "\t" + lowerBerthType[view.getId()]
                                        + "\nSeat Rate :\n\t Base Fare: " + lowerBaseFare[view.getId()]
                                        + "\n\t GST: " + lowerServiceTax[view.getId()]
                                        + "\n\t Surcharge: " + lowerSurcharge[view.getId()]
                                        + "\n\t Total Fare: "
                                        + (lowerSeatRate[view.getId()] + surchargeValue(lowerSurcharge[view.getId()]));
                            }
                        } else if (!sessionManager.getSurchargeFlag().equals("1")) {
                            message = "Set Gender For Seat No: "
                                    + upperSeatNos[view.getId()] + "\t" + upperBerthType[view.getId()]
                                    + "\nSeat Rate :\n\t Base Fare: " + upperBaseFare[view.getId()]
                                    + "\n\t GST: " + upperServiceTax[view.getId()]
                                    + "\n\t Total Fare: " + upperSeatRate[view.getId()];
                        } else {
                            message = "Set Gender For Seat No: "
                                    + upperSeatNos[view.getId()] + "\t" + upperBerthType[view.getId()]
                                    + "\nSeat Rate :\n\t Base Fare: " + upperBaseFare[view.getId()]
                                    + "\n\t GST: " + upperServiceTax[view.getId()]
                                    + "\n\t Surcharge: " + upperSurcharge[view.getId()]
                                    + "\n\t Total Fare: "
                                    + (upperSeatRate[view.getId()] + surchargeValue(upperSurcharge[view.getId()]));
                        }
                        builder.setMessage(message);
                        builder.setPositiveButton("Male", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The seat is added only here or in Female. Until then the button
                                // stays unselected, so another tap opens the same dialog again.
                                addSelectedSeat(view.getId(), "Male");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    view.getBackground()
                                            .setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                                } else {
                                    Drawable drawable = DrawableCompat.wrap(view.getBackground());
                                    DrawableCompat.setTint(drawable, selectedColor);
                                    view.setBackground(DrawableCompat.unwrap(drawable));
                                }
                                view.setSelected(true);
                                seatScroll.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                        builder.setNeutralButton("Female", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                addSelectedSeat(view.getId(), "Female");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    view.getBackground()
                                            .setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                                } else {
                                    Drawable drawable = DrawableCompat.wrap(view.getBackground());
                                    DrawableCompat.setTint(drawable, selectedColor);
                                    view.setBackground(DrawableCompat.unwrap(drawable));
                                }
                                view.setSelected(true);
                                seatScroll.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                        // Cancel adds nothing and leaves the button unselected and in the
                        // available tint.
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                            }
                        });
                        builder.show();
                    }
                    // This runs as soon as the dialog is shown, before the user answers, so View
                    // Selection can appear before any seat is added.
                    viewSelectionButton.setVisibility(View.VISIBLE);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            // The Continue path starts here. The totals are reset before the checks, so a rejected
            // attempt leaves zeroes and empty strings rather than old values.
            seatCount = selectedSeats.size();
            seatNumbers = "";
            totalFare = 0.0;
            totalBaseFare = 0.0;
            totalServiceTax = 0.0;
            seatGenderList = "";
            category0Count = 0;
            category1Count = 0;
            category2Count = 0;
            fareCategory0Total = 0.0;
            fareCategory1Total = 0.0;
            fareCategory2Total = 0.0;
            totalSurcharge = 0.0;
            fareList = "";
            baseFareList = "";
            serviceTaxList = "";
            genderList = "";
            seatCategoryList = "";
            passengerDetails = "";
            seatDetails = "";
            // Continue needs at least one seat and a boarding point other than the prompt. When
            // dropping points exist, it also needs a dropping point other than the prompt.
            if (selectedSeats.size() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.Pleaseselectatleastseat)
                        .setTitle(getString(R.string.alert)).setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.cancel();
                            }
                        });
                dialog = builder.create();
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialog.show();
                return;
            }
            if (selectedBoardingPointId.equals("")) {
                AlertUtils.showMessage(this, getString(R.string.SelectBoardingPoint));
                return;
            }
            if (selectedDroppingId.equals("")) {
                AlertUtils.showMessage(this, getString(R.string.selectdroppingoint));
                return;
            }
            // The first seat starts each list and later seats are joined with separators. For A1
            // (Male, category 0, fare 500.0) and B2 (Female, category 1, fare 650.0), the result
            // is seatNumbers "A1,B2", seatGenderList "A1,M|B2,F", genderList "M,F", fareList
            // "500.0,650.0" and seatCategoryList ",0,1". The category, base fare and tax lists put
            // a comma before the first value as well.
            for (; i < seatCount; i++) {
                PassengerSeat seat = selectedSeats.get(i);
                // Any gender other than "Male", including the empty one stored in selectionMode 1,
                // is sent as "F".
                String genderCode = seat.getGender().equals("Male") ? "M" : "F";
                if (seatNumbers.length() > 0) {
                    seatNumbers = seatNumbers + "," + seat.getSeatNo();
                    seatCategoryList = seatCategoryList + "," + seat.getSeatCategory();
                    seatGenderList = seatGenderList + "|" + seat.getSeatNo() + "," + genderCode;
                    fareList = fareList + "," + seat.getTotalFare();
                    baseFareList = baseFareList + "," + seat.getBaseFare();
                    serviceTaxList = serviceTaxList + "," + seat.getServiceTax();
                    genderList = genderList + "," + genderCode;
                    // Each passengerDetails entry is "seatNo,gender,totalFare,busType,category"
                    // and entries are joined by "*". Each seatDetails entry is
                    // "seatNo,gender,tax,base,total" and entries are joined by "#".
                    passengerDetails = passengerDetails + "*" + seat.getSeatNo() + "," + genderCode + ","
                            + seat.getTotalFare() + "," + busType + "," + seat.getSeatCategory();
                    seatDetails = seatDetails + "#" + seat.getSeatNo() + "," + genderCode + "," + seat.getServiceTax()
                            + "," + seat.getBaseFare() + "," + seat.getTotalFare();
                } else {
                    seatNumbers = seatNumbers + seat.getSeatNo();
                    seatCategoryList = seatCategoryList + "," + seat.getSeatCategory();
                    seatGenderList = seat.getSeatNo() + "," + genderCode;
                    fareList = fareList + seat.getTotalFare();
                    baseFareList = baseFareList + "," + seat.getBaseFare();
                    serviceTaxList = serviceTaxList + "," + seat.getServiceTax();
                    genderList = genderList + genderCode;
                    passengerDetails = seat.getSeatNo() + "," + genderCode + "," + seat.getTotalFare() + ","
                            + busType + "," + seat.getSeatCategory();
                    seatDetails = seat.getSeatNo() + "," + genderCode + "," + seat.getServiceTax() + ","
                            + seat.getBaseFare() + "," + seat.getTotalFare();
                }
                // Per-category counts and fare totals cover only categories 0, 1 and 2. Seats of
                // any other category still add to the overall totals below.
                if (seat.getSeatCategory() == 0) {
                    category0Count++;
                    fareCategory0Total += seat.getTotalFare();
                } else if (seat.getSeatCategory() == 1) {
                    category1Count++;
                    fareCategory1Total += seat.getTotalFare();
                } else if (seat.getSeatCategory() == 2) {
                    category2Count++;
                    fareCategory2Total += seat.getTotalFare();
                }
                totalFare += seat.getTotalFare();
                totalBaseFare += seat.getBaseFare();
                totalServiceTax += seat.getServiceTax();
                // Surcharges are summed separately and are not included in totalFare.
                totalSurcharge += surchargeValue(seat.getSurcharge());
            }
            Intent intent;
            // Trip mode 1 saves the onward leg, switches the session to mode 2 and opens
            // AvailableRoutesActivity for the return leg. Mode 2 saves the return leg and opens
            // payment. Any other mode saves the seats as an onward booking and opens payment.
            if (sessionManager.getTripMode() == 1) {
                sessionManager.setTripMode(2);
                // Both point ids go through Integer.parseInt, so the id tokens in the point
                // strings must be whole numbers or Continue throws.
                onwardTripBooking.saveBookingDetails(seatCount, seatNumbers, String.valueOf(totalFare),
                        String.valueOf(totalBaseFare), String.valueOf(totalServiceTax), selectedBoardingLabel,
                        selectedDroppingLabel, Integer.parseInt(selectedBoardingPointId), selectedBoardingName,
                        selectedBoardingTime, Integer.parseInt(selectedDroppingId), selectedDroppingName,
                        selectedDroppingTime, seatGenderList, category0Count, category1Count, category2Count,
                        String.valueOf(fareCategory0Total), String.valueOf(fareCategory1Total),
                        String.valueOf(fareCategory2Total), fareList, genderList, baseFareList,
                        serviceTaxList, passengerDetails, seatDetails, String.valueOf(totalSurcharge));
                intent = new Intent(getApplicationContext(), AvailableRoutesActivity.class);
            } else if (sessionManager.getTripMode() == 2) {
                returnTripBooking.saveBookingDetails(seatCount, seatNumbers, String.valueOf(totalFare),
                        String.valueOf(totalBaseFare), String.valueOf(totalServiceTax), selectedBoardingLabel,
                        selectedDroppingLabel, Integer.parseInt(selectedBoardingPointId), selectedBoardingName,
                        selectedBoardingTime, Integer.parseInt(selectedDroppingId), selectedDroppingName,
                        selectedDroppingTime, seatGenderList, category0Count, category1Count, category2Count,
                        String.valueOf(fareCategory0Total), String.valueOf(fareCategory1Total),
                        String.valueOf(fareCategory2Total), fareList, genderList, baseFareList,
                        serviceTaxList, passengerDetails, seatDetails, String.valueOf(totalSurcharge));
                intent = new Intent(getApplicationContext(), PaymentSelectionActivityV2.class);
            } else {
                onwardTripBooking.saveBookingDetails(seatCount, seatNumbers, String.valueOf(totalFare),
                        String.valueOf(totalBaseFare), String.valueOf(totalServiceTax), selectedBoardingLabel,
                        selectedDroppingLabel, Integer.parseInt(selectedBoardingPointId), selectedBoardingName,
                        selectedBoardingTime, Integer.parseInt(selectedDroppingId), selectedDroppingName,
                        selectedDroppingTime, seatGenderList, category0Count, category1Count, category2Count,
                        String.valueOf(fareCategory0Total), String.valueOf(fareCategory1Total),
                        String.valueOf(fareCategory2Total), fareList, genderList, baseFareList,
                        serviceTaxList, passengerDetails, seatDetails, String.valueOf(totalSurcharge));
                intent = new Intent(getApplicationContext(), PaymentSelectionActivityV2.class);
            }
            startActivity(intent);
        } else {
            // The back button only closes the screen. The animation is set below.
            finish();
        }
        try {
            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
        } catch (Exception e) {
        }
    }

    /**
     * Sets up the views, colours and settings, and fills the point spinners from the onward or
     * return booking. It then requests the seat map in the background, and the seat buttons are
     * drawn only when SeatArrangementTask returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_arrangement);
        // Uncaught exceptions on any thread go to CrashHandler with this screen's name.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, activityName));
        ImageButton menuButton = (ImageButton) findViewById(R.id.ib_menuButton);
        menuButton.setImageResource(R.drawable.ic_action_back);
        // The back button goes through onClick, which finishes the activity for this id.
        menuButton.setOnClickListener(this);
        sessionManager = new SessionManager(this);
        // A LinkedList keeps tap order and supports the removal by object used in the deselect
        // paths.
        selectedSeats = new LinkedList<>();
        onwardTripBooking = new OnwardTripBooking(this);
        returnTripBooking = new ReturnTripBooking(this);
        droppingLayout = (LinearLayout) findViewById(R.id.sp_Linear);
        fromToView = (TextView) findViewById(R.id.tv_FromTo);
        routeNameView = (TextView) findViewById(R.id.tv_RouteNameSeat);
        journeyDateView = (TextView) findViewById(R.id.tv_Seat_JDate);
        seatScroll = (ScrollView) findViewById(R.id.scrollView1);
        lowerDeckLayout = (RelativeLayout) findViewById(R.id.li_Arrangement);
        upperDeckLayout = (RelativeLayout) findViewById(R.id.li_UpLower);
        droppingSpinner = (Spinner) findViewById(R.id.sp_DropingPoint);
        boardingSpinner = (Spinner) findViewById(R.id.sp_BoardingPoint);
        viewSelectionButton = (Button) findViewById(R.id.btn_ViewSeatSelection);
        discardReturnTripButton = (Button) findViewById(R.id.btn_discardReturnTripSeat);
        continueButton = (Button) findViewById(R.id.btn_Continue);
        lowerTab = (Button) findViewById(R.id.btn_lower);
        boardingIcon = (ImageView) findViewById(R.id.ivBoardingPoint);
        // Each icon opens its spinner's dropdown, as if the spinner were tapped.
        boardingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boardingSpinner.performClick();
            }
        });
        droppingIcon = (ImageView) findViewById(R.id.ivDropPoint);
        droppingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                droppingSpinner.performClick();
            }
        });
        // The lower tab starts highlighted, matching the initial true value of lowerDeckSelected.
        lowerTab.setBackgroundResource(R.drawable.tab_selected);
        upperTab = (Button) findViewById(R.id.btn_upper);
        availableView = findViewById(R.id.viewAvailable);
        bookedView = findViewById(R.id.viewBooked);
        ladiesView = findViewById(R.id.viewLadies);
        selectedView = findViewById(R.id.viewSelected);
        dbHelper = new DatabaseHelper(this);
        seatColors = dbHelper.getSeatColors();
        dbHelper.close();
        // seat legend colours come from the local database
        for (int i = 0; i < seatColors.size(); i++) {
            // Each row overwrites the four colours and legend backgrounds, so the last row wins.
            // With an empty list the colours stay 0 and the legend views keep their layout
            // backgrounds. Color.parseColor throws on a string it cannot read.
            SeatColor seatColor = seatColors.get(i);
            availableColor = Color.parseColor(seatColor.availableColor);
            availableBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{availableColor, availableColor});
            availableBg.setStroke(2, availableColor);
            availableView.setBackground(availableBg);
            bookedColor = Color.parseColor(seatColor.bookedColor);
            bookedBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{bookedColor, bookedColor});
            bookedBg.setStroke(2, bookedColor);
            bookedView.setBackground(bookedBg);
            ladiesColor = Color.parseColor(seatColor.ladiesColor);
            ladiesBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{ladiesColor, ladiesColor});
            ladiesBg.setStroke(2, ladiesColor);
            ladiesView.setBackground(ladiesBg);
            selectedColor = Color.parseColor(seatColor.selectedColor);
            selectedBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{selectedColor, selectedColor});
            selectedBg.setStroke(2, selectedColor);
            selectedView.setBackground(selectedBg);
        }
        ((TextView) findViewById(R.id.txtTitle_Base)).setText(R.string.selectSeatTitle);
        sessionManager = new SessionManager(this);
        // Settings are read here, before any drawing, because both deck drawers index them.
        settingFlags = sessionManager.getAppSettings().split(",");
        if (settingFlags[13].equals("0")) {
            selectionMode = 0;
        } else {
            selectionMode = 1;
        }
        // Points, Continue and View Selection stay hidden until the seats are drawn.
        boardingSpinner.setVisibility(View.GONE);
        droppingSpinner.setVisibility(View.GONE);
        boardingIcon.setVisibility(View.GONE);
        droppingIcon.setVisibility(View.GONE);
        droppingLayout.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);
        viewSelectionButton.setVisibility(View.GONE);
        continueButton.setOnClickListener(this);
        viewSelectionButton.setOnClickListener(this);
        companyId = sessionManager.getCompanyId();
        extras = getIntent().getExtras();
        if (extras != null) {
            busType = extras.getInt("BUSTYPE");
        }
        // Trip mode 2 is the return leg. Its trip code, date, route and points come from the
        // return booking, and the discard button is shown. Every other mode reads the onward
        // booking.
        if (sessionManager.getTripMode() == 2) {
            busType = extras.getInt("BUSTYPE");
            tripCode = returnTripBooking.getTripCode();
            // The date and day chosen here also appear in the View Selection summary.
            journeyDate = sessionManager.getReturnJourneyDate();
            journeyDay = sessionManager.getReturnJourneyDay();
            discardReturnTripButton.setVisibility(View.VISIBLE);
            journeyDateView.setText(sessionManager.getReturnJourneyDay() + " " + sessionManager.getReturnJourneyDate() + "  "
                    + returnTripBooking.getDepartureTime());
            fromToView.setText(returnTripBooking.getFromCity() + " To " + returnTripBooking.getToCity());
            routeNameView.setText("" + returnTripBooking.getRouteName());
            droppingPointsRaw = returnTripBooking.getDroppingPoints();
            boardingPointsRaw = returnTripBooking.getBoardingPoints();
            if (boardingPointsRaw != null && boardingPointsRaw.length() > 0) {
                // Entries are split on "#" and each holds "id|name|time". For
                // "12|Central|0730#15|Ring Road|0745" the ids become ["", "12", "15"] and the
                // labels become [prompt, "0730 @ Central", "0745 @ Ring Road"].
                boardingPointEntries = boardingPointsRaw.split("#");
                boardingLabelList = new ArrayList<>();
                boardingPointIds = new String[boardingPointEntries.length + 1];
                boardingPointNames = new String[boardingPointEntries.length + 1];
                boardingPointTimes = new String[boardingPointEntries.length + 1];
                boardingPointLabels = new String[boardingPointEntries.length + 1];
                boardingPointIds[0] = "";
                boardingPointNames[0] = "";
                boardingPointTimes[0] = "000000";
                boardingPointLabels[0] = getString(R.string.selectBoardingPoint);
                boardingLabelList.add(boardingPointLabels[0]);
                int i = 0;
                while (i < boardingPointEntries.length) {
                    currentPointEntry = boardingPointEntries[i];
                    // StringTokenizer treats adjacent "|" characters as one separator, so each
                    // entry needs three non-empty fields. With fewer, nextToken throws
                    // NoSuchElementException out of onCreate.
                    pointTokenizer = new StringTokenizer(currentPointEntry, "|");
                    // Incrementing first fills slots 1 to n and leaves slot 0 for the prompt.
                    i++;
                    boardingPointIds[i] = pointTokenizer.nextToken();
                    boardingPointNames[i] = pointTokenizer.nextToken();
                    boardingPointTimes[i] = pointTokenizer.nextToken();
                    boardingPointLabels[i] = boardingPointTimes[i] + " @ " + boardingPointNames[i];
                    boardingLabelList.add(boardingPointLabels[i]);
                }
                boardingAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.feedback_item, boardingLabelList);
                boardingAdapter.setDropDownViewResource(R.layout.autocomplete_items);
                boardingSpinner.setAdapter(boardingAdapter);
                boardingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View itemView, int position, long rowId) {
                        // The position indexes the parallel arrays directly, because the label
                        // list and the arrays share the prompt at 0.
                        selectedBoardingLabel = boardingAdapter.getItem(position);
                        selectedBoardingPointId = boardingPointIds[position];
                        selectedBoardingName = boardingPointNames[position];
                        selectedBoardingTime = boardingPointTimes[position];
                        if (position > 0) {
                            seatScroll.fullScroll(View.FOCUS_DOWN);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // With a single point, that point is selected at once and the prompt is skipped.
                if (boardingPointEntries.length == 1) {
                    boardingSpinner.setSelection(1);
                }
            }
            if (droppingPointsRaw != null && droppingPointsRaw.length() > 0) {
                droppingPointEntries = droppingPointsRaw.split("#");
                droppingLabelList = new ArrayList<>();
                droppingPointIds = new String[droppingPointEntries.length + 1];
                droppingPointNames = new String[droppingPointEntries.length + 1];
                droppingPointTimes = new String[droppingPointEntries.length + 1];
                droppingPointLabels = new String[droppingPointEntries.length + 1];
                droppingPointIds[0] = "";
                droppingPointNames[0] = "";
                droppingPointTimes[0] = "000000";
                droppingPointLabels[0] = getString(R.string.selectDroppingPoint);
                droppingLabelList.add(droppingPointLabels[0]);
                int i = 0;
                while (i < droppingPointEntries.length) {
                    // A leading or doubled "#" yields an empty entry, since split drops only
                    // trailing empties. Such an entry hides the dropping controls and adds no
                    // label, and each real point goes in at its label's index, so spinner
                    // positions still index the id, name and time arrays.
                    if (droppingPointEntries[i].equals("")) {
                        // drawLowerDeck later sets these views again from droppingPointsRaw and
                        // settings flag 11, so this hiding lasts only until the seats are drawn.
                        droppingSpinner.setVisibility(View.GONE);
                        droppingLayout.setVisibility(View.GONE);
                        droppingIcon.setVisibility(View.GONE);
                    } else {
                        currentPointEntry = droppingPointEntries[i];
                        pointTokenizer = new StringTokenizer(currentPointEntry, "|");
                        int next = droppingLabelList.size();
                        droppingPointIds[next] = pointTokenizer.nextToken();
                        droppingPointNames[next] = pointTokenizer.nextToken();
                        droppingPointTimes[next] = pointTokenizer.nextToken();
                        droppingPointLabels[next] = droppingPointTimes[next] + " @ " + droppingPointNames[next];
                        droppingLabelList.add(droppingPointLabels[next]);
                    }
                    i++;
                }
                droppingAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.feedback_item, droppingLabelList);
                droppingAdapter.setDropDownViewResource(R.layout.autocomplete_items);
                droppingSpinner.setAdapter(droppingAdapter);
                droppingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View itemView, int position, long rowId) {
                        // The position maps straight into the dropping arrays, because empty
                        // entries took no slot when the labels were added.
                        selectedDroppingLabel = droppingAdapter.getItem(position);
                        selectedDroppingId = droppingPointIds[position];
                        selectedDroppingName = droppingPointNames[position];
                        selectedDroppingTime = droppingPointTimes[position];
                        if (position > 0) {
                            seatScroll.fullScroll(View.FOCUS_DOWN);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // This shortcut counts split entries, not labels. A raw string with one point and
                // a leading "#" gives 2 entries, so the prompt stays selected.
                if (droppingPointEntries.length == 1) {
                    droppingSpinner.setSelection(1);
                }
            } else {
                // With no dropping points the controls stay hidden, and selectedDroppingId keeps
                // its "0" default for Continue.
                droppingSpinner.setVisibility(View.GONE);
                droppingLayout.setVisibility(View.GONE);
                droppingIcon.setVisibility(View.GONE);
            }
        } else {
            // Onward or one-way leg. The parsing below repeats the return branch using the onward
            // booking's strings.
            busType = extras.getInt("BUSTYPE");
            tripCode = onwardTripBooking.getTripCode();
            journeyDate = sessionManager.getJourneyDate();
            journeyDay = sessionManager.getJourneyDay();
            journeyDateView.setText(sessionManager.getJourneyDay() + " " + sessionManager.getJourneyDate() + "  "
                    + onwardTripBooking.getDepartureTime());
            fromToView.setText(onwardTripBooking.getFromCity() + " To " + onwardTripBooking.getToCity());
            routeNameView.setText("" + onwardTripBooking.getRouteName());
            droppingPointsRaw = onwardTripBooking.getDroppingPoints();
            boardingPointsRaw = onwardTripBooking.getBoardingPoints();
            if (boardingPointsRaw != null && boardingPointsRaw.length() > 0) {
                // Same boarding layout as the return branch: slot 0 is the prompt and entry k
                // fills slot k + 1.
                boardingPointEntries = boardingPointsRaw.split("#");
                boardingLabelList = new ArrayList<>();
                boardingPointIds = new String[boardingPointEntries.length + 1];
                boardingPointNames = new String[boardingPointEntries.length + 1];
                boardingPointTimes = new String[boardingPointEntries.length + 1];
                boardingPointLabels = new String[boardingPointEntries.length + 1];
                boardingPointIds[0] = "";
                boardingPointNames[0] = "";
                boardingPointTimes[0] = "000000";
                boardingPointLabels[0] = getString(R.string.selectBoardingPoint);
                boardingLabelList.add(boardingPointLabels[0]);
                int i = 0;
                while (i < boardingPointEntries.length) {
                    currentPointEntry = boardingPointEntries[i];
                    pointTokenizer = new StringTokenizer(currentPointEntry, "|");
                    i++;
                    boardingPointIds[i] = pointTokenizer.nextToken();
                    boardingPointNames[i] = pointTokenizer.nextToken();
                    boardingPointTimes[i] = pointTokenizer.nextToken();
                    boardingPointLabels[i] = boardingPointTimes[i] + " @ " + boardingPointNames[i];
                    boardingLabelList.add(boardingPointLabels[i]);
                }
                boardingAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.feedback_item, boardingLabelList);
                boardingAdapter.setDropDownViewResource(R.layout.autocomplete_items);
                boardingSpinner.setAdapter(boardingAdapter);
                boardingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View itemView, int position, long rowId) {
                        selectedBoardingLabel = boardingAdapter.getItem(position);
                        selectedBoardingPointId = boardingPointIds[position];
                        selectedBoardingName = boardingPointNames[position];
                        selectedBoardingTime = boardingPointTimes[position];
                        if (position > 0) {
                            seatScroll.fullScroll(View.FOCUS_DOWN);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                if (boardingPointEntries.length == 1) {
                    boardingSpinner.setSelection(1);
                }
            }
            if (droppingPointsRaw != null && droppingPointsRaw.length() > 0) {
                droppingPointEntries = droppingPointsRaw.split("#");
                droppingLabelList = new ArrayList<>();
                droppingPointIds = new String[droppingPointEntries.length + 1];
                droppingPointNames = new String[droppingPointEntries.length + 1];
                droppingPointTimes = new String[droppingPointEntries.length + 1];
                droppingPointLabels = new String[droppingPointEntries.length + 1];
                droppingPointIds[0] = "";
                droppingPointNames[0] = "";
                droppingPointTimes[0] = "000000";
                droppingPointLabels[0] = getString(R.string.selectDroppingPoint);
                droppingLabelList.add(droppingPointLabels[0]);
                int i = 0;
                while (i < droppingPointEntries.length) {
                    // For "#12|A|0800" the arrays get three slots, but only 0 and 1 are filled,
                    // matching the two labels.
                    if (droppingPointEntries[i].equals("")) {
                        droppingSpinner.setVisibility(View.GONE);
                        droppingLayout.setVisibility(View.GONE);
                        droppingIcon.setVisibility(View.GONE);
                    } else {
                        currentPointEntry = droppingPointEntries[i];
                        pointTokenizer = new StringTokenizer(currentPointEntry, "|");
                        int next = droppingLabelList.size();
                        droppingPointIds[next] = pointTokenizer.nextToken();
                        droppingPointNames[next] = pointTokenizer.nextToken();
                        droppingPointTimes[next] = pointTokenizer.nextToken();
                        droppingPointLabels[next] = droppingPointTimes[next] + " @ " + droppingPointNames[next];
                        droppingLabelList.add(droppingPointLabels[next]);
                    }
                    i++;
                }
                droppingAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.feedback_item, droppingLabelList);
                droppingAdapter.setDropDownViewResource(R.layout.autocomplete_items);
                droppingSpinner.setAdapter(droppingAdapter);
                droppingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View itemView, int position, long rowId) {
                        selectedDroppingLabel = droppingAdapter.getItem(position);
                        selectedDroppingId = droppingPointIds[position];
                        selectedDroppingName = droppingPointNames[position];
                        selectedDroppingTime = droppingPointTimes[position];
                        if (position > 0) {
                            seatScroll.fullScroll(View.FOCUS_DOWN);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                if (droppingPointEntries.length == 1) {
                    droppingSpinner.setSelection(1);
                }
            } else {
                droppingSpinner.setVisibility(View.GONE);
                droppingLayout.setVisibility(View.GONE);
                droppingIcon.setVisibility(View.GONE);
            }
        }
        // The progress dialog cannot be cancelled, so it blocks the screen until onPostExecute
        // dismisses it. A failure to show it is ignored.
        try {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setMessage(getString(R.string.Loadingseats));
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        } catch (Exception e) {
        }
        // On API 11 and up the task runs on the shared thread pool instead of AsyncTask's serial
        // executor. The first argument names the web method, which onPostExecute checks. The
        // second is the request body built from the company id and trip code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new SeatArrangementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "GetSeatArrangementDetails_STax", requestBuilder.getSeatArrangementDetails(companyId, tripCode));
        } else {
            new SeatArrangementTask().execute(
                    "GetSeatArrangementDetails_STax", requestBuilder.getSeatArrangementDetails(companyId, tripCode));
        }
        // Confirming the discard sets trip mode 0 and opens payment without saving any return
        // seats. Declining only closes the dialog.
        discardReturnTripButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap and kept in exitDialog so the button handlers
                // can cancel it.
                exitDialog = new Dialog(SeatArrangementActivity.this);
                exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                exitDialog.setContentView(R.layout.exitdialog);
                exitDialog.setCancelable(false);
                ((TextView) exitDialog.findViewById(R.id.txtTitle))
                        .setText(getResources().getString(R.string.discardreturntripdialog));
                Button positiveButton = (Button) exitDialog.findViewById(R.id.btnPositive);
                Button negativeButton = (Button) exitDialog.findViewById(R.id.btnNegative);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.cancel();
                        sessionManager.setTripMode(0);
                        Intent intent = new Intent(getApplicationContext(),
                                PaymentSelectionActivityV2.class);
                        startActivity(intent);
                        try {
                            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                        } catch (Exception e) {
                        }
                    }
                });
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.cancel();
                    }
                });
                // The dialog is shown only if its window exists.
                if (exitDialog != null && exitDialog.getWindow() != null) {
                    exitDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    exitDialog.show();
                }
            }
        });
        // The tabs switch which deck layout is visible and flip lowerDeckSelected. Seats selected
        // on the hidden deck stay in selectedSeats.
        lowerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upperTab.setBackgroundResource(android.R.color.transparent);
                lowerTab.setBackgroundResource(R.drawable.tab_selected);
                upperDeckLayout.setVisibility(View.GONE);
                lowerDeckLayout.setVisibility(View.VISIBLE);
                lowerDeckSelected = true;
            }
        });
        upperTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lowerTab.setBackgroundResource(android.R.color.transparent);
                upperTab.setBackgroundResource(R.drawable.tab_selected);
                upperDeckLayout.setVisibility(View.VISIBLE);
                lowerDeckLayout.setVisibility(View.GONE);
                lowerDeckSelected = false;
            }
        });
    }

    /**
     * Reads every tagName element from the SOAP response in two passes. The first pass counts
     * lower ("LB") and upper ("UB") berths to size the arrays, and the second fills them in
     * document order. Berth tags are compared without regard to case, and elements with any other
     * berth tag or none are left out.
     */
    public void parseSeatDetails(String response, String tagName) {
        NodeList seatNodes = soapClient.parseXml(response).getElementsByTagName(tagName);
        berthTypes = new String[seatNodes.getLength()];
        int lowerCount = 0;
        int upperCount = 0;
        // first pass counts lower ("LB") and upper ("UB") berths
        for (int i = 0; i <= seatNodes.getLength(); i++) {
            // The loop runs up to getLength() inclusive. NodeList.item returns null past the end,
            // so the null check skips that extra index.
            Element element = (Element) seatNodes.item(i);
            if (element != null) {
                // A missing UpLowBerth tag throws inside the try and leaves berthTypes[i] null,
                // and the checks below skip null.
                try {
                    berthTypes[i] = element.getElementsByTagName("UpLowBerth").item(0).getTextContent();
                } catch (Exception e) {
                }
                if (berthTypes[i] != null && berthTypes[i].length() > 0 && berthTypes[i].equalsIgnoreCase("UB")) {
                    upperCount++;
                } else if (berthTypes[i] != null && berthTypes[i].length() > 0 && berthTypes[i].equalsIgnoreCase("LB")) {
                    lowerCount++;
                }
            }
        }
        // All field arrays of a deck get the same length, so one index reads one seat across all
        // of them.
        lowerSeatIds = new int[lowerCount];
        lowerSeatNos = new String[lowerCount];
        lowerIsLadies = new String[lowerCount];
        lowerSeatType = new int[lowerCount];
        lowerSeatCategory = new int[lowerCount];
        lowerSeatRate = new int[lowerCount];
        lowerRow = new int[lowerCount];
        lowerColumn = new int[lowerCount];
        lowerRowSpan = new int[lowerCount];
        lowerColumnSpan = new int[lowerCount];
        lowerBlockType = new int[lowerCount];
        lowerBerthType = new String[lowerCount];
        lowerAvailable = new String[lowerCount];
        lowerIsLowPrice = new int[lowerCount];
        lowerServiceTax = new double[lowerCount];
        lowerTotalFare = new double[lowerCount];
        lowerBaseFare = new double[lowerCount];
        lowerStrMsg = new String[lowerCount];
        lowerSurcharge = new String[lowerCount];
        lowerSocialDistanceType = new int[lowerCount];
        lowerSocialDistancePct = new int[lowerCount];
        upperSeatIds = new int[upperCount];
        upperSeatNos = new String[upperCount];
        upperIsLadies = new String[upperCount];
        upperSeatType = new int[upperCount];
        upperSeatCategory = new int[upperCount];
        upperSeatRate = new int[upperCount];
        upperRow = new int[upperCount];
        upperColumn = new int[upperCount];
        upperRowSpan = new int[upperCount];
        upperColumnSpan = new int[upperCount];
        upperBlockType = new int[upperCount];
        upperBerthType = new String[upperCount];
        upperAvailable = new String[upperCount];
        upperIsLowPrice = new int[upperCount];
        upperServiceTax = new double[upperCount];
        upperTotalFare = new double[upperCount];
        upperBaseFare = new double[upperCount];
        upperStrMsg = new String[upperCount];
        upperSurcharge = new String[upperCount];
        upperSocialDistanceType = new int[upperCount];
        upperSocialDistancePct = new int[upperCount];
        // Each deck has its own write position, which advances only for elements routed to that
        // deck, so lower seat k is the k-th "LB" element.
        int lowerIndex = 0;
        int upperIndex = 0;
        for (int i = 0; i <= seatNodes.getLength(); i++) {
            Element element = (Element) seatNodes.item(i);
            if (element != null) {
                try {
                    berthTypes[i] = element.getElementsByTagName("UpLowBerth").item(0).getTextContent();
                } catch (Exception e) {
                }
                if (berthTypes[i] != null && berthTypes[i].length() > 0 && berthTypes[i].equalsIgnoreCase("LB")) {
                    // Each field has its own try, so a missing tag or a bad number leaves only
                    // that slot at 0 or null, and parsing continues with the next field.
                    try {
                        lowerSeatIds[lowerIndex] = Integer.parseInt(element.getElementsByTagName("SeatID").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        lowerSeatNos[lowerIndex] = element.getElementsByTagName("SeatNo").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        lowerIsLadies[lowerIndex] = element.getElementsByTagName("IsLadiesSeat").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        lowerSeatType[lowerIndex] = Integer.parseInt(element.getElementsByTagName("SeatType").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        lowerSeatCategory[lowerIndex] = Integer.parseInt(element.getElementsByTagName("SeatCategory").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        lowerSeatRate[lowerIndex] = Integer.parseInt(element.getElementsByTagName("SeatRate").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        lowerRow[lowerIndex] = Integer.parseInt(element.getElementsByTagName("Row").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        lowerColumn[lowerIndex] = Integer.parseInt(element.getElementsByTagName("Column").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        lowerRowSpan[lowerIndex] = Integer.parseInt(element.getElementsByTagName("RowSpan").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        lowerColumnSpan[lowerIndex] = Integer.parseInt(element.getElementsByTagName("ColumnSpan").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        lowerBlockType[lowerIndex] = Integer.parseInt(element.getElementsByTagName("BlockType").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        lowerBerthType[lowerIndex] = element.getElementsByTagName("UpLowBerth").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        lowerAvailable[lowerIndex] = element.getElementsByTagName("Available").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        lowerIsLowPrice[lowerIndex] = Integer.parseInt(element.getElementsByTagName("IsLowPrice").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        lowerServiceTax[lowerIndex] = Double.parseDouble(element.getElementsByTagName("ServiceTax").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        lowerTotalFare[lowerIndex] = Double.parseDouble(element.getElementsByTagName("TotalFare").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        lowerBaseFare[lowerIndex] = Double.parseDouble(element.getElementsByTagName("BaseFare").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        lowerStrMsg[lowerIndex] = element.getElementsByTagName("StrMsg").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        // The surcharge stays as text, and surchargeValue parses it whenever fares
                        // are shown or totalled.
                        lowerSurcharge[lowerIndex] = element.getElementsByTagName("Surcharges").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        lowerSocialDistanceType[lowerIndex] = Integer.parseInt(element.getElementsByTagName("SocialDistanceTransactionType").item(0)
                                .getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        lowerSocialDistancePct[lowerIndex] = Integer.parseInt(element.getElementsByTagName("SocialDistancePercentage").item(0)
                                .getTextContent());
                    } catch (Exception e) {
                    }
                    // Advanced even when every field failed, so the fill count always matches the
                    // count from the first pass.
                    lowerIndex++;
                } else if (berthTypes[i] != null && berthTypes[i].length() > 0 && berthTypes[i].equalsIgnoreCase("UB")) {
                    // Upper fields are read with the same tags and the same one-try-per-field rule
                    // as the lower ones.
                    try {
                        upperSeatIds[upperIndex] = Integer.parseInt(element.getElementsByTagName("SeatID").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperSeatNos[upperIndex] = element.getElementsByTagName("SeatNo").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        upperIsLadies[upperIndex] = element.getElementsByTagName("IsLadiesSeat").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        upperSeatType[upperIndex] = Integer.parseInt(element.getElementsByTagName("SeatType").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperSeatCategory[upperIndex] = Integer.parseInt(element.getElementsByTagName("SeatCategory").item(0)
                                .getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperSeatRate[upperIndex] = Integer.parseInt(element.getElementsByTagName("SeatRate").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperRow[upperIndex] = Integer.parseInt(element.getElementsByTagName("Row").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperColumn[upperIndex] = Integer.parseInt(element.getElementsByTagName("Column").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperRowSpan[upperIndex] = Integer.parseInt(element.getElementsByTagName("RowSpan").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperColumnSpan[upperIndex] = Integer.parseInt(element.getElementsByTagName("ColumnSpan").item(0)
                                .getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperBlockType[upperIndex] = Integer.parseInt(element.getElementsByTagName("BlockType").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperBerthType[upperIndex] = element.getElementsByTagName("UpLowBerth").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        upperAvailable[upperIndex] = element.getElementsByTagName("Available").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        upperIsLowPrice[upperIndex] = Integer.parseInt(element.getElementsByTagName("IsLowPrice").item(0)
                                .getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperServiceTax[upperIndex] = Double.parseDouble(element.getElementsByTagName("ServiceTax").item(0)
                                .getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperTotalFare[upperIndex] = Double.parseDouble(element.getElementsByTagName("TotalFare").item(0)
                                .getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperBaseFare[upperIndex] = Double.parseDouble(element.getElementsByTagName("BaseFare").item(0)
                                .getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperStrMsg[upperIndex] = element.getElementsByTagName("StrMsg").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        upperSurcharge[upperIndex] = element.getElementsByTagName("Surcharges").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        upperSocialDistanceType[upperIndex] = Integer.parseInt(element.getElementsByTagName("SocialDistanceTransactionType")
                                .item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        upperSocialDistancePct[upperIndex] = Integer.parseInt(element.getElementsByTagName("SocialDistancePercentage").item(0)
                                .getTextContent());
                    } catch (Exception e) {
                    }
                    // Advanced for every "UB" element, matching the upper count from the first
                    // pass.
                    upperIndex++;
                }
            }
        }
    }

    /**
     * Runs the SOAP call off the UI thread and draws the seat map on the UI thread when it
     * returns. params[0] is the web method name and params[1] is the request body.
     */
    public class SeatArrangementTask extends AsyncTask<String, Void, String> {
        String methodName;

        @Override
        protected String doInBackground(String... params) {
            // Kept for onPostExecute, which acts on a non-empty result only for the seat
            // arrangement method.
            methodName = params[0];
            return soapClient.callWebService(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty response means the call failed. The loader is dismissed and the error
            // screen opens, leaving this activity in the back stack.
            if (result.equals("")) {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                Intent intent = new Intent(SeatArrangementActivity.this, InternetErrorActivity.class);
                startActivity(intent);
            } else if (methodName.equals("GetSeatArrangementDetails_STax")) {
                // Parsing runs on the UI thread before the loader is dismissed, so the spinner
                // stays up while the XML is read.
                parseSeatDetails(result, "ITSSeatDetails");
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                // With no seats on either deck, this screen is replaced by the error screen.
                if (lowerSeatNos.length <= 0 && upperSeatNos.length <= 0) {
                    Intent intent = new Intent(SeatArrangementActivity.this, InternetErrorActivity.class);
                    startActivity(intent);
                    finish();
                } else if (upperSeatNos.length <= 0 && lowerSeatNos.length > 0) {
                    upperTab.setVisibility(View.GONE);
                    lowerTab.setVisibility(View.VISIBLE);
                    drawLowerDeck();
                } else if (upperSeatNos.length > 0) {
                    // With upper seats alone the lower deck is drawn empty, which still shows the
                    // points and Continue, and the upper tab opens the seats.
                    upperTab.setVisibility(View.VISIBLE);
                    lowerTab.setVisibility(View.VISIBLE);
                    drawLowerDeck();
                    drawUpperDeck();
                }
            }
        }
    }
}
