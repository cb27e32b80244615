/*
 * Wraps the profiles array of a response as a list of Profile models.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProfileList implements Serializable
{
   @SerializedName("profiles") public List<Profile> profiles;
}
