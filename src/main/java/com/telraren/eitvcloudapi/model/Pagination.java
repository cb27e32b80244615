/*
 * Page cursor. When a pagination object leaves out a key, Gson keeps the initializer: current 1,
 * last true.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Pagination implements Serializable{

   @SerializedName("current")    public int current = 1;
   @SerializedName("last")       public boolean last = true;

}
