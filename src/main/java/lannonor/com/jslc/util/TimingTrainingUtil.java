/*
 * Maps a licence class to a two-digit training vehicle code through two parallel arrays, pairing
 * entry i of one with entry i of the other.
 */
package lannonor.com.jslc.util;

/**
 * 计时培训编码
 */
public class TimingTrainingUtil {
    private static final String[] CARTYPES = {"A1", "A2", "A3", "B1", "B2", "C1", "C2", "C3", "C4", "C5", "D", "E", "F", "M", "N", "P"};
    private static final String[] PXCX = {"01", "02", "03", "11", "12", "21", "22", "23", "24", "25", "31", "32", "33", "41", "42", "43"};

    /**
     * 准驾车型对应的培训车型编码，没有对应编码时返回空字符串
     */
    public static String getPxcx(String cartype) {
        for (int i = 0; i < CARTYPES.length; i++) {
            // The match ignores case, so "c1" gives "21"; null or unknown input returns the empty
            // string.
            if (CARTYPES[i].equalsIgnoreCase(cartype)) {
                return PXCX[i];
            }
        }
        return "";
    }
}
