package localserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Starts the local stand-in servers on 127.0.0.1: every handler class of {@link Ports#HANDLERS}
 * that exists, each on its port. Run by tools/server.sh.
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        List<HttpServer> servers = start();
        if (servers.isEmpty()) {
            System.err.println("no server started");
            System.exit(1);
        }
    }

    /** Starts them; returns the servers (stop them with HttpServer.stop(0)). */
    public static List<HttpServer> start() throws Exception {
        List<HttpServer> servers = new ArrayList<>();
        for (Object[] h : Ports.HANDLERS) {
            String name = (String) h[0];
            int port = (Integer) h[1];
            Class<?> cls;
            try {
                cls = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            HttpHandler handler = (HttpHandler) cls.getDeclaredConstructor().newInstance();
            servers.add(serve(handler, port));
            System.out.println("[localserver] " + cls.getSimpleName() + " on http://127.0.0.1:" + port);
        }
        return servers;
    }

    public static HttpServer serve(HttpHandler handler, int port) throws java.io.IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        return server;
    }
}
