package com.norronix.BikiniSuitPhotoEditor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in of stubs/server on the build's port (server.port) with records a
 * test writes, and waits for the app's network replies by idling the main looper.
 */
public final class ServerStandIn implements AutoCloseable {
    /**
     * Read separately from the port handed to the process below; both use the same property and
     * the same default, so they agree.
     */
    public static final String BASE = "http://localhost:" + System.getProperty("server.port", "8765");

    public final Path dataDir;
    private final Process process;

    /** records: name, content, name, content... with name one of json, customads, update, moreapps. */
    public static ServerStandIn start(String... records) throws Exception {
        Path dir = Files.createTempDirectory("server");
        // A name with no content after it is skipped. Each record becomes "<name>.txt" in the data
        // folder.
        for (int i = 0; i + 1 < records.length; i += 2) {
            Files.write(dir.resolve(records[i] + ".txt"), records[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        return new ServerStandIn(dir);
    }

    public ServerStandIn(Path dataDir) throws Exception {
        this.dataDir = dataDir;
        String java = ProcessHandle.current().info().command().orElse("java");
        String source = System.getProperty("server.stub", "stubs/server") + "/AppServer.java";
        process = new ProcessBuilder(java, source, System.getProperty("server.port", "8765"), dataDir.toString())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        // Waits with no time limit. If the process exits first, readLine gives null.
        while ((line = out.readLine()) != null && !line.startsWith("listening")) {
            // compiler or start-up output
        }
        if (line == null) {
            throw new IllegalStateException("server stand-in did not start");
        }
    }

    /** Copies a file under the data folder (e.g. "images/ad1.png") so the server serves it. */
    public void put(String name, byte[] content) throws Exception {
        Path file = dataDir.resolve(name);
        // Makes nested names such as "images/ad1.png" work.
        Files.createDirectories(file.getParent());
        Files.write(file, content);
    }

    /** Idles the main looper until done holds, for at most ten seconds. */
    public static boolean idleUntil(BooleanSupplier done) {
        // Ten-second deadline, with a check about every 20 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Idles first, so replies posted to the main looper run before done is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller and reports failure.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        // Waits for the exit, so the process and its port are gone before the next test starts a
        // server.
        process.waitFor();
    }
}
