// Stand-in for jcc (taobe.tec.jcc, not served here): simplified/traditional Chinese conversion,
// handed on to the served converter opencc4j (com.github.houbb:opencc4j).
package taobe.tec.jcc;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public class JChineseConvertor {
    private static JChineseConvertor instance;

    private JChineseConvertor() {
    }

    public static synchronized JChineseConvertor getInstance() {
        if (instance == null) instance = new JChineseConvertor();
        return instance;
    }

    /** Simplified to traditional. */
    public String s2t(String text) {
        return text == null ? null : ZhConverterUtil.toTraditional(text);
    }

    /** Traditional to simplified. */
    public String t2s(String text) {
        return text == null ? null : ZhConverterUtil.toSimple(text);
    }
}
