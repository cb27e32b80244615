/*
 * Gson model of a playlist with its info, media lists and unlocked ids, plus order checks for
 * forced lists. markBlockedMedias writes a playlist_blocked flag onto each media entry, and
 * isNextMediaBlocked only reads those flags, so it gives meaningful answers only after marking.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class Playlist extends CommentableMedia implements Serializable {

   @SerializedName("playlist")           public GeneralMediaInfo playlistInfo;
   @SerializedName("videos")             public LinkedList<GeneralMediaInfo> videos;
   @SerializedName("media")              public LinkedList<GeneralMediaInfo> media;
   @SerializedName("audio_only")         public boolean audio_only;
   @SerializedName("view_percent")       public int view_percent;
   @SerializedName("initial_video")      public GeneralMediaInfo initial_video;
   @SerializedName("initial_media")      public GeneralMediaInfo initial_media;
   @SerializedName("media_pagination")   public Pagination media_pagination;
   @SerializedName("unblocked_media")    public LinkedList<String> unblocked_media;

   public void markBlockedMedias() {

      if (playlistInfo.force_list) {
         for (GeneralMediaInfo generalMediaInfo : this.media) {
            // An entry is blocked unless its id is in unblocked_media; with unblocked_media [a],
            // entries a and b get false and true.
            generalMediaInfo.playlist_blocked = !this.unblocked_media.contains(generalMediaInfo.id);
         }
      }
   }

   /**
    * Finds the entry that matches both id and collection and returns the flag of the entry right
    * after it. It returns false if nothing matches, if the match is last, or if the list is not
    * forced.
    */
   public boolean isNextMediaBlocked(String id, String collection) {

      boolean blocked = false;

      boolean found = false;

      if (playlistInfo != null && playlistInfo.force_list) {

         for (GeneralMediaInfo generalMediaInfo : this.media) {
            if (found) {
               blocked = generalMediaInfo.playlist_blocked;
               break;
            } else {
               if (id.equals(generalMediaInfo.id) && collection.equals(generalMediaInfo.collection)) {
                  found = true;
               }
            }
         }
      }

      return blocked;
   }
}
