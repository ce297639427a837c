package com.fentalio.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

/**
 * Stand-in for the app's backend, which can't be had here: a plain HTTP server on 127.0.0.1.
 * GET /app/version?appName=NAME answers that app's entry of the version data file as a
 * BaseResponse with status "Y" ("N" for an unknown app); POST /log appends each posted record as
 * one line to the log file and answers status "Y".
 * Run: BackendServer PORT [versionFile (stubs/backend/version.json)] [logFile (target/backend-log.txt)]
 */
public class BackendServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]),
                new File(args.length > 1 ? args[1] : "stubs/backend/version.json"),
                new File(args.length > 2 ? args[2] : "target/backend-log.txt"));
        System.out.println("backend listening on http://127.0.0.1:" + args[0]);
    }

    public static HttpServer start(int port, final File versionFile, final File logFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/version", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String appName = "";
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    if (pair.startsWith("appName=")) {
                        appName = URLDecoder.decode(pair.substring(8), "UTF-8");
                    }
                }
                JSONObject versions = JSON.parseObject(new String(Files.readAllBytes(versionFile.toPath()), "UTF-8"));
                JSONObject data = versions.getJSONObject(appName);
                answer(exchange, data == null ? "N" : "Y", data == null ? "unknown app " + appName : "ok", data);
            }
        });
        server.createContext("/log", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] record = read(exchange.getRequestBody());
                synchronized (logFile) {
                    FileOutputStream out = new FileOutputStream(logFile, true);
                    out.write(record);
                    out.write('\n');
                    out.close();
                }
                answer(exchange, "Y", "ok", null);
            }
        });
        server.start();
        return server;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void answer(HttpExchange exchange, String status, String message, Object data) throws IOException {
        JSONObject response = new JSONObject();
        response.put("status", status);
        response.put("code", "Y".equals(status) ? 0 : 1);
        response.put("message", message);
        response.put("data", data);
        byte[] body = response.toJSONString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
