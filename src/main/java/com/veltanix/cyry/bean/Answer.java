/*
 * Carries one examinee's answer to one question: the examinee, paper, test and question
 * identifiers plus the answer text, all as Strings. It has only plain getters and setters with no
 * defaults or checks, so any field left unset reads as null.
 */
package com.veltanix.cyry.bean;

public class Answer {
    private String examineeAnswer;
    private String examineeBh;
    private String paperBh;
    private String questionBh;
    private String questionXh;
    private String testBh;

    public String getExamineeAnswer() {
        return examineeAnswer;
    }

    public void setExamineeAnswer(String examineeAnswer) {
        this.examineeAnswer = examineeAnswer;
    }

    public String getExamineeBh() {
        return examineeBh;
    }

    public void setExamineeBh(String examineeBh) {
        this.examineeBh = examineeBh;
    }

    public String getPaperBh() {
        return paperBh;
    }

    public void setPaperBh(String paperBh) {
        this.paperBh = paperBh;
    }

    public String getQuestionBh() {
        return questionBh;
    }

    public void setQuestionBh(String questionBh) {
        this.questionBh = questionBh;
    }

    public String getQuestionXh() {
        return questionXh;
    }

    public void setQuestionXh(String questionXh) {
        this.questionXh = questionXh;
    }

    public String getTestBh() {
        return testBh;
    }

    public void setTestBh(String testBh) {
        this.testBh = testBh;
    }
}
