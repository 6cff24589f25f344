/*
 * Wraps System.clearProperty. Anything it throws, such as for a null or empty key, is caught, so
 * neither method ever throws.
 */
package app.storage2;

/**
 * 系统属性辅助方法。
 */
public class SystemPropertyHelper {

    /**
     * 清除给定键的系统属性，返回空字符串。
     */
    public static String removeSystemProperty(String key) {
        try { System.clearProperty(key); } catch (Throwable t) {}
        return "";
    }

    /**
     * 清除给定键的系统属性，值参数未使用。
     */
    public static void removeSystemPropertyValue(String key, String val) {
        try { System.clearProperty(key); } catch (Throwable t) {}
    }
}
