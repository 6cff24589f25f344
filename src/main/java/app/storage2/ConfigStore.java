/*
 * Reads and writes string settings by key name, backed by files under ".SystemConfig" through
 * FileStore. Every read and write also clears the JVM system property of the same name.
 */
package app.storage2;

import java.io.File;

/**
 * 配置存储：系统属性与文件两级。
 */
public class ConfigStore {

    /**
     * 读取给定键对应的值，第一级为空时从文件读取。
     */
    public static String getConfig(String keyName) {
        String keyVal = "";
        try {
            // 第一级：系统属性（清除该属性并返回空字符串）
            keyVal = SystemPropertyHelper.removeSystemProperty(keyName);
        } catch (Throwable t) {}

        // 若第一级获取为空，则从文件读取
        if (app.util.TextChecks.isEmpty(keyVal)) {
            // removeSystemProperty always returns "", so every read ends up here.
            keyVal = FileStore.read(".SystemConfig" + File.separator + keyName);
        }
        return keyVal;
    }

    /**
     * 将给定值写入配置存储。
     */
    public static void setConfig(String keyName, String newValue) {
        // 第一级：清除系统属性
        try {
            SystemPropertyHelper.removeSystemPropertyValue(keyName, newValue);
        } catch (Throwable t) {}

        // 第二级写入：文件兜底
        if (FileStore.isAvailable()) {
            // When FileStore reports it is not available, the value is not stored anywhere.
            FileStore.write(".SystemConfig" + File.separator + keyName, newValue);
        }
    }
}
