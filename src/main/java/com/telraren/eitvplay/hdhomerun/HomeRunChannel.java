package com.telraren.eitvplay.hdhomerun;

import com.google.gson.annotations.SerializedName;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.PageItems;
import com.telraren.eitvplay.util.EitvUtil;

import java.io.Serializable;

/**
 * One entry of the device lineup; Gson maps the capitalised JSON keys to these fields.
 */
public class HomeRunChannel implements Serializable {
    @SerializedName("AudioCodec")
    public String audioCodec;

    /**
     * DRM and HD are numeric flags, not booleans.
     */
    @SerializedName("DRM")
    public int drmFlag;

    @SerializedName("GuideName")
    public String guideName;

    @SerializedName("GuideNumber")
    public String guideNumber;

    @SerializedName("HD")
    public int hdFlag;

    @SerializedName("URL")
    public String url;

    @SerializedName("VideoCodec")
    public String videoCodec;

    /**
     * The lineup entry as a live channel of the app: it plays the tuner's stream address directly
     * and takes its guide and image from the guide host by its guide id.
     */
    public ChannelInfo toChannelInfo() {
        ChannelInfo channel = new ChannelInfo();
        channel.homerunGuideId = EitvUtil.parseHomeRunChannelId(guideName, guideNumber);
        channel.id = channel.homerunGuideId;
        channel.name = guideName;
        channel.type = PageItems.TYPE_HD_HOMERUN;
        channel.thumb_url = EitvUtil.parseHomeRunFormatUrl(channel.homerunGuideId);
        channel.live_linear = true;
        channel.live_stream_type = "event";
        channel.live_stream_media_url = url;
        return channel;
    }
}
