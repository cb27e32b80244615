/*
 * One question in a quiz submission: its id, plus its answers in a string-keyed map that Gson
 * writes as a JSON object under answers_attributes.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class QuestionAttributes {

    @Expose
    @SerializedName("answers_attributes")
    public Map<String, AnswersAttributes> answers_attributes;
    @Expose
    @SerializedName("id")
    public String id;
}
