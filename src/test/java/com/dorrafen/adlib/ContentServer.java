/*
 * A JDK HttpServer whose single handler answers every path from two mutable maps, so a test can
 * change params or files between fetches, and every request path is logged for counting. The
 * constructor loads params.json, builds the zip and six solid-colour PNGs, starts the server and
 * points the onlineconfig.url system property at /params; stop clears that property. The maps and
 * the list are concurrent because the server's thread reads them while the test thread writes.
 */
package com.dorrafen.adlib;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Stand-in for the ad content server: on 127.0.0.1 at a free port it serves the online params
 * (/params), the zip of the sample content in src/test/resources/content (/content.zip) and the
 * sample images (/img/...). "${base}" in the sample files becomes this server's address.
 */
public class ContentServer {
    public final String base;
    public final Map<String, String> params = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Sends the bodies chunked, with no length. */
    public volatile boolean chunked;
    private final HttpServer server;

    public ContentServer() throws Exception {
        // Port 0 asks for any free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        JSONObject json = new JSONObject(sample("params.json"));
        // keys() returns an Iterator, and the method reference makes it usable in a for-each loop.
        // Every value is read with getString.
        for (String key : (Iterable<String>) json::keys) {
            params.put(key, json.getString(key));
        }
        files.put("/content.zip", zip("SplashConfig.json", "race.json", "puzzle.json", "gameMore.json"));
        files.put("/img/race.png", png(0xC62828));
        files.put("/img/puzzle.png", png(0x1565C0));
        files.put("/img/puzzle_icon.png", png(0x2E7D32));
        files.put("/img/blocks_icon.png", png(0x6A1B9A));
        files.put("/img/race_icon.png", png(0xEF6C00));
        files.put("/img/cards_icon.png", png(0x00838F));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            // The params JSON is rebuilt on each request, so a change to the map shows up at the
            // next fetch.
            byte[] body = "/params".equals(path)
                    ? new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8) : files.get(path);
            if (body == null) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // A length of 0 makes the server send the body chunked instead of with a
                // Content-Length.
                exchange.sendResponseHeaders(200, chunked ? 0 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.setProperty("onlineconfig.url", base + "/params");
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("onlineconfig.url");
    }

    public String sample(String name) throws Exception {
        try (InputStream in = ContentServer.class.getResourceAsStream("/content/" + name)) {
            // Every "${base}" in the file becomes this server's address, so URLs in the samples
            // reach this server.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${base}", base);
        }
    }

    public byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(sample(name).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public static byte[] png(int rgb) throws Exception {
        // The image is 32 by 48 pixels, all of one colour, so each file can be told apart by its
        // colour.
        BufferedImage image = new BufferedImage(32, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public int count(String path) {
        // Requests are logged by path only, without the query, so this counts exact path matches.
        return Collections.frequency(requests, path);
    }
}
