package localserver;

import java.io.File;

/**
 * The ports of the local stand-in servers (all on 127.0.0.1), in one place; the app points at them
 * through its settings (LeanCloudSetup's server_url, and the system properties xichuangzhu.*.url that
 * pom.xml's surefire configuration sets).
 */
public final class Ports {

    /** LeanCloud REST API (data, cloud functions, users) and file uploads/downloads: {@link LeanCloudServer}. */
    public static final int LEANCLOUD = 8900;
    /** Dictionary API (the JuDian word search SDK, com.drarovex.sdk): localserver.DictionaryServer. */
    public static final int DICTIONARY = 8901;
    /** Weather: Open-Meteo (forecast, archive, air quality, geocoding, marine) and nmc.cn alerts: localserver.WeatherServer. */
    public static final int WEATHER = 8902;
    /** AI chat, speech and bot info (the Coze API): localserver.AiServer. */
    public static final int AI = 8903;

    /** Handler class name -> port. Main starts each one that exists (a com.sun.net.httpserver.HttpHandler). */
    public static final Object[][] HANDLERS = {
            {"localserver.LeanCloudServer", LEANCLOUD},
            {"localserver.DictionaryServer", DICTIONARY},
            {"localserver.WeatherServer", WEATHER},
            {"localserver.AiServer", AI},
    };

    private Ports() {
    }

    /** seed/ beside the sources: -Dlocalserver.seed=DIR, else stubs/server/seed from the working directory. */
    public static File seedDir() {
        String dir = System.getProperty("localserver.seed");
        if (dir != null) {
            return new File(dir);
        }
        File f = new File("stubs/server/seed");
        return f.isDirectory() ? f : new File("seed");
    }
}
