// Stand-in for the xuyang utilcode library's FileUtils (not served): deletes a file by path.
package com.xuyang.utilcode.util;

import java.io.File;

public class FileUtils {
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
