// Stand-in for the app's backend, which can't be had here: a small working server on the JDK's HTTP
// server that serves every call of APIInterface. Accounts, balances and deposits live in memory;
// uploaded receipts are saved as files. Settings: backend.properties beside this file.
// Run alone: java -cp target/classes:<class path> backend.BackendServer [port]
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class BackendServer {

    public final Properties settings;
    public final List<Map<String, String>> deposits = new ArrayList<>();
    final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    final File uploadDir;

    public BackendServer(Properties settings, File uploadDir) {
        this.settings = settings;
        this.uploadDir = uploadDir;
    }

    /** backend.properties, each setting overridden by a system property backend.<name> if one is given. */
    public static Properties defaults() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = BackendServer.class.getResourceAsStream("backend.properties")) {
            settings.load(in);
        }
        for (String name : settings.stringPropertyNames()) {
            settings.setProperty(name, System.getProperty("backend." + name, settings.getProperty(name)));
        }
        return settings;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer backend = new BackendServer(defaults(), new File("uploads"));
        System.out.println("Backend stand-in on http://localhost:" + backend.start(port) + "/");
    }

    /** Starts on this machine's loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized Map<String, String> account(String userId) {
        return accounts.get(userId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> in = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), in);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), in, files);
        } else {
            parse(new String(body, StandardCharsets.UTF_8), in);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        try {
            out.put("status", answer(path, in, files, out));
        } catch (NumberFormatException e) {
            out.put("status", false);
            out.put("msg", "Invalid amount");
        }
        byte[] json = new Gson().toJson(out).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(json);
        }
    }

    /** Does the call's work; puts the answer's fields in out and returns its status. */
    private boolean answer(String path, Map<String, String> in, Map<String, byte[]> files, Map<String, Object> out)
            throws IOException {
        Map<String, String> user = accounts.get(in.getOrDefault("userId", in.getOrDefault("user_id", "")));
        switch (path) {
            case "signup":
                if (blank(in.get("mobile")) || blank(in.get("password"))) {
                    return fail(out, "Mobile number and password are required");
                }
                if (byMobile(in.get("mobile")) != null) {
                    return fail(out, "This mobile number is already registered");
                }
                user = new LinkedHashMap<>();
                user.put("user_id", String.valueOf(accounts.size() + 1));
                for (String field : new String[]{"name", "mobile", "email", "mpin", "password", "token_id"}) {
                    user.put(field, in.getOrDefault(field, ""));
                }
                user.put("balance", settings.getProperty("start_balance"));
                accounts.put(user.get("user_id"), user);
                return accountAnswer(user, out, "Your account has been created");
            case "login":
                user = byMobile(in.get("mobile"));
                if (user == null || !user.get("password").equals(in.get("password"))) {
                    return fail(out, "Invalid mobile number or password");
                }
                user.put("token_id", in.getOrDefault("token_id", ""));
                return accountAnswer(user, out, "Login successful");
            case "forgot_password":
                user = byMobile(in.get("mobile"));
                if (user == null || !user.get("mpin").equals(in.get("mpin"))) {
                    return fail(out, "Mobile number and MPIN do not match");
                }
                user.put("password", in.get("password"));
                return ok(out, "Your password has been changed");
            case "contact":
                out.put("whatsapp_mobile", settings.getProperty("whatsapp"));
                return true;
            case "app_details":
                out.put("maintenance", "on".equals(settings.getProperty("maintenance")));
                out.put("maintenance_msg", settings.getProperty("maintenance_msg"));
                out.put("balance", user == null ? "0" : user.get("balance"));
                out.put("min_deposite", settings.getProperty("min_deposite"));
                out.put("max_deposite", settings.getProperty("max_deposite"));
                out.put("payment_option", settings.getProperty("payment_option"));
                out.put("max_bid_amount", settings.getProperty("max_bid_amount"));
                return true;
            case "upi_list":
            case "upi_methods":
                String[] ids = settings.getProperty("upi_ids").split(",");
                String[] apps = settings.getProperty("upi_apps").split(",");
                List<Map<String, String>> list = new ArrayList<>();
                for (int i = 0; i < ids.length; i++) {
                    Map<String, String> upi = new LinkedHashMap<>();
                    if (path.equals("upi_list")) {
                        upi.put("upi_title", ids[i]);
                        upi.put("packages", i < apps.length ? apps[i] : "");
                    } else {
                        upi.put("upi_id", ids[i]);
                    }
                    list.add(upi);
                }
                out.put("upi_list", list);
                return true;
            case "withdraw_point":
            case "transfer_point":
                if (user == null) {
                    return fail(out, "Unknown user");
                }
                Map<String, String> receiver = accounts.get(in.get("transferUserId"));
                if (path.equals("transfer_point") && receiver == null) {
                    return fail(out, "No user with this ID");
                }
                int points = Integer.parseInt(in.getOrDefault("amount", in.get("point")));
                int balance = Integer.parseInt(user.get("balance"));
                if (points <= 0) {
                    return fail(out, "Invalid amount");
                }
                if (points > balance) {
                    return fail(out, "Insufficient balance");
                }
                user.put("balance", String.valueOf(balance - points));
                if (path.equals("withdraw_point")) {
                    return ok(out, "Withdrawal of " + points + " points by " + in.get("method") + " requested");
                }
                receiver.put("balance", String.valueOf(Integer.parseInt(receiver.get("balance")) + points));
                return ok(out, points + " points transferred to " + receiver.get("name"));
            case "add_fund":
                if (user == null) {
                    return fail(out, "Unknown user");
                }
                int amount = (int) Double.parseDouble(in.get("amount"));
                if (amount <= 0) {
                    return fail(out, "Invalid amount");
                }
                user.put("balance", String.valueOf(Integer.parseInt(user.get("balance")) + amount));
                return ok(out, amount + " points added to your wallet");
            case "upload_receipt":
                if (user == null) {
                    return fail(out, "Unknown user");
                }
                byte[] receipt = files.get("upload_receipt");
                if (receipt == null) {
                    return fail(out, "Please upload the payment receipt");
                }
                Double.parseDouble(in.get("amount"));
                uploadDir.mkdirs();
                File file = new File(uploadDir, "receipt_" + user.get("user_id") + "_" + System.nanoTime() + ".png");
                Files.write(file.toPath(), receipt);
                Map<String, String> deposit = new LinkedHashMap<>();
                deposit.put("user_id", user.get("user_id"));
                deposit.put("amount", in.get("amount"));
                deposit.put("utr", in.get("utr"));
                deposit.put("file", file.getPath());
                deposit.put("state", "pending");
                deposits.add(deposit);
                return ok(out, "Receipt received: your deposit of " + in.get("amount") + " is pending approval");
            default:
                return false;
        }
    }

    private Map<String, String> byMobile(String mobile) {
        for (Map<String, String> user : accounts.values()) {
            if (user.get("mobile").equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    private static boolean accountAnswer(Map<String, String> user, Map<String, Object> out, String msg) {
        for (String field : new String[]{"user_id", "name", "mobile", "email", "mpin"}) {
            out.put(field, user.get(field));
        }
        return ok(out, msg);
    }

    private static boolean ok(Map<String, Object> out, String msg) {
        out.put("msg", msg);
        return true;
    }

    private static boolean fail(Map<String, Object> out, String msg) {
        out.put("msg", msg);
        return false;
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static void parse(String query, Map<String, String> in) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            in.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body: text fields into in, file parts into files. */
    private static void multipart(byte[] body, String boundary, Map<String, String> in, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            String content = part.substring(headerEnd + 4, part.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=\"")) {
                files.put(name, bytes);
            } else {
                in.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
