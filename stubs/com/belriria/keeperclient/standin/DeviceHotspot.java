// Plain stand-in for the care device's side of hotspot set-up (the device is hardware): while the phone is
// joined to the device's own "YESEN_..." hotspot, the app opens a socket to the network's gateway, port
// 54321, and writes the Wi-Fi name and password as a JSON object. This listens on loopback only and keeps
// every JSON object it receives; a run points the phone's gateway at 127.0.0.1.
package com.belriria.keeperclient.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DeviceHotspot implements Closeable {

    /** The port the device listens on in its hotspot. */
    public static final int PORT = 54321;

    private final ServerSocket server;
    private final List<JsonObject> received = new CopyOnWriteArrayList<>();

    private DeviceHotspot() throws IOException {
        server = new ServerSocket(PORT, 5, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    daemon(() -> read(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    public static DeviceHotspot start() throws IOException {
        return new DeviceHotspot();
    }

    /** The JSON objects received so far, oldest first. */
    public List<JsonObject> received() {
        return new ArrayList<>(received);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    // The app keeps the socket open after writing, so objects are read as they complete.
    private void read(Socket socket) {
        try (Socket s = socket) {
            JsonReader reader = new JsonReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            reader.setLenient(true);
            while (true) {
                received.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        } catch (RuntimeException | IOException e) {
            // connection closed or not JSON
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "device-hotspot");
        thread.setDaemon(true);
        thread.start();
    }
}
