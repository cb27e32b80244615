/*
 * The broad record for any media item, reused for lists, neighbours, DVR entries and page entries:
 * identity and type, text, counts, schedule, pay-per-view and donation settings, stream and
 * download flags, images, ads and audio tracks. Identity for equals and hashCode rests on id
 * alone, so collections treat two copies of the same item as one even when their other fields
 * differ.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class GeneralMediaInfo implements Serializable {
    @SerializedName("category")
    public List<String> category;

    @SerializedName("collection")
    public String collection;

    @SerializedName("content_descriptor")
    public LinkedList<String> content_descriptor;

    /**
     * Several fields take Java names that differ from their keys, such as formats from "format",
     * archive_download from "download" and the two tvOd prices.
     */
    @SerializedName("format")
    public LinkedList<String> formats;

    @SerializedName("description")
    public String description;

    @SerializedName("title")
    public String title;

    @SerializedName("html_description")
    public String html_description;

    /**
     * comments here is a count, unlike the comment list in CommentableMedia.
     */
    @SerializedName("comments")
    public int comments;

    @SerializedName("date")
    public String date;

    @SerializedName("time_ago_in_words")
    public String time_ago_in_words;

    @SerializedName("deslikes")
    public int deslikes;

    @SerializedName("demote")
    public boolean demote;

    @SerializedName("event_demote")
    public boolean event_demote;

    @SerializedName("id")
    public String id;

    @SerializedName("media_id")
    public String media_id;

    @SerializedName("media_type")
    public String media_type;

    @SerializedName("media_file_type")
    public String media_file_type;

    @SerializedName("media_file_sub_type")
    public String media_file_sub_type;

    @SerializedName("name")
    public String name;

    @SerializedName("promote")
    public boolean promote;

    @SerializedName("terminated")
    public boolean terminated;

    @SerializedName("likes")
    public int likes;

    /**
     * parental_rating is a String here but an int in ChannelInfo, so both numeric and text values
     * parse.
     */
    @SerializedName("parental_rating")
    public String parental_rating;

    @SerializedName("parental_rating_autoclassification")
    public boolean parental_rating_autoclassification;

    @SerializedName("published")
    public boolean published;

    @SerializedName("security")
    public String security;

    @SerializedName("tvod_purchase_price")
    public TVODPrice tvOdPurchasePrice;

    @SerializedName("tvod_rental_price")
    public TVODPrice tvOdRentalPrice;

    @SerializedName("tvod_payment_methods")
    public List<String> tvod_payment_methods;

    @SerializedName("tvod_html_description")
    public String tvod_html_description;

    @SerializedName("tvod_subscription")
    public SubscriptionInfo tvod_subscription;

    @SerializedName("tvod_user")
    public boolean tvod_user;

    @SerializedName("tvod_enabled")
    public boolean tvod_enabled;

    @SerializedName("type")
    public String type;

    @SerializedName("donation_enabled")
    public boolean donation_enabled;

    @SerializedName("permanent")
    public boolean permanent;

    @SerializedName("recurring")
    public boolean recurring;

    @SerializedName("url")
    public String url;

    @SerializedName("thumb_url")
    public String thumb_url;

    @SerializedName("large_thumb_url")
    public String large_thumb_url;

    /**
     * duration and duration_in_seconds are both raw Strings; convert them before doing arithmetic.
     */
    @SerializedName("duration")
    public String duration;

    @SerializedName("duration_in_seconds")
    public String duration_in_seconds;

    @SerializedName("end")
    public String end;

    @SerializedName("start")
    public String start;

    @SerializedName("audio_only")
    public boolean audio_only;

    @SerializedName("streaming")
    public boolean streaming;

    /**
     * last_view_time and view_percent are ints that default to 0 when the key is missing.
     */
    @SerializedName("last_view_time")
    public int last_view_time;

    @SerializedName("view_percent")
    public int view_percent;

    @SerializedName("color")
    public String color;

    @SerializedName("textColor")
    public String textColor;

    @SerializedName("wowzaDNS")
    public String wowzaDNS;

    @SerializedName("impressions")
    public int impressions;

    @SerializedName("views")
    public int views;

    @SerializedName("app_download")
    public boolean app_download;

    @SerializedName("vr360")
    public boolean vr360;

    @SerializedName("download")
    public boolean archive_download;

    @SerializedName("allDay")
    public boolean allDay;

    /**
     * dvr_media nests further GeneralMediaInfo entries, so the type can recurse.
     */
    @SerializedName("dvr_media")
    public LinkedList<GeneralMediaInfo> dvr_media;

    @SerializedName("force_list")
    public boolean force_list;

    @SerializedName("poster_url")
    public String poster_url;

    // Image metadata
    @SerializedName("image_metadata")
    public ImageMetadata image_metadata;

    // Advertisements
    @SerializedName("advertisement")
    public Advertisement advertisement;

    // Audios
    @SerializedName("num_audios")
    public int num_audios;

    @SerializedName("num_media")
    public int num_media;

    @SerializedName("page_items")
    public LinkedList<PageItems> pageItems;

    @SerializedName("properties")
    public LinkedList<Property> properties;

    @SerializedName("audio_tracks")
    public LinkedList<AudioTrack> audio_tracks;

    @SerializedName("page_type")
    public String pageType;

    public boolean search_external;

    public boolean playlist_blocked;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GeneralMediaInfo that = (GeneralMediaInfo) o;

        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Static nested, so Gson builds it without an outer instance; language comes from "lang", and
     * isDefault has no annotation.
     */
    public static class AudioTrack implements Serializable {
        @SerializedName("lang")
        public String language;

        @SerializedName("text")
        public String text;

        public boolean isDefault;
    }
}
