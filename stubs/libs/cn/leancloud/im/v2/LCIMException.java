// Stand-in for LeanCloud realtime 8.x (cn.leancloud.im, not served here): an IM error (codes as LeanCloud's).
package cn.leancloud.im.v2;

import cn.leancloud.LCException;

public class LCIMException extends LCException {
    public LCIMException(int code, String message) {
        super(code, message);
    }

    public LCIMException(String message, Throwable cause) {
        super(message, cause);
    }

    public LCIMException(Throwable cause) {
        super(cause);
    }

    /** The error of a failed LeanCloud request, with its code when LeanCloud gave one. */
    static LCIMException of(Throwable e) {
        return e instanceof LCException ? wrapperException((LCException) e) : new LCIMException(e);
    }

    public static LCIMException wrapperException(LCException e) {
        if (e == null || e instanceof LCIMException) return (LCIMException) e;
        return new LCIMException(e.getCode(), e.getMessage());
    }
}
