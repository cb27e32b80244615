package com.telraren.eitvcloudapi.model;

import java.util.List;

/**
 * A page of medias, whatever key its subclass reads them from.
 */
public abstract class DefaultMediaList {

    /**
     * Each subclass maps the medias from its own JSON key.
     */
    public abstract List<GeneralMediaInfo> getMediaList();

    public abstract Pagination getPagination();
}
