/*
 * Keeps one eagerly created, process-wide StringBuilder reachable through getCurrent;
 * setStringBuilder swaps it, so callers holding the previous builder no longer share state with
 * later callers.
 */
package lannonor.com.jslc.bean;

public class StringPool {
    //初始化一个全局字符串池
    private static StringPool stringPool = new StringPool();
    private StringBuilder stringBuilder;

    private StringPool() {
        stringBuilder = new StringBuilder();
    }

    public static StringPool getCurrent() {
        return stringPool;
    }


    public StringBuilder getStringBuilder() {
        return stringBuilder;
    }

    public void setStringBuilder(StringBuilder stringBuilder) {
        this.stringBuilder = stringBuilder;
    }
}
