/*
 * Quiz level of the submission: the quiz id and a string-keyed map of questions. The Java field is
 * question_attributes, but the JSON key is questions_attributes.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class QuizAttributes {

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("questions_attributes")
    public Map<String, QuestionAttributes> question_attributes;


}
