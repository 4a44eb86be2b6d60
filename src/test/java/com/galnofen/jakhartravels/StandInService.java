package com.galnofen.jakhartravels;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.WebServiceStandIn;
import webservice.WebServiceClient;

/** Runs the web service stand-in on a free loopback port and points the app's address setting at it. */
final class StandInService extends ExternalResource {

    static final Path DATA = Paths.get("stubs/webservice/data.xml");

    private HttpServer server;
    Path reports;

    /** Starts on the shipped data, with each pair of texts replaced in it, in place of a running one. */
    void start(String... replacements) throws Exception {
        after();
        String data = Files.readString(DATA);
        for (int i = 0; i < replacements.length; i += 2) {
            data = data.replace(replacements[i], replacements[i + 1]);
        }
        Path dataFile = Files.createTempFile("data", ".xml");
        Files.writeString(dataFile, data);
        reports = Files.createTempFile("reports", ".txt");
        dataFile.toFile().deleteOnExit();
        reports.toFile().deleteOnExit();
        server = WebServiceStandIn.start(0, dataFile, reports);
        System.setProperty(WebServiceClient.SERVICE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Points the app at a loopback port where nothing listens. */
    void down() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(WebServiceClient.SERVICE_URL_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    @Override
    protected void after() {
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty(WebServiceClient.SERVICE_URL_PROPERTY);
    }
}
