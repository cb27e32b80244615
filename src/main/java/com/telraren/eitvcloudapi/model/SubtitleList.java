/*
 * Holds subtitles; without a SerializedName, Gson matches the field name subtitles directly.
 */
package com.telraren.eitvcloudapi.model;

import java.util.LinkedList;

public class SubtitleList {

   public LinkedList<Subtitles> subtitles;
}
