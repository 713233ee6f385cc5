// Stand-in for the school portal's REST API (http://www.school-portal.example//login/rest-api/...), which can't
// be had here. Run from the project's folder: java stubs/SchoolPortal.java [port] [upload folder]
// It listens on 127.0.0.1 only; the app reaches it through the HTTP proxy setting, its URLs unchanged.
// Teachers come from stubs/teachers.csv; a password that it changes is kept while it runs.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

public class SchoolPortal
{

    // user id -> user id, email, password, institute id, institute type
    static Map<String, String[]> teachers = new HashMap<>();
    static Path uploads;
    static MessageDigest sha256;

    public static void main(String[] args) throws Exception
    {
        sha256 = MessageDigest.getInstance("SHA-256");
        uploads = Files.createDirectories(Paths.get(args.length > 1 ? args[1] : "target/uploads"));
        for (String line : Files.readAllLines(Paths.get("stubs/teachers.csv")))
        {
            teachers.put(line.split(",")[0], line.split(","));
        }

        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", SchoolPortal::handle);
        server.start();
        System.out.println("School portal stand-in listening on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> post = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int code = 200;
        String body = "[{\"status\":\"1\",\"message\":\"Invalid email or password\"}]";

        if (path.endsWith("/login.php"))
        {
            for (String[] t : teachers.values())
            {
                if (t[1].equalsIgnoreCase(post.get("email")) && t[2].equals(post.get("password")))
                {
                    body = String.format("[{\"status\":\"0\",\"message\":\"Login successful\",\"user_id\":\"%s\",\"institute_id\":"
                            + "\"%s\",\"institute_type\":\"%s\",\"password\":\"%s\"}]", t[0], t[3], t[4], hash(t[2]));
                }
            }
        }
        else if (path.endsWith("/change-password.php"))
        {
            String[] t = teachers.get(post.get("teacher_id"));
            body = "[{\"status\":\"1\",\"message\":\"Current password is wrong\"}]";
            if (t != null && t[2].equals(post.get("curr_pass")))
            {
                t[2] = post.get("new_pass");
                body = "[{\"status\":\"0\",\"message\":\"Password changed successfully\",\"new_pass\":\"" + hash(t[2]) + "\"}]";
            }
        }
        else // upload-homework-images.php
        {
            String[] t = teachers.get(post.get("teacher_id"));
            code = t == null ? 403 : 200;
            body = t == null ? "Unknown teacher" : "Image uploaded";
            if (t != null)
            {
                Path jpg = uploads.resolve("homework-" + t[0] + "-" + System.currentTimeMillis() + ".jpg");
                Files.write(jpg, Base64.getMimeDecoder().decode(post.get("image")));
                Files.writeString(Paths.get(jpg + ".txt"), "teacher_id=" + t[0] + "\ncaption=" + post.get("caption") + "\n");
            }
        }

        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    // The fields of a form body
    static Map<String, String> form(String data)
    {
        Map<String, String> fields = new HashMap<>();
        for (String pair : data.split("&"))
        {
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        return fields;
    }

    static String hash(String password)
    {
        return HexFormat.of().formatHex(sha256.digest(password.getBytes(StandardCharsets.UTF_8)));
    }
}
