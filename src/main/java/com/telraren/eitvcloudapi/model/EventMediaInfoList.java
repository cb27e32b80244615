/*
 * Reads the "events" array, a separate "next_events" array and pagination; the events and
 * pagination go out through the DefaultMediaList accessors.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class EventMediaInfoList extends DefaultMediaList implements Serializable {

    @SerializedName("events")
    private LinkedList<GeneralMediaInfo> mediaList;

    @SerializedName("next_events")
    private LinkedList<GeneralMediaInfo> next_events;

    @SerializedName("pagination")
    private Pagination pagination;

    @Override
    public List<GeneralMediaInfo> getMediaList() {
        return mediaList;
    }

    /**
     * next_events is reachable only through this getter, so code that sees just the base type
     * never gets it.
     */
    public LinkedList<GeneralMediaInfo> getNextEvents() {
        return next_events;
    }

    @Override
    public Pagination getPagination() {
        return pagination;
    }
}
