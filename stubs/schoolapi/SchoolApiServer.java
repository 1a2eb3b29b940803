package schoolapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/**
 * Stand-in for the school API server, which can't be had here. It serves the calls of the app's
 * ApiInterface on a free localhost port from the data file school.json, keeps replies in memory
 * for as long as it runs, and serves the attachment files of files/ under /files/.
 */
public class SchoolApiServer {

    private final HttpServer server;
    private final File dataDir;
    private final JsonObject data;

    public SchoolApiServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        try (Reader reader = new FileReader(new File(dataDir, "school.json"))) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::answer);
        server.createContext("/files/", this::sendFile);
        server.start();
    }

    /** The address the app takes as its base URL. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        try (Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A")) {
            params.putAll(params(body.hasNext() ? body.next() : null));
        }
        if (!data.get("apikey").getAsString().equals(params.get("apikey"))) {
            send(exchange, 401, null);
            return;
        }
        switch (exchange.getRequestURI().getPath()) {
            case "/api/GetStudentResponsibilities":
                send(exchange, 200, select("responsibilities", params, "EnrolmentId", "AcademicYearId").toString());
                break;
            case "/api/GetStudentEditSettings":
                send(exchange, 200, select("editSettings", params, "EnrolmentId", "OrganisationId").toString());
                break;
            case "/api/GetInBoxMessages":
                send(exchange, 200, thread(params.get("UserId"), params.get("StaffUserId")).toString());
                break;
            case "/api/ReplyMessage":
                send(exchange, 200, reply(params));
                break;
            default:
                send(exchange, 404, null);
        }
    }

    /** The rows of a table whose given keys hold the values asked for. */
    private JsonArray select(String table, Map<String, String> params, String... keys) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : data.getAsJsonArray(table)) {
            boolean matches = true;
            for (String key : keys) {
                matches &= row.getAsJsonObject().get(key).getAsString().equals(params.get(key));
            }
            if (matches) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The messages between the two users, each attachment path answered as a URL here. */
    private JsonArray thread(String userId, String staffUserId) {
        JsonArray thread = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            String from = message.get("FromId").getAsString();
            String to = message.get("ToId").getAsString();
            if ((from.equals(userId) && to.equals(staffUserId)) || (from.equals(staffUserId) && to.equals(userId))) {
                JsonObject answer = message.deepCopy();
                String[] file = message.get("FilePath").getAsString().split(",");
                if (file.length == 2) {
                    answer.addProperty("FilePath", file[0] + "," + url() + file[1]);
                }
                thread.add(answer);
            }
        }
        return thread;
    }

    /** Stores a reply to an existing message: "1" when stored, "0" when that message is unknown. */
    private synchronized String reply(Map<String, String> params) {
        JsonArray messages = data.getAsJsonArray("messages");
        JsonObject answered = null;
        int lastId = 0;
        for (JsonElement element : messages) {
            JsonObject message = element.getAsJsonObject();
            lastId = Math.max(lastId, message.get("MessageID").getAsInt());
            if (message.get("MessageID").getAsString().equals(params.get("MessageID"))) {
                answered = message;
            }
        }
        if (answered == null) {
            return "0";
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("MessageID", lastId + 1);
        reply.addProperty("From", answered.get("To").getAsString());
        reply.addProperty("FromId", Integer.parseInt(params.get("UserId")));
        reply.addProperty("MessageFrom", params.get("UserId"));
        reply.addProperty("To", answered.get("From").getAsString());
        reply.addProperty("ToId", Integer.parseInt(params.get("ToID")));
        reply.addProperty("Subject", params.get("Subject"));
        reply.addProperty("Message", params.get("Message"));
        reply.addProperty("ReplyMessage", answered.get("Message").getAsString());
        reply.addProperty("IsReply", "1");
        reply.addProperty("ReplyOrForwardedMessageID", params.get("MessageID"));
        reply.addProperty("CreatedDate", new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).format(new Date()));
        reply.addProperty("FileName", "");
        reply.addProperty("FilePath", "");
        messages.add(reply);
        return "1";
    }

    private void sendFile(HttpExchange exchange) throws IOException {
        File file = new File(dataDir, exchange.getRequestURI().getPath().substring(1));
        if (!file.isFile()) {
            send(exchange, 404, null);
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> params(String encoded) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return params;
    }
}
