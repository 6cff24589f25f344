package com.drarovex.sdk.search;

import static org.junit.Assert.assertEquals;

import java.net.Socket;

/**
 * Starts the local stand-in servers (tools/server.sh: the dictionary API on 127.0.0.1:8901) when
 * they are not running, and stops them after if it started them.
 */
public final class DictionaryServerRule {
    private static boolean startedHere;

    private DictionaryServerRule() {
    }

    public static void start() throws Exception {
        if (!up()) {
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

    private static boolean up() {
        try (Socket s = new Socket("127.0.0.1", 8901)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
