/*
 * A courseware item with its ID and name plus a nested list of video resources. Each resource
 * carries a URL, a resume position, a name and a learning status.
 */
package com.veltanix.remotelearning.bean;

import java.util.List;

/**
 * 课件及其视频资源
 */
public class SourceInfo {
    private String coursewareid; // 课件ID
    private String coursewarename; // 课件名称
    /**
     * The getter returns this list itself, so changes made by callers alter the object.
     */
    private List<Source> sourceinfolist; // 视频资源

    public String getCoursewareid() {
        return coursewareid;
    }

    public String getCoursewarename() {
        return coursewarename;
    }

    public List<Source> getSourceinfolist() {
        return sourceinfolist;
    }

    public static class Source {
        private String sourceid; // 资源ID
        private String sourceurl; // 视频地址
        /**
         * Seconds held as text; "90" means playback resumes at 1:30.
         */
        private String laststation; // 上次播放到的秒数
        private String name; // 名称
        private String learnStatus; // 学习状态 1开始 2完成

        public String getSourceid() {
            return sourceid;
        }

        public String getSourceurl() {
            return sourceurl;
        }

        public String getLaststation() {
            return laststation;
        }

        public String getName() {
            return name;
        }

        public String getLearnStatus() {
            return learnStatus;
        }
    }
}
