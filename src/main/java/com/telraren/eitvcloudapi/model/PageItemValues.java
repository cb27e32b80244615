/*
 * Gson model for a page item's values: slider settings and entries, grouped media with pagination,
 * and carousel display options. Each field is filled from the JSON key named in its
 * SerializedName, so changing an annotation string changes which key is read.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class PageItemValues implements Serializable {

   @SerializedName("slider_type")   public String                     sliderType;

   @SerializedName("slider_items")  public LinkedList<SliderItems>    sliderItems;

   @SerializedName("medias")        public LinkedList<PageMedia>      medias;

   @SerializedName("id")            public String                     id;

   @SerializedName("pagination")    public Pagination                 pagination;

   /**
    * The primitive carousel fields stay false or 0 when their keys are absent from the JSON.
    */
   @SerializedName("carousel_poster")             public boolean      carouselPoster;
   @SerializedName("carousel_type")               public String       carouselType;
   @SerializedName("carousel_num_items")          public int          carouselNumItems;
   @SerializedName("carousel_collection_type")    public String       carouselCollectionType;

}
