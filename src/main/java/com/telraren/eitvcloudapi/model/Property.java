/*
 * One custom field value: its own id, the value as text, and the id of its custom field.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Property  implements Serializable {

   @SerializedName("id")                  public String id;
   @SerializedName("value")               public String value;
   @SerializedName("custom_field_id")     public String custom_field_id;

}
