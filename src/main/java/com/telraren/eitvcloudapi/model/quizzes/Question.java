/*
 * Gson-mapped quiz question holding its identity, its plain and HTML text, type, score, possible
 * answer options and extra properties. Its lists are LinkedLists that Gson fills in the order of
 * the JSON arrays.
 */
package com.telraren.eitvcloudapi.model.quizzes;

import com.telraren.eitvcloudapi.model.Property;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class Question implements Serializable {

    @SerializedName("collection")
    public String collection;
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;
    @SerializedName("name")
    public String name;
    @SerializedName("question_text")
    public String question_text;
    @SerializedName("question_html_text")
    public String question_html_text;
    @SerializedName("question_type")
    public String question_type;
    @SerializedName("question_score")
    public int question_score;
    @SerializedName("answers_values")
    public LinkedList<AnswerValue> answers_values;
    @SerializedName("properties")
    public LinkedList<Property> properties;
    /**
     * Unannotated, so Gson binds it by the field name "answers". It is a separate list from
     * answers_values, which holds the options.
     */
    public LinkedList<Answer> answers;



}
