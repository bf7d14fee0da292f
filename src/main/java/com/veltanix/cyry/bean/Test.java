/*
 * Holds one test's identifiers, scoring and timing settings, attempt counts and the previous
 * attempt's score and result. Each field is a String with a plain getter and setter, so values
 * such as qualifiedScore or examNum have to be parsed before any arithmetic, and unset fields read
 * as null. Because it implements Serializable, it can be written with Java serialization.
 */
package com.veltanix.cyry.bean;

import java.io.Serializable;

public class Test extends BaseObject implements Serializable {
    private String testBh;
    private String paperBh;
    private String ruleBh;
    private String testName;
    private String subjectBh;
    private String selectionMode;
    /**
     * Stored as text, so comparing it with testScore as Strings orders them character by
     * character: "9" sorts after "80".
     */
    private String qualifiedScore;
    private String testScore;
    private String testTime;
    private String examNum;
    private String surplusExamNum;
    /**
     * questionsNum and questionNum below are separate fields with separate accessors; setting one
     * does not change the other.
     */
    private String questionsNum;
    private String whetherReExamination;
    private String leastTime;
    private String questionNum;
    /**
     * paperScoreLast and whetherQualifiedLast are plain Strings with no null fallback, unlike the
     * "0" defaults in MyTestList.
     */
    private String paperScoreLast;
    private String photoTime;
    private String whetherQualifiedLast;

    public String getWhetherQualifiedLast() {
        return whetherQualifiedLast;
    }

    public void setWhetherQualifiedLast(String whetherQualifiedLast) {
        this.whetherQualifiedLast = whetherQualifiedLast;
    }

    public String getPhotoTime() {
        return photoTime;
    }

    public void setPhotoTime(String photoTime) {
        this.photoTime = photoTime;
    }

    public String getPaperScoreLast() {
        return paperScoreLast;
    }

    public void setPaperScoreLast(String paperScoreLast) {
        this.paperScoreLast = paperScoreLast;
    }

    public String getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(String questionNum) {
        this.questionNum = questionNum;
    }

    public String getLeastTime() {
        return leastTime;
    }

    public void setLeastTime(String leastTime) {
        this.leastTime = leastTime;
    }

    public String getTestBh() {
        return testBh;
    }

    public void setTestBh(String testBh) {
        this.testBh = testBh;
    }

    public String getPaperBh() {
        return paperBh;
    }

    public void setPaperBh(String paperBh) {
        this.paperBh = paperBh;
    }

    public String getRuleBh() {
        return ruleBh;
    }

    public void setRuleBh(String ruleBh) {
        this.ruleBh = ruleBh;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getSubjectBh() {
        return subjectBh;
    }

    public void setSubjectBh(String subjectBh) {
        this.subjectBh = subjectBh;
    }

    public String getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(String selectionMode) {
        this.selectionMode = selectionMode;
    }

    public String getQualifiedScore() {
        return qualifiedScore;
    }

    public void setQualifiedScore(String qualifiedScore) {
        this.qualifiedScore = qualifiedScore;
    }

    public String getTestScore() {
        return testScore;
    }

    public void setTestScore(String testScore) {
        this.testScore = testScore;
    }

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public String getExamNum() {
        return examNum;
    }

    public void setExamNum(String examNum) {
        this.examNum = examNum;
    }

    public String getSurplusExamNum() {
        return surplusExamNum;
    }

    public void setSurplusExamNum(String surplusExamNum) {
        this.surplusExamNum = surplusExamNum;
    }

    public String getQuestionsNum() {
        return questionsNum;
    }

    public void setQuestionsNum(String questionsNum) {
        this.questionsNum = questionsNum;
    }

    public String getWhetherReExamination() {
        return whetherReExamination;
    }

    public void setWhetherReExamination(String whetherReExamination) {
        this.whetherReExamination = whetherReExamination;
    }
}
