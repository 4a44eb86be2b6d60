/*
 * Sends each SOAP request over HttpURLConnection to one of two endpoints under a configurable base
 * address and returns the whole reply as text, which parseXml turns into a DOM. post turns
 * connection errors, timeouts and any status other than 200 into "", and parseXml turns "" or
 * broken XML into an empty document, so callers only ever see a failure as missing elements.
 */
package webservice;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Posts RequestBuilder's SOAP requests to the operator's web service and returns the reply, or ""
 * on any failure, which every screen takes for a lost connection.
 */
public class WebServiceClient {

    /** Setting for the service's address; it points at this machine unless set. */
    public static final String SERVICE_URL_PROPERTY = "jakhartravels.service.url";
    /**
     * This is the base address used when the system property is unset.
     */
    static final String DEFAULT_SERVICE_URL = "http://127.0.0.1:8095";

    /**
     * The property is read on each call, so setting it changes the address from the next request
     * on.
     */
    static String serviceUrl() {
        return System.getProperty(SERVICE_URL_PROPERTY, DEFAULT_SERVICE_URL);
    }

    public String callWebService(String methodName, String request) {
        return post(serviceUrl() + "/Service.asmx", methodName, request);
    }

    public String callExceptionService(String methodName, String request) {
        return post(serviceUrl() + "/ExceptionService.asmx", methodName, request);
    }

    private String post(String url, String methodName, String request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect timeout of 15 seconds, read timeout of 30 seconds; when either runs out an
            // exception is thrown, which the catch below turns into "".
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // For example, the method "ApplicationVersionCheck" gives a SOAPAction of NAMESPACE
            // followed by ApplicationVersionCheck.
            connection.setRequestProperty("SOAPAction", RequestBuilder.NAMESPACE + methodName);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBytes(StandardCharsets.UTF_8));
            }
            // A SOAP 1.1 fault comes back with status 500, so a fault also returns "" and its body
            // is never read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop; the 8192-byte
                // buffer is reused for each chunk.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return reply.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** An unreadable reply gives an empty document, in which no element is found. */
    public Document parseXml(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            // The empty document stands in for the failed parse, so callers can search it without
            // checking for null.
            try {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            } catch (Exception impossible) {
                // Reached only if no parser can be configured at all.
                throw new IllegalStateException(impossible);
            }
        }
    }
}
