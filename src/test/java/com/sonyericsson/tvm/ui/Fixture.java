package com.sonyericsson.tvm.ui;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * A test server on a free loopback port: it answers every request with the body set, or, once
 * told to hold, keeps each request waiting until released and then drops it unanswered.
 */
public final class Fixture implements HttpHandler {
    public volatile String body = "";

    private volatile boolean holding;

    private final CountDownLatch released = new CountDownLatch(1);

    private final HttpServer server;

    public Fixture() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public void hold() {
        holding = true;
    }

    public void release() {
        released.countDown();
    }

    public void handle(HttpExchange exchange) throws IOException {
        if (holding) {
            try {
                released.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A MiTV answer with this return code and body. */
    public static String mitv(String code, String elements) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MiTV><ReturnCode>" + code
                + "</ReturnCode><ReturnMessage>Busy</ReturnMessage>" + elements + "</MiTV>";
    }
}
