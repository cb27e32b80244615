/*
 * One media page: the media itself, the neighbouring media and subchannels before and after it,
 * and the comment data inherited from CommentableMedia.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GeneralMedia extends CommentableMedia implements Serializable {
    @SerializedName("media")
    public GeneralMediaInfo info;

    @SerializedName("next_media")
    public GeneralMediaInfo next_media;

    @SerializedName("next_subchannel")
    public SubChannelInfo next_subchannel;

    @SerializedName("previous_subchannel")
    public SubChannelInfo previous_subchannel;

    @SerializedName("previous_media")
    public GeneralMediaInfo previous_media;

}
