/*
 * Records image sizes for a media item or category: flat height and width pairs for poster, thumb
 * and image, plus nested posters, thumbs and icons that each list URL-and-size variants.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageMetadata implements Serializable {
    @SerializedName("poster_height")
    public int poster_height;

    @SerializedName("poster_width")
    public int poster_width;

    @SerializedName("thumb_height")
    public int thumb_height;

    @SerializedName("thumb_width")
    public int thumb_width;

    @SerializedName("image_height")
    public int image_height;

    @SerializedName("image_width")
    public int image_width;

    @SerializedName("posters")
    public ImageData posterData;

    @SerializedName("thumbs")
    public ThumbData thumbData;

    @SerializedName("icons")
    public ImageData iconData;

    /**
     * Each variant key maps to a ThumbResolutions holding a url, height and width.
     */
    public class ImageData implements Serializable {
        @SerializedName("original")
        public ThumbResolutions original;

        @SerializedName("thumb")
        public ThumbResolutions thumb;
    }

    /**
     * Adds the 180p, 240p, 480p and 720p keys to the inherited original and thumb, so thumbData
     * can offer more sizes than posterData or iconData.
     */
    public class ThumbData extends ImageData implements Serializable {
        @SerializedName("240p")
        public ThumbResolutions low_definition;

        @SerializedName("180p")
        public ThumbResolutions super_low_definition;

        @SerializedName("480p")
        public ThumbResolutions mid_definition;

        @SerializedName("720p")
        public ThumbResolutions high_definition;
    }

    public class ThumbResolutions implements Serializable {
        @SerializedName("url")
        public String url;

        @SerializedName("height")
        public int height;

        @SerializedName("width")
        public int width;
    }
}
