/*
 * Holds one question, its answer options as nested AnswerEntity items, and the JSON key names
 * QUESTION and AN_ID.
 */
package com.drariren.me.news.entity;

import java.util.ArrayList;

public class QuestionEntity {
    public static final String QUESTION = "question";
    public static final String AN_ID = "an_id";
    public String question;
    public int an_id;
    public ArrayList<AnswerEntity> answerEntities;
    /**
     * Starts at -1 until a chosen answer's id is stored.
     */
    public int answerEntityId = -1;

    public static class AnswerEntity {
        public String answer;
        public int id;
    }

}
