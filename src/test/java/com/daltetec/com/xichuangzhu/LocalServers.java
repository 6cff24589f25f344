package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.assertEquals;

import java.net.Socket;

/**
 * Starts the local stand-in servers (tools/server.sh: LeanCloud 8900, dictionary 8901, weather 8902,
 * AI 8903 on 127.0.0.1) for a test class when the port it needs is closed, and stops them after if it
 * started them (.ci/run starts them for the whole run).
 */
public final class LocalServers {
    private static boolean startedHere;

    private LocalServers() {
    }

    public static void start(int port) throws Exception {
        if (!up(port)) {
            Process p = new ProcessBuilder("sh", "tools/server.sh").inheritIO().start();
            assertEquals("tools/server.sh", 0, p.waitFor());
            startedHere = true;
        }
    }

    public static void stop() throws Exception {
        if (startedHere) {
            new ProcessBuilder("sh", "tools/server.sh", "stop").inheritIO().start().waitFor();
            startedHere = false;
        }
    }

    private static boolean up(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
