package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.LockSupport;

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

    /**
     * For a test class, {@code @ClassRule public static final TestRule SERVERS = LocalServers.rule(8900);}:
     * starts the servers before its tests when a port is closed, and stops them after if it started them.
     */
    public static TestRule rule(int... ports) {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                for (int port : ports) {
                    start(port);
                }
            }

            @Override
            protected void after() {
                try {
                    stop();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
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

    /**
     * A blocking LeanCloud call (logIn(...).blockingFirst(), save(), find()...) made from a test: LeanCloud answers on
     * the main thread, as on Android, so the call runs on a worker thread while this (main) thread runs the looper.
     */
    public static <T> T sync(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task, "leancloud-call").start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(1_000_000);
        }
        try {
            return task.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void sync(Runnable call) {
        sync(() -> {
            call.run();
            return null;
        });
    }
}
