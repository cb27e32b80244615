/*
 * Gson-mapped single answer inside a quiz submission. Each field is sent under the snake_case key
 * given in its SerializedName.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AnswersAttributes {

    @Expose
    @SerializedName("value")
    public String value;
    @Expose
    @SerializedName("user_id")
    public String user_id;
    @Expose
    @SerializedName("question_id")
    public String question_id;
    @Expose
    @SerializedName("id")
    public String id;
}
