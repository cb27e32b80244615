/*
 * Subtitle track model whose equality covers id, name, type, collection and local path, so a copy
 * with a localPath set differs from the same track without one; toString shows only the name.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

public class Subtitles {

   public static String SUBTITLE_DISABLED_ID = "subtitle_disabled_id";

   @SerializedName("id")             public String id;
   @SerializedName("type")           public String type;
   @SerializedName("name")           public String name;
   @SerializedName("url")            public String url;
   @SerializedName("collection")     public String collection;
   /**
    * Not annotated; it stays null until code sets it, and it is part of equals and hashCode.
    */
   public String localPath;

   /**
    * url is left out of the comparison, so two tracks that differ only in url are equal.
    */
   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Subtitles subtitles = (Subtitles) o;

      if (id != null ? !id.equals(subtitles.id) : subtitles.id != null) return false;
      if (name != null ? !name.equals(subtitles.name) : subtitles.name != null) return false;
      if (type != null ? !type.equals(subtitles.type) : subtitles.type != null) return false;
      if (collection != null ? !collection.equals(subtitles.collection) : subtitles.collection != null)
         return false;
      return localPath != null ? localPath.equals(subtitles.localPath) : subtitles.localPath == null;

   }

   @Override
   public int hashCode() {
      // A 31-multiplier hash over the same five fields that equals checks, using 0 for null, so
      // equal objects get equal hashes.
      int result = id != null ? id.hashCode() : 0;
      result = 31 * result + (name != null ? name.hashCode() : 0);
      result = 31 * result + (type != null ? type.hashCode() : 0);
      result = 31 * result + (collection != null ? collection.hashCode() : 0);
      result = 31 * result + (localPath != null ? localPath.hashCode() : 0);
      return result;
   }

   @Override
   public String toString() {
      // Returns the name alone, so that is the text shown wherever a track is turned into a
      // string.
      return name;
   }
}
