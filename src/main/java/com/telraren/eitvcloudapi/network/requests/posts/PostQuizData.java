/*
 * Top-level Gson body for a quiz submission, wrapping QuizResult under the "quiz_result" key.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostQuizData {
    @Expose
    @SerializedName("quiz_result")
    public QuizResult quiz_result;

}
