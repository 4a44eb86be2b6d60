package g3;

/**
 * The seat legend colours from the local database, as "#RRGGBB" text.
 */
public class SeatColor {
    public String availableColor;
    public String bookedColor;
    public String ladiesColor;
    public String selectedColor;
}
