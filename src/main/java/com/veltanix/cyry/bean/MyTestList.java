/*
 * One row of an examinee's test history, filled by Gson from the server's rows array and read by
 * the list adapter. An instance also holds the list screen's paging state through getPage and
 * setPage, which it inherits from BaseObject. All values arrive as Strings, scores and counts
 * included. The adapter compares whetherQualified with "1" and isComplete with "2" to choose each
 * row's label.
 */
package com.veltanix.cyry.bean;

import java.io.Serializable;

public class MyTestList extends BaseObject implements Serializable {
    private String testName;
    private String paperBh;
    private String paperStartTime;
    private String paperEndTime;
    private String paperScore;
    private String whetherQualified;
    private String testScore;
    private String questionNum;
    private String sureSize;
    private String errorSize;
    private String testDuration;
    private String isComplete;
    private String remarks;

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(String isComplete) {
        this.isComplete = isComplete;
    }

    public String getPaperBh() {
        return paperBh;
    }

    public void setPaperBh(String paperBh) {
        this.paperBh = paperBh;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getPaperStartTime() {
        return paperStartTime;
    }

    public void setPaperStartTime(String paperStartTime) {
        this.paperStartTime = paperStartTime;
    }

    public String getPaperEndTime() {
        return paperEndTime;
    }

    public void setPaperEndTime(String paperEndTime) {
        this.paperEndTime = paperEndTime;
    }

    public String getPaperScore() {
        // Returns "0" instead of null so that a missing score shows as 0. getSureSize,
        // getErrorSize and getTestDuration use the same fallback.
        return paperScore == null ? "0" : paperScore;
    }

    public void setPaperScore(String paperScore) {
        this.paperScore = paperScore;
    }

    public String getWhetherQualified() {
        return whetherQualified;
    }

    public void setWhetherQualified(String whetherQualified) {
        this.whetherQualified = whetherQualified;
    }

    public String getTestScore() {
        // Unlike paperScore, a null testScore is returned as null.
        return testScore;
    }

    public void setTestScore(String testScore) {
        this.testScore = testScore;
    }

    public String getQuestionNum() {
        // No fallback here either, so an unset questionNum comes back as null.
        return questionNum;
    }

    public void setQuestionNum(String questionNum) {
        this.questionNum = questionNum;
    }

    public String getSureSize() {
        return sureSize == null ? "0" : sureSize;
    }

    public void setSureSize(String sureSize) {
        this.sureSize = sureSize;
    }

    public String getErrorSize() {
        return errorSize == null ? "0" : errorSize;
    }

    public void setErrorSize(String errorSize) {
        this.errorSize = errorSize;
    }

    public String getTestDuration() {
        return testDuration == null ? "0" : testDuration;
    }

    public void setTestDuration(String testDuration) {
        this.testDuration = testDuration;
    }
}
