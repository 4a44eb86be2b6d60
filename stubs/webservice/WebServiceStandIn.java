/*
 * Stand-in for the operator's SOAP web service, which can't be had here. It answers the requests
 * of the app's webservice.RequestBuilder: ApplicationVersionCheck, ForgetPassword, GetBusLocation,
 * GetSeatArrangementDetails_STax and the exception service's insertException. It works from its
 * own data file (data.xml beside it: the current app version, registered users, bookings with
 * their tracking address, trips with their seats) and appends each crash report it is sent to a
 * reports file.
 *
 * Start it on this machine: java stubs/webservice/WebServiceStandIn.java [port] [data] [reports]
 * (port 8095, stubs/webservice/data.xml and exception-reports.txt unless given).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class WebServiceStandIn {

    private final Element data;
    private final Path reports;

    private WebServiceStandIn(Element data, Path reports) {
        this.data = data;
        this.reports = reports;
    }

    /** Serves the data file on the loopback address; port 0 takes a free port. */
    public static HttpServer start(int port, Path dataFile, Path reportsFile) throws Exception {
        WebServiceStandIn service = new WebServiceStandIn(parse(Files.readString(dataFile)), reportsFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", service::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8095,
                Paths.get(args.length > 1 ? args[1] : "stubs/webservice/data.xml"),
                Paths.get(args.length > 2 ? args[2] : "exception-reports.txt"));
        System.out.println("Web service stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try (InputStream in = exchange.getRequestBody()) {
            Element body = child(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)), "soap:Body");
            Element request = firstElement(body);
            String method = request.getTagName();
            reply = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                    + answer(method, request) + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            reply = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + text(String.valueOf(e))
                    + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
                + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + reply
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String method, Element request) throws IOException {
        switch (method) {
            case "ApplicationVersionCheck":
                return fields("ApplicationVersion", child(data, "appVersion"))
                        + "<StatusMessage><Status>1</Status><StatusMessage>Success</StatusMessage></StatusMessage>";
            case "ForgetPassword": {
                String email = param(request, "EmailID");
                String mobile = param(request, "MobileNo");
                for (Element user : elements(data, "user")) {
                    if (user.getAttribute("EmailID").equalsIgnoreCase(email) && user.getAttribute("MobileNo").equals(mobile)) {
                        return sendFeedBack("1", "Your password has been sent to " + email + " and by SMS to " + mobile + ".");
                    }
                }
                return sendFeedBack("0", "No account is registered with this e-mail address and mobile number.");
            }
            case "GetBusLocation":
                for (Element booking : elements(data, "booking")) {
                    if (booking.getAttribute("OrderNo").equals(param(request, "OrderNo"))
                            && booking.getAttribute("PNRNo").equals(param(request, "PNRNo"))) {
                        return busLocation(booking.getAttribute("URL"), "1", "");
                    }
                }
                return busLocation("", "0", "No tracking is available for this booking.");
            case "GetSeatArrangementDetails_STax": {
                StringBuilder seats = new StringBuilder();
                for (Element trip : elements(data, "trip")) {
                    if (trip.getAttribute("CompanyID").equals(param(request, "CompanyID"))
                            && trip.getAttribute("TripCode").equals(param(request, "TripCode"))) {
                        for (Element seat : elements(trip, "seat")) {
                            seats.append(fields("ITSSeatDetails", seat));
                        }
                    }
                }
                return seats.toString();
            }
            case "insertException":
                StringBuilder report = new StringBuilder();
                for (Node field = request.getFirstChild(); field != null; field = field.getNextSibling()) {
                    if (field instanceof Element) {
                        report.append(field.getNodeName()).append(": ").append(field.getTextContent()).append('\n');
                    }
                }
                synchronized (this) {
                    Files.writeString(reports, report.append('\n'), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                return "<return><response>1</response></return>";
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
    }

    private static String sendFeedBack(String status, String message) {
        return "<SendFeedBack><Status>" + status + "</Status><StatusMessage>" + text(message)
                + "</StatusMessage></SendFeedBack>";
    }

    private static String busLocation(String url, String status, String message) {
        return "<BusLocation><URL>" + text(url) + "</URL><STATUS>" + status + "</STATUS><Message>" + text(message)
                + "</Message></BusLocation>";
    }

    /** The element's attributes as child elements of a new element named tag. */
    private static String fields(String tag, Element record) {
        StringBuilder xml = new StringBuilder("<" + tag + ">");
        NamedNodeMap attributes = record.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            xml.append('<').append(attribute.getName()).append('>').append(text(attribute.getValue()))
                    .append("</").append(attribute.getName()).append('>');
        }
        return xml.append("</").append(tag).append('>').toString();
    }

    private static String param(Element request, String name) {
        Element value = child(request, name);
        return value == null ? "" : value.getTextContent().trim();
    }

    private static Element child(Element parent, String name) {
        NodeList list = parent.getElementsByTagName(name);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    private static Element firstElement(Element parent) {
        Node node = parent.getFirstChild();
        while (!(node instanceof Element)) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static List<Element> elements(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    private static String text(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
