/*
 * Stand-in for the app store's web pages that GooglePlayAppInfoDataSourceImpl reads (the store is an
 * outside service): a small page server on 127.0.0.1. Start it with
 *   java stubs/storepage/StorePageServer.java PORT DIR
 * and point the app at it with the system property
 *   wallet.storePageUrl=http://127.0.0.1:PORT/store/apps/details
 * A request .../details?id=APP answers with DIR/APP.html; any other path with that file of DIR (icons).
 * A file that is not there gives 404.
 */
package storepage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class StorePageServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File dir = new File(args[1]);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("store pages of " + dir + " at http://127.0.0.1:" + server.getLocalPort() + "/store/apps/details");
            while (true) {
                try (Socket socket = server.accept()) {
                    answer(socket, dir);
                }
            }
        }
    }

    private static void answer(Socket socket, File dir) throws IOException {
        InputStream in = socket.getInputStream();
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) line.append((char) c);
        String[] request = line.toString().trim().split(" ");
        String path = request.length > 1 ? request[1] : "/";
        int id = path.indexOf("id=");
        String name = id >= 0 ? path.substring(id + 3).split("&")[0] + ".html" : path.substring(path.lastIndexOf('/') + 1);
        File file = new File(dir, name);
        boolean found = !name.contains("/") && !name.startsWith(".") && file.isFile();
        byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes(StandardCharsets.UTF_8);
        String type = name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.0 " + (found ? "200 OK" : "404 Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
