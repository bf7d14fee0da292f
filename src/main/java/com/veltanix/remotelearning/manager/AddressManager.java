/*
 * Builds request URLs for the server API by appending fixed paths and query strings to mutable
 * static base addresses. Each builder reads its base field at call time, so assigning a field
 * changes every URL built afterwards. Paths have no leading slash, so each base must end with one.
 * Arguments are concatenated as given, without URL encoding.
 */
package com.veltanix.remotelearning.manager;

public class AddressManager {
    /**
     * Base for most API paths; putMinutePeriod, the face endpoints and the FAQ page use the
     * separate bases below.
     */
    public static String hosturl = "";
    public static String hosturl_putminute = "";
    /**
     * FileProvider authority that CameraManager passes when it builds a content URI for a photo
     * file.
     */
    public static String authority = "";
    public static String hostFaceCompareUrl = "";
    public static String hostContractUrl = "";
    public static String backRoutePath = "";

    public static String getFaceCompare(){
        return hostFaceCompareUrl + "api/v1/faceCompare";
    }

    public static String getFaceDetect(){
        return hostFaceCompareUrl+"api/v1/faceDetection";
    }

    /**
     * Example: getToken("123", "45", "1") yields hosturl +
     * "api/v1/hdtmToken/123?areaCode=45&trainMode=1".
     */
    public static String getToken(String cardNum,String areaCode,String trainMode) {
        return hosturl+"api/v1/hdtmToken/"+cardNum+"?areaCode="+areaCode+"&trainMode="+trainMode;
    }

    public static String getTryToken(String cardNum,String trainMode) {
        return hosturl+"api/v1/tryToken/"+cardNum+"?trainMode="+trainMode;
    }

    public static String getStuInfo() {
        return hosturl+"api/v1/getStudentInfo";
    }

    public static String uploadStuChangePic() {
        return hosturl+"api/v1/uploadStuChangePic";
    }

    public static String uploadStuApplyPic() {
        return hosturl+"api/v1/uploadStuApplyPic";
    }

    public static String courseInfo(String iskm){
        return hosturl+"api/v1/getCourseInfo?km="+iskm;
    }

    public static String sourceInfo(String courseId) {
        return hosturl+"api/v1/getSourceInfo/"+courseId;
    }

    public static String syncPeriodRecord() {
        return hosturl+"api/v2/syncPeriodRecord";
    }

    public static String updateSourceStatus() {
        return hosturl+"api/v1/updateSourceStatus";
    }

    /**
     * Paged list endpoints take the page number from the caller and always request pageSize=20.
     */
    public static String discussList(int currentPage) {
        return hosturl+"api/v1/getDiscussList?currentPage="+currentPage+"&pageSize=20";
    }

    public static String askList(int currentPage) {
        return hosturl+"api/v1/getAskList?currentPage="+currentPage+"&pageSize=20";
    }

    public static String submitDiscuss() {
        return hosturl+"api/v1/submitDiscuss";
    }

    public static String submitAsk() {
        return hosturl+"api/v1/submitAsk";
    }

    public static String periodInfo(int currentPage) {
        return hosturl+"api/v1/getPeriodInfo?currentPage="+currentPage+"&pageSize=20";
    }

    public static String stuReplyAndParentAskList(int currentPage) {
        return hosturl+"api/v1/getStuReplyAndParentAskList?currentPage="+currentPage+"&pageSize=20";
    }

    public static String stuReply(int currentPage) {
        return hosturl+"api/v1/getStuReply?currentPage="+currentPage+"&pageSize=20";
    }

    /**
     * The km filter follows the fixed page size, e.g. page 1 with "2" ends in
     * currentPage=1&pageSize=20&km=2.
     */
    public static String getSpecialQuestionList(int currentPage,String iskm) {
        return hosturl+"api/v1/getSpecialQuestionList?currentPage="+currentPage+"&pageSize=20&km="+iskm;
    }

    public static String knowledgeList(String iskm) {
        return hosturl+"api/v1/getKnowledgePointList?km="+iskm;
    }

    public static String getChapterQuestionList(int currentPage,String iskm) {
        return hosturl+"api/v1/getChapterQuestionList?currentPage="+currentPage+"&pageSize=20&km="+iskm;
    }

    public static String getExamList() {
        return hosturl+"api/v1/getExamList";
    }

    public static String randomExam(String iskm) {
        return hosturl+"api/v1/getExaminationInfo?km="+iskm;
    }

    public static String qzExam(String iskm) {
        return hosturl+"api/v1/getQzExamInfo?km="+iskm;
    }

    public static String submitExam() {
        return hosturl+"api/v1/submitExam";
    }

    public static String wrongList(int currentPage) {
        return hosturl+"api/v1/getStudentWrongQue?currentPage="+currentPage+"&pageSize=20";
    }

    public static String putWrongQue() {
        return hosturl+"api/v1/putWrongQue";
    }

    public static String submitFeedback() {
        return hosturl+"api/v1/submitFeedback";
    }

    public static String getStuApplyInfo(int currentPage) {
        return hosturl+"api/v1/getStudentApplyInfo?currentPage="+currentPage+"&pageSize=20";
    }

    /**
     * The only builder on hosturl_putminute, and one of just two v2 paths along with
     * syncPeriodRecord.
     */
    public static String putMinutePeriod() {
        return hosturl_putminute+"api/v2/putMinutePeriod";
    }

    /**
     * Points to a static HTML page on the contract host rather than to an API path.
     */
    public static String queryCommonQuestions(){
        return hostContractUrl+"static/zxjy/FAQ.html";
    }

    public static String studentLearnStatus() {
        return hosturl+"api/v1/studentLearnStatus";
    }
}
