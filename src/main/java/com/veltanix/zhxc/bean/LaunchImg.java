/*
 * Response wrapper for launch images: a result code, a message and a list of image records. Each
 * record has a path, a link URL, a name and a hasHead flag.
 */
package com.veltanix.zhxc.bean;

import java.util.List;

/**
 * 启动页图片
 */
public class LaunchImg {
    private String resultCode;
    private String msg;
    /**
     * When parsed by field name, as Gson does, renaming this field stops the list from being
     * filled.
     */
    private List<Record> record;

    public String getResultCode() {
        return resultCode;
    }

    public List<Record> getRecord() {
        return record;
    }

    public static class Record {
        private String imgPath;
        private String imgUrl;
        private String imgName;
        private String hasHead;

        public String getImgPath() {
            return imgPath;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getImgName() {
            return imgName;
        }

        public String getHasHead() {
            return hasHead;
        }
    }
}
