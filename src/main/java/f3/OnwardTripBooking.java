/*
 * Reads and writes one trip's booking record in a SharedPreferences file named by the instance.
 * The getters read the trip fields and return "" for any unset key, never null. saveBookingDetails
 * writes all 27 booking values in one editor batch, pairing each parameter with the key at the
 * same place in BOOKING_KEYS. The package-private constructor lets ReturnTripBooking use a file of
 * its own, so the onward and return records never share keys.
 */
package f3;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The onward trip the user picked, kept in SharedPreferences: the routes screen stores the trip
 * (code, route, cities, times, and boarding and dropping points as "id|name|time#..."), and the
 * seat screen adds the booking details through saveBookingDetails.
 */
public class OnwardTripBooking {

    /**
     * The trip keys are public, so code that stores the trip can use the same names that the
     * getters read.
     */
    public static final String KEY_TRIP_CODE = "TripCode";
    public static final String KEY_ROUTE_NAME = "RouteName";
    public static final String KEY_FROM_CITY = "FromCity";
    public static final String KEY_TO_CITY = "ToCity";
    public static final String KEY_DEPARTURE_TIME = "DepartureTime";
    public static final String KEY_BOARDING_POINTS = "BoardingPoints";
    public static final String KEY_DROPPING_POINTS = "DroppingPoints";

    /** Keys of saveBookingDetails' values, in the order of its parameters. */
    public static final String[] BOOKING_KEYS = {"SeatCount", "SeatNumbers", "TotalFare", "TotalBaseFare",
            "TotalServiceTax", "BoardingLabel", "DroppingLabel", "BoardingPointId", "BoardingPointName",
            "BoardingPointTime", "DroppingPointId", "DroppingPointName", "DroppingPointTime", "SeatGenderList",
            "Category0Count", "Category1Count", "Category2Count", "FareCategory0Total", "FareCategory1Total",
            "FareCategory2Total", "FareList", "GenderList", "BaseFareList", "ServiceTaxList", "PassengerDetails",
            "SeatDetails", "TotalSurcharge"};

    /**
     * Only the context is kept. The preferences are fetched again on each call rather than held in
     * a field.
     */
    private final Context context;
    /**
     * The preferences file name: "OnwardTripBooking" through the public constructor,
     * "ReturnTripBooking" through the subclass.
     */
    private final String prefName;

    public OnwardTripBooking(Context context) {
        this(context, "OnwardTripBooking");
    }

    OnwardTripBooking(Context context, String prefName) {
        this.context = context;
        this.prefName = prefName;
    }

    /**
     * Android returns the same SharedPreferences instance for the same name, so repeated calls are
     * cheap and share its in-memory state. MODE_PRIVATE keeps the file to this app.
     */
    SharedPreferences prefs() {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * An empty string means the trip code was never stored, because the default here is "".
     */
    public String getTripCode() {
        return prefs().getString(KEY_TRIP_CODE, "");
    }

    public String getRouteName() {
        return prefs().getString(KEY_ROUTE_NAME, "");
    }

    public String getFromCity() {
        return prefs().getString(KEY_FROM_CITY, "");
    }

    public String getToCity() {
        return prefs().getString(KEY_TO_CITY, "");
    }

    public String getDepartureTime() {
        return prefs().getString(KEY_DEPARTURE_TIME, "");
    }

    public String getBoardingPoints() {
        return prefs().getString(KEY_BOARDING_POINTS, "");
    }

    public String getDroppingPoints() {
        return prefs().getString(KEY_DROPPING_POINTS, "");
    }

    /** Stores the 27 booking values under BOOKING_KEYS, the counts and ids as ints. */
    public void saveBookingDetails(int seatCount, String seatNumbers, String totalFare, String totalBaseFare,
                                   String totalServiceTax, String boardingLabel, String droppingLabel,
                                   int boardingPointId, String boardingPointName, String boardingPointTime,
                                   int droppingPointId, String droppingPointName, String droppingPointTime,
                                   String seatGenderList, int category0Count, int category1Count, int category2Count,
                                   String fareCategory0Total, String fareCategory1Total, String fareCategory2Total,
                                   String fareList, String genderList, String baseFareList, String serviceTaxList,
                                   String passengerDetails, String seatDetails, String totalSurcharge) {
        // values[i] is stored under BOOKING_KEYS[i], so this array must keep the same order as the
        // keys. For example, index 7 is boardingPointId and goes under "BoardingPointId". A new
        // parameter needs its key inserted at the same position, or every later value lands under
        // the wrong key.
        Object[] values = {seatCount, seatNumbers, totalFare, totalBaseFare, totalServiceTax, boardingLabel,
                droppingLabel, boardingPointId, boardingPointName, boardingPointTime, droppingPointId,
                droppingPointName, droppingPointTime, seatGenderList, category0Count, category1Count, category2Count,
                fareCategory0Total, fareCategory1Total, fareCategory2Total, fareList, genderList, baseFareList,
                serviceTaxList, passengerDetails, seatDetails, totalSurcharge};
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < values.length; i++) {
            // The int parameters were autoboxed to Integer when the array was built, so instanceof
            // picks them out: seatCount, the two point ids and the three category counts are
            // stored with putInt and must be read back with getInt. A null String fails instanceof
            // and reaches putString, which treats null as removing the key.
            if (values[i] instanceof Integer) {
                editor.putInt(BOOKING_KEYS[i], (Integer) values[i]);
            } else {
                editor.putString(BOOKING_KEYS[i], (String) values[i]);
            }
        }
        // apply updates the in-memory preferences at once as one change and writes to disk in the
        // background, so a later read in this process sees all 27 values.
        editor.apply();
    }
}
