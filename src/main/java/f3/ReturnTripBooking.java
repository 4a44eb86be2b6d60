package f3;

import android.content.Context;

/**
 * The return trip of a two-way journey: the same record as OnwardTripBooking, kept apart.
 */
public class ReturnTripBooking extends OnwardTripBooking {

    public ReturnTripBooking(Context context) {
        super(context, "ReturnTripBooking");
    }
}
