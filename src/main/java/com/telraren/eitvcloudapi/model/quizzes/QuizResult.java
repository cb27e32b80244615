/*
 * Gson-mapped outcome of a quiz attempt, with the score, status, number of attempts and the score
 * as a percentage.
 */
package com.telraren.eitvcloudapi.model.quizzes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuizResult implements Serializable {
    @SerializedName("collection")
    public String collection;
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;
    /**
     * Boxed Integer, so a missing or null score stays null, while the primitive fields fall back
     * to 0, false or 0.0.
     */
    @SerializedName("score")
    public Integer score;
    @SerializedName("status")
    public String status;
    @SerializedName("num_attempts")
    public int num_attempts;
    /**
     * A boolean here, whereas QuizzInfo.max_attempts is an int count.
     */
    @SerializedName("max_attempts")
    public boolean max_attempts;
    @SerializedName("score_percent")
    public double score_percent;



}
