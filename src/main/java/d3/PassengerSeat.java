/*
 * Holds one picked seat as a plain bean: the seat layout's position, berth and availability
 * fields, plus the chosen gender and the fare figures, all set one by one through setters. Only
 * the seat number, category, berth type, gender, base fare, total fare, service tax and surcharge
 * have getters here, so those are the only values other code can read back from it. Nothing is
 * checked on the way in, so an instance holds exactly what its setters were given, and the
 * defaults of Java fields (null, 0, 0.0) until then.
 */
package d3;

/**
 * One seat the passenger picked, copied from the seat layout with the chosen gender.
 */
public class PassengerSeat {

    /**
     * The seat has two identifiers: seatNo as text, which has a getter, and seatId as an int,
     * which has none.
     */
    private String seatNo;
    private int seatId;
    private String isLadiesSeat;
    private int seatType;
    private int seatCategory;
    /**
     * The grid position and span are stored unchecked, so a zero or negative value passes through
     * as given.
     */
    private int row;
    private int column;
    private int rowSpan;
    private int columnSpan;
    private int blockType;
    private String berthType;
    private String available;
    private int isLowPrice;
    /**
     * Gender is text, set separately from the layout fields, and stays null until setGender is
     * called.
     */
    private String gender;
    private int socialDistanceType;
    private int socialDistancePercentage;
    /**
     * The fares are doubles, but seatRate is an int and the surcharge is text, so any sum over
     * seats has to parse the surcharge before adding it.
     */
    private double baseFare;
    private int seatRate;
    private double totalFare;
    private double serviceTax;
    private String surcharge;

    public String getSeatNo() {
        return seatNo;
    }

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public void setIsLadiesSeat(String isLadiesSeat) {
        this.isLadiesSeat = isLadiesSeat;
    }

    public void setSeatType(int seatType) {
        this.seatType = seatType;
    }

    public int getSeatCategory() {
        return seatCategory;
    }

    public void setSeatCategory(int seatCategory) {
        this.seatCategory = seatCategory;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public String getBerthType() {
        return berthType;
    }

    public void setBerthType(String berthType) {
        this.berthType = berthType;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public void setIsLowPrice(int isLowPrice) {
        this.isLowPrice = isLowPrice;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setSocialDistanceType(int socialDistanceType) {
        this.socialDistanceType = socialDistanceType;
    }

    public void setSocialDistancePercentage(int socialDistancePercentage) {
        this.socialDistancePercentage = socialDistancePercentage;
    }

    public double getBaseFare() {
        return baseFare;
    }

    public void setBaseFare(double baseFare) {
        this.baseFare = baseFare;
    }

    public void setSeatRate(int seatRate) {
        this.seatRate = seatRate;
    }

    public double getTotalFare() {
        return totalFare;
    }

    public void setTotalFare(double totalFare) {
        this.totalFare = totalFare;
    }

    public double getServiceTax() {
        return serviceTax;
    }

    public void setServiceTax(double serviceTax) {
        this.serviceTax = serviceTax;
    }

    public String getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(String surcharge) {
        this.surcharge = surcharge;
    }
}
