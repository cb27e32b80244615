/*
 * Gson-mapped answer option of a question, holding whether it is correct, its text and an integer
 * percent.
 */
package com.telraren.eitvcloudapi.model.quizzes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AnswerValue implements Serializable {
    @SerializedName("correct")
    public boolean correct;
    @SerializedName("text")
    public String text;
    @SerializedName("percent")
    public int percent;

}
