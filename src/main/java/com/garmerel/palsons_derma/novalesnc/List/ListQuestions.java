/*
 * Holds a question's id and text together with its list of ListOptions and the chosen answer.
 */
package com.garmerel.palsons_derma.novalesnc.List;

import java.util.List;

public class ListQuestions {

    String id, question, answer;
    List<ListOptions> options;

    /**
     * answer starts as an empty string rather than null, so equals or isEmpty on an unanswered
     * question does not throw. The options list is kept by reference, so edits made through
     * getOptions change this object.
     */
    public ListQuestions(String id, String question, List<ListOptions> options) {
        this.id = id;
        this.question = question;
        this.options = options;
        answer = "";
    }


    public String getAnswer() {
        return answer;
    }

    public String getId() {
        return id;
    }

    public List<ListOptions> getOptions() {
        return options;
    }

    public String getQuestion() {
        return question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOptions(List<ListOptions> options) {
        this.options = options;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
