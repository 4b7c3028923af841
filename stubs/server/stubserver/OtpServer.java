// Stands in for the OTP sign-in service behind Constants.TWO_FACTOR_URL (TwoFactorService): makes a
// session and a 6-digit code, prints the code as the SMS would carry it, and checks it.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Handles every path on one loopback HttpServer under a lock; the optional API/V1 prefix is
 * dropped and the path split on slashes. A match on VERIFY removes the session, so each code
 * verifies once; a mismatch answers 400 and unknown shapes 404, each as a Status and Details JSON
 * object.
 */
public class OtpServer implements HttpHandler {
    private final HttpServer http;
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private OtpServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
    }

    public static OtpServer start(int port) throws IOException {
        OtpServer server = new OtpServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8081).baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/API/V1/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The code of a session not yet matched, or null. */
    public synchronized String code(String sessionId) {
        return codes.get(sessionId);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        // {api_key}/SMS/{phone_number}/AUTOGEN or {api_key}/SMS/VERIFY/{session_id}/{otp_input}
        String[] p = ex.getRequestURI().getPath().replaceFirst("^/(API/V1/)?", "").split("/");
        JsonObject answer = new JsonObject();
        int code = 200;
        if (p.length == 4 && p[1].equals("SMS") && p[3].equals("AUTOGEN")) {
            String session = UUID.randomUUID().toString();
            String otp = String.format("%06d", random.nextInt(1000000));
            codes.put(session, otp);
            System.out.println("SMS to " + p[2] + ": " + otp + " is your OTP.");
            answer.addProperty("Status", "Success");
            answer.addProperty("Details", session);
        } else if (p.length == 5 && p[1].equals("SMS") && p[2].equals("VERIFY")) {
            boolean match = p[4].equals(codes.get(p[3]));
            if (match) codes.remove(p[3]);
            else code = 400;
            answer.addProperty("Status", match ? "Success" : "Error");
            answer.addProperty("Details", match ? "OTP Matched" : "OTP Mismatch");
        } else {
            code = 404;
            answer.addProperty("Status", "Error");
            answer.addProperty("Details", "Invalid request");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
