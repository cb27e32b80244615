/*
 * Gson-mapped quiz definition that extends GeneralMediaInfo. Gson therefore also fills the
 * inherited fields from the same JSON object. It adds the quiz settings, the question list, the
 * correction mode and the display flags.
 */
package com.telraren.eitvcloudapi.model.quizzes;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;

public class QuizzInfo extends GeneralMediaInfo {

    @SerializedName("quiz_type")
    public String quiz_type;
    /**
     * Primitive ints default to 0 when the key is absent.
     */
    @SerializedName("max_attempts")
    public int max_attempts;
    @SerializedName("min_score")
    public int min_score;
    @SerializedName("questions")
    public LinkedList<Question> questions;
    @SerializedName("correction_mode")
    public String correction_mode;
    @SerializedName("valid_interval")
    public boolean valid_interval;
    @SerializedName("show_result")
    public boolean show_result;
    @SerializedName("message")
    public String message;


}
