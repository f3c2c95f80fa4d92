/*
 * Holds one self-assessment question: a title and a list of options. Each option is an answer text
 * with a score and a checked flag.
 */
package com.belriria.keeperclient.http.api;

import java.util.List;

/**
 * desc   : 睡眠质量自评题目
 */
public final class SleepQualitySubjectModel {

    private String subjectTitle;
    /**
     * Stored as given with no copy, so later changes to the caller's list show up here.
     */
    private List<SubjectModel> subjects;

    public String getSubjectTitle() {
        return subjectTitle;
    }

    public void setSubjectTitle(String subjectTitle) {
        this.subjectTitle = subjectTitle;
    }

    public List<SubjectModel> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<SubjectModel> subjects) {
        this.subjects = subjects;
    }

    /**
     * 选项：答案文字与其分值
     */
    public static final class SubjectModel {

        private final String answer;
        private final int score;
        /**
         * Final, so selecting an option means building a new object, e.g. an answer scored 3
         * becomes new SubjectModel(answer, 3, true).
         */
        private final boolean checked;

        public SubjectModel(String answer, int score, boolean checked) {
            this.answer = answer;
            this.score = score;
            this.checked = checked;
        }

        public String getAnswer() {
            return answer;
        }

        public int getScore() {
            return score;
        }

        public boolean isChecked() {
            return checked;
        }
    }
}
