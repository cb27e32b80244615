/*
 * Gson-mapped record for one quiz answer. Each annotated field binds to the JSON key named in its
 * @SerializedName, and the class implements Serializable so it can go through Java serialization.
 */
package com.telraren.eitvcloudapi.model.quizzes;

import com.telraren.eitvcloudapi.model.UploadData;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Answer implements Serializable {

    @SerializedName("collection")
    public String collection;
    @SerializedName("id")
    public String id;
    @SerializedName("value")
    public String value;
    @SerializedName("question_id")
    public String question_id;
    @SerializedName("score")
    public int score;
    @SerializedName("type")
    public String type;
    @SerializedName("upload")
    public UploadFile upload;
    public UploadData uploadData;
}
