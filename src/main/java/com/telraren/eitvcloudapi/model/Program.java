/*
 * Commentable media whose program key holds its ProgramInfo details.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

public class Program extends CommentableMedia {

   @SerializedName("program")    public ProgramInfo info;

}
