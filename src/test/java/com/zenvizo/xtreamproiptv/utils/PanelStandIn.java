/*
 * Starts a JDK subprocess that runs stubs/panel/PanelServer.java on a loopback port, then waits
 * until that port accepts connections, so that tests can point the app's HTTP client at baseUrl().
 * The port is chosen once, by binding port 0. serve() reuses that port to restart the process with
 * another data file. close() destroys the process and waits for it to exit.
 */
package com.zenvizo.xtreamproiptv.utils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;

/**
 * Runs the panel stand-in (stubs/panel/PanelServer.java with the sample data) as a subprocess on a
 * free port of 127.0.0.1, for tests that talk to it through the app's own client.
 */
public final class PanelStandIn implements AutoCloseable {
    public static final String USER = "demo";
    public static final String PASSWORD = "secret";

    final int port;
    private final Process process;

    private PanelStandIn(int port, Process process) {
        this.port = port;
        this.process = process;
    }

    public static PanelStandIn start() throws IOException, InterruptedException {
        int port;
        // Binding port 0 lets the system choose a free port. The probe socket is closed again
        // before the subprocess binds that port itself.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        return start(port, "stubs/panel/sample-data.json");
    }

    /** Starts the stand-in again on the same port, answering from another data file. */
    public PanelStandIn serve(String dataFile) throws IOException, InterruptedException {
        // close() waits for the old process to exit, so it has released the port before the new
        // one starts on it.
        close();
        return start(port, dataFile);
    }

    private static PanelStandIn start(int port, String dataFile) throws IOException, InterruptedException {
        File log = new File("target/panel-stand-in.log");
        // This launches the source file directly with the java binary of the JDK running the
        // tests, found through java.home. Output from every start is appended to one log under
        // target, and the failure message names that log.
        Process process = new ProcessBuilder(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/panel/PanelServer.java", "--port", String.valueOf(port),
                "--data", dataFile)
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(log))
                .start();
        PanelStandIn panel = new PanelStandIn(port, process);
        long deadline = System.currentTimeMillis() + 60_000;
        while (true) {
            // A successful connection means the server is listening. Until then the loop retries
            // every 100 ms.
            try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return panel;
            } catch (IOException notYet) {
                // The loop gives up once the process has exited or 60 seconds have passed. It
                // closes the process first so that it does not keep running.
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    panel.close();
                    throw new IOException("panel stand-in did not start; see " + log, notYet);
                }
                Thread.sleep(100);
            }
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
