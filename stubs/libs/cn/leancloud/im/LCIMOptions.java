// Stand-in for LeanCloud realtime 8.x (cn.leancloud.im, not served here): global IM options.
package cn.leancloud.im;

public class LCIMOptions {
    private static final LCIMOptions GLOBAL = new LCIMOptions();
    private boolean autoOpen = true;

    public static LCIMOptions getGlobalOptions() {
        return GLOBAL;
    }

    public void setAutoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
    }

    public boolean isAutoOpen() {
        return autoOpen;
    }
}
