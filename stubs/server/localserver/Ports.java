package localserver;

import java.io.File;

/**
 * The ports of the local stand-in servers (all on 127.0.0.1), in one place. The app points at
 * them through its settings (LeanCloud: com.valdafen.commonlib.api.LeanCloudSetup).
 */
public final class Ports {

    /** LeanCloud REST API stand-in: {@link LeanCloudServer}. */
    public static final int LEANCLOUD = 8900;
    /** Dictionary API stand-in: localserver.DictionaryServer (written by the dictionary helper). */
    public static final int DICTIONARY = 8901;
    /** Weather API stand-in: localserver.WeatherServer (written by the calendar helper). */
    public static final int WEATHER = 8902;
    /** AI chat stand-in: localserver.AiServer (written by the creation helper). */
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
