/*
 * Each public method passes an operation name and alternating element names and values to
 * envelope, which wraps them in a SOAP 1.1 envelope with the operation element in NAMESPACE.
 * Numbers become text through String.valueOf, and strings go in unchanged apart from their angle
 * brackets.
 */
package webservice;

/**
 * Builds the SOAP 1.1 requests of the operator's web service. Values are XML text: the callers
 * escape "&", as ExceptionHandlerActivity does, and "<" and ">" are escaped here.
 */
public class RequestBuilder {

    /**
     * The same namespace is the prefix of the SOAPAction header in WebServiceClient, so changing
     * it changes both the XML and the header.
     */
    public static final String NAMESPACE = "http://tempuri.org/";

    /**
     * namesAndValues must have an even length: an odd one throws ArrayIndexOutOfBoundsException on
     * the last name, and a null value throws NullPointerException. For example,
     * ("ApplicationVersionCheck", "MemberID", "7") gives the element ApplicationVersionCheck with
     * MemberID 7 inside it.
     */
    private static String envelope(String method, String... namesAndValues) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // "a<b>" becomes "a&lt;b&gt;". Element names are not escaped, so they must already be
            // valid XML names.
            String value = namesAndValues[i + 1].replace("<", "&lt;").replace(">", "&gt;");
            body.append('<').append(namesAndValues[i]).append('>').append(value)
                    .append("</").append(namesAndValues[i]).append('>');
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + method + " xmlns=\"" + NAMESPACE + "\">" + body + "</" + method + ">"
                + "</soap:Body></soap:Envelope>";
    }

    public String buildVersionCheckRequest(int memberId) {
        return envelope("ApplicationVersionCheck", "MemberID", String.valueOf(memberId));
    }

    public String buildForgetPasswordRequest(int userId, String email, String mobile) {
        return envelope("ForgetPassword", "UserID", String.valueOf(userId), "EmailID", email, "MobileNo", mobile);
    }

    public String getBusLocationRequest(int userId, int orderNo, int pnrNo) {
        return envelope("GetBusLocation", "UserID", String.valueOf(userId), "OrderNo", String.valueOf(orderNo),
                "PNRNo", String.valueOf(pnrNo));
    }

    /**
     * The SOAP operation name, GetSeatArrangementDetails_STax, differs from the Java method name;
     * the caller must pass the SOAP name to callWebService for the SOAPAction header.
     */
    public String getSeatArrangementDetails(int companyId, String tripCode) {
        return envelope("GetSeatArrangementDetails_STax", "CompanyID", String.valueOf(companyId),
                "TripCode", tripCode);
    }

    public String buildInsertExceptionRequest(String appName, String versionName, String dateTime,
                                              String ipAddress, String androidId, String activityName,
                                              String userName, String stackTrace, String deviceInfo) {
        return envelope("insertException", "AppName", appName, "VersionName", versionName, "DateTime", dateTime,
                "IPAddress", ipAddress, "AndroidID", androidId, "ActivityName", activityName,
                "UserName", userName, "StackTrace", stackTrace, "DeviceInfo", deviceInfo);
    }
}
