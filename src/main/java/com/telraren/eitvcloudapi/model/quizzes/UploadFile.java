/*
 * Gson-mapped reference to an uploaded file, holding just its id and type strings.
 */
package com.telraren.eitvcloudapi.model.quizzes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UploadFile implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;


}
