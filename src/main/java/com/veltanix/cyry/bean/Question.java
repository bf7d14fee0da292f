/*
 * Holds one exam question as a bean: its identifiers, subject text, a type code, a list of
 * attached files and a list of answer options, with the lists built from the nested classes below.
 * Nothing is derived or checked; every getter returns the stored value, so strings and lists are
 * null until set. selectedBh is one more settable String, and nothing here links it to the
 * options.
 */
package com.veltanix.cyry.bean;

import java.util.List;

public class Question extends BaseObject {
    /**
     * Null until set. The getter returns this same list object, so changes made through it are
     * seen by the Question.
     */
    private List<QuestionEnclosureVOs> questionEnclosureVOs;
    private String selectedBh;
    private String testBh;
    private String questionBh;
    private String questionXh;
    private String questionSubject;
    private String questionType;
    private List<Options> options;

    public List<QuestionEnclosureVOs> getQuestionEnclosureVOs() {
        return questionEnclosureVOs;
    }

    public void setQuestionEnclosureVOs(List<QuestionEnclosureVOs> questionEnclosureVOs) {
        this.questionEnclosureVOs = questionEnclosureVOs;
    }

    /**
     * A non-static inner class, so code outside Question can only create one through an enclosing
     * instance, as in question.new QuestionEnclosureVOs().
     */
    public class QuestionEnclosureVOs {
        private String questionBh;
        private String fileBh;
        private String enclosureType;
        /**
         * Integer rather than int, so a missing value stays null, and unboxing that null into an
         * int would throw a NullPointerException.
         */
        private Integer fileXh;

        public String getEnclosureType() {
            return enclosureType;
        }

        public void setEnclosureType(String enclosureType) {
            this.enclosureType = enclosureType;
        }

        public String getFileBh() {
            return fileBh;
        }

        public void setFileBh(String fileBh) {
            this.fileBh = fileBh;
        }

        public Integer getFileXh() {
            return fileXh;
        }

        public void setFileXh(Integer fileXh) {
            this.fileXh = fileXh;
        }

        public String getQuestionBh() {
            return questionBh;
        }

        public void setQuestionBh(String questionBh) {
            this.questionBh = questionBh;
        }
    }

    public String getSelectedBh() {
        return selectedBh;
    }

    public void setSelectedBh(String selectedBh) {
        this.selectedBh = selectedBh;
    }

    public String getTestBh() {
        return testBh;
    }

    public void setTestBh(String testBh) {
        this.testBh = testBh;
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

    public String getQuestionSubject() {
        return questionSubject;
    }

    public void setQuestionSubject(String questionSubject) {
        this.questionSubject = questionSubject;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public List<Options> getOptions() {
        return options;
    }

    public void setOptions(List<Options> options) {
        this.options = options;
    }

    /**
     * Also a non-static inner class that needs an enclosing Question. The field answerOtion keeps
     * that spelling in its getter and setter, so anything that maps fields by name must use the
     * same spelling.
     */
    public class Options {
        private String answerOtion;
        private String answerContent;
        private String answerEnclosure;
        private String fileBh;
        private String answerAnalysis;

        public String getAnswerOtion() {
            return answerOtion;
        }

        public void setAnswerOtion(String answerOtion) {
            this.answerOtion = answerOtion;
        }

        public String getAnswerContent() {
            return answerContent;
        }

        public void setAnswerContent(String answerContent) {
            this.answerContent = answerContent;
        }

        public String getAnswerEnclosure() {
            return answerEnclosure;
        }

        public void setAnswerEnclosure(String answerEnclosure) {
            this.answerEnclosure = answerEnclosure;
        }

        public String getFileBh() {
            return fileBh;
        }

        public void setFileBh(String fileBh) {
            this.fileBh = fileBh;
        }

        public String getAnswerAnalysis() {
            return answerAnalysis;
        }

        public void setAnswerAnalysis(String answerAnalysis) {
            this.answerAnalysis = answerAnalysis;
        }
    }
}
