// Stand-in for LeanCloud realtime 8.x (cn.leancloud.im, not served here): an IM error.
package cn.leancloud.im.v2;

import cn.leancloud.LCException;

public class LCIMException extends LCException {
    /** The realtime (IM) service cannot be reached; no IM server runs here. */
    public static final int REALTIME_UNAVAILABLE = 4100;

    public LCIMException(int code, String message) {
        super(code, message);
    }

    public LCIMException(String message, Throwable cause) {
        super(message, cause);
    }

    public LCIMException(Throwable cause) {
        super(cause);
    }

    static LCIMException unavailable() {
        return new LCIMException(REALTIME_UNAVAILABLE, "realtime service is unavailable");
    }

    public static LCIMException wrapperException(LCException e) {
        if (e == null || e instanceof LCIMException) return (LCIMException) e;
        return new LCIMException(e.getCode(), e.getMessage());
    }
}
