package com.veltanix.cyry.manager;

import android.net.Uri;

/**
 * @Description: 从业人员请求地址管理类
 */
public class CyryAddressManager {

    /**
     * All three start empty and must be set before any URL is built. hostUrl is joined to paths
     * starting with "/", while hostFaceCompareUrl is joined to "api/…" and so needs its own
     * trailing slash.
     */
    public static String hostUrl = "";  // 主机地址
    public static String hostFaceCompareUrl = "";  // 人脸比对主机地址
    /**
     * Passed by CameraManager to FileProvider.getUriForFile, so it must match the provider
     * authority.
     */
    public static String authority = "";  // 拍照 FileProvider 授权

    /**
     * 人脸比对地址.
     *
     * @return the face compare
     */
    public static String getFaceCompare() {
        return hostFaceCompareUrl + "api/v1/faceCompare";
    }

    /**
     * 人脸检测
     */
    public static String getFaceDetect() {
        return hostFaceCompareUrl + "api/v1/faceDetection";
    }

    /**
     * 查询等待测试
     */
    public static String getSubjectByExaminee(String examineeCertificateNum) {
        // Query values are inserted as given, so they must already be URL-safe.
        return hostUrl + "/api/v1/mobile/examinee/getSubjectByExaminee?examineeCertificateNum=" + examineeCertificateNum;
    }

    /**
     * 加载考试信息.
     *
     * @return the test by subject
     */
    public static String getTestBySubject() {
        return hostUrl + "/api/v1/mobile/test/getTestBySubject";
    }

    /**
     * 开始准备.
     *
     * @param ruleBh
     * @param batchBh
     * @param testBh
     * @param examineeBh
     * @return the start test verification
     */
    public static String startTestVerification(String ruleBh, String batchBh, String testBh, String examineeBh) {
        return hostUrl + "/api/v1/mobile/test/startTestVerification?ruleBh=" + ruleBh +
                "&batchBh=" + batchBh + "&testBh=" + testBh + "&examineeBh=" + examineeBh;
    }

    /**
     * 开始考试.
     *
     * @param batchBh            计划号
     * @param examineeBh         从业人员号
     * @param ruleBh             考试规则号
     * @param subjectBh          类型号
     * @param testBh             考试号
     * @param whetherReExamination 是否是补考
     * @param paperBh            试卷编号
     * @param testName           考试名称
     * @return 请求地址
     */
    public static String startTest(String batchBh, String examineeBh, String ruleBh,
                                   String subjectBh, String testBh, String whetherReExamination,
                                   String paperBh, String testName) {
        // Of all the query values, only testName goes through Uri.encode; a space in it becomes
        // %20.
        return hostUrl + "/api/v1/mobile/test/startTest?batchBh=" + batchBh
                + "&examineeBh=" + examineeBh + "&ruleBh=" + ruleBh + "&subjectBh=" + subjectBh + "&testBh=" + testBh
                + "&whetherReExamination=" + whetherReExamination + "&paperBh=" + paperBh + "&testName=" + Uri.encode(testName);
    }

    /**
     * 考试试题
     *
     * @param currentPage the current page
     * @param examineeBh  the examinee bh
     * @param paperBh     the paper bh
     * @param testBh      the test bh
     * @param pageSize    the page size
     * @return 请求地址 test selected byTestbh
     */
    public static String getTestSelectedByTestbh(int currentPage, String examineeBh, String paperBh, String testBh, String pageSize) {
        // currentPage is numeric, while pageSize is passed through as text.
        return hostUrl + "/api/v1/mobile/test/getTestSelectedByTestbh?currentPage=" + currentPage +
                "&pageSize=" + pageSize +
                "&examineeBh=" + examineeBh + "&paperBh=" + paperBh + "&testBh=" + testBh;
    }

    /**
     * 保存答案信息.
     *
     * @return save answer info
     */
    public static String saveAnswerInfo() {
        return hostUrl + "/api/v1/mobile/test/saveAnswerInfo";
    }

    /**
     * 结束准备.
     *
     * @param paperBh
     * @param ruleBh
     * @param testBh
     * @return end test verification
     */
    public static String endTestVerification(String paperBh, String ruleBh, String testBh) {
        return hostUrl + "/api/v1/mobile/test/endTestVerification?paperBh=" + paperBh
                + "&ruleBh=" + ruleBh + "&testBh=" + testBh;
    }

    /**
     * 结束考试.
     *
     * @param examineeBh
     * @param paperBh
     * @param testBh
     * @return end test
     */
    public static String endTest(String examineeBh, String paperBh, String testBh) {
        return hostUrl + "/api/v1/mobile/test/endTest?examineeBh=" + examineeBh
                + "&paperBh=" + paperBh + "&testBh=" + testBh;
    }

    /**
     * 获取图片
     *
     * @param path the path
     * @return image
     */
    public static String getImage(String path) {
        // path is appended after the download prefix without encoding.
        return hostUrl + "/sys/file/download4Ftp/" + path;
    }

    /**
     * 图片上传地址.
     *
     * @return the string
     */
    public static String fileUpload4Str() {
        return hostUrl + "/sys/file/fileUpload4Str";
    }

    /**
     * 课时.
     *
     * @return the string
     */
    public static String classhour() {
        return hostUrl + "/api/v1/mobile/classhour";
    }

    /**
     * 获取试卷
     *
     * @param currentPage 页数
     * @param examineeBh  从业人员编号
     * @return
     */
    public static String papers(int currentPage, String examineeBh) {
        // The page size is fixed at 20 here, whereas getTestSelectedByTestbh takes it as an
        // argument.
        return hostUrl + "/api/v1/mobile/papers" + "?currentPage=" + currentPage + "&pageSize=20" + "&examineeBh=" + examineeBh;
    }

    /**
     * 保存批量答案信息.
     *
     * @return
     */
    public static String saveBatchAnswerInfo() {
        return hostUrl + "/api/v1/mobile/test/saveBatchAnswerInfo";
    }

}
