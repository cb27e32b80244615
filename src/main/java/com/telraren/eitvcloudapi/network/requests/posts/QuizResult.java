/*
 * Middle layer of the submission tree, so the full JSON reads
 * quiz_result.quiz_attributes.questions_attributes.answers_attributes.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuizResult {
    @Expose
    @SerializedName("quiz_attributes")
    public QuizAttributes quiz_attributes;


}
