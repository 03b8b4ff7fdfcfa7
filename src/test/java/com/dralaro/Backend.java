/*
 * Starts the backend server script once per JVM and links the phone's data folder path to
 * Robolectric's database folder. start skips the launch when a server is already held or something
 * answers on port 40405; otherwise it runs the Python script with --reset, echoes its output up to
 * a line containing ready, drains the rest on a thread and destroys the process when the JVM shuts
 * down. address reads the server's address from stubs/hosts.
 */
package com.dralaro;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Test helper: starts the backend stand-in once per JVM and plays the device's data folder. */
public final class Backend {

    private static Process server;

    private Backend() {
    }

    public static synchronized void start() {
        // A server already held or anything answering on the port counts as running, so a server
        // started by another JVM is reused.
        if (server != null || reachable()) {
            return;
        }
        try {
            ProcessBuilder pb = new ProcessBuilder("python3", "stubs/backend/server.py", "--reset");
            pb.environment().put("BACKEND_HOST", address());
            server = pb.redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String line;
            // Blocks until ready; if the process ends first, readLine returns null and start
            // returns without an error.
            while ((line = out.readLine()) != null && !line.contains("ready")) {
                System.out.println("[backend] " + line);
            }
            // Keeps reading so the server never blocks on a full output pipe.
            new Thread(() -> {
                try {
                    while (out.readLine() != null) {
                        // drain
                    }
                } catch (Exception ignored) {
                }
            }).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    private static boolean reachable() {
        try (Socket s = new Socket(address(), 40405)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The address stubs/hosts gives the backend's names. */
    private static String address() {
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/hosts"))) {
                if (line.contains("api.guide-service.example")) {
                    return line.trim().split("\\s+")[0];
                }
            }
        } catch (Exception ignored) {
        }
        return "127.0.0.1";
    }

    /** The phone's /data/data/<package>/databases, linked to Robolectric's database folder. */
    public static void linkDataFolder(Context context) throws Exception {
        Path link = Paths.get("/data/data/com.dralaro.smart_jinan/databases");
        File real = context.getDatabasePath("data.db").getParentFile();
        real.mkdirs();
        Files.createDirectories(link.getParent());
        // Removes any earlier link, so each call points the path at this run's folder.
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, real.toPath());
    }
}
