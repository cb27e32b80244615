/*
 * Gson model for one item on a page: its type, id, position, collection and text, plus optional
 * values, media groups and pagination. The class declares its own inner PageItemValues, so the
 * page_item_values key is parsed into that inner type and not into the top-level PageItemValues of
 * the same package.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class PageItems implements Serializable {

   /**
    * Constant for comparing against the type field.
    */
   public static final String TYPE_HD_HOMERUN = "hdhomerun";

   @SerializedName("type")  public String type;

   @SerializedName("id")            public String id;

   @SerializedName("position")      public int position;

   @SerializedName("collection")    public String collection;

   @SerializedName("page_item_type") public String pageItemType;

   @SerializedName("page_item_text") public String pageItemText;

   /**
    * This type resolves to the inner PageItemValues below, which adds carousel_display_text and
    * carousel_custom_collection_type to the fields of the top-level class.
    */
   @SerializedName("page_item_values") public PageItemValues pageItemValues;

   @SerializedName("medias")        public LinkedList<PageMedia> medias;

   @SerializedName("pagination")    public Pagination pagination;



   /**
    * Non-static inner class, so each instance holds a hidden reference to an enclosing PageItems.
    */
   public class PageItemValues implements Serializable {

      @SerializedName("slider_type")   public String                     sliderType;

      @SerializedName("slider_items")  public LinkedList<SliderItems>    sliderItems;

      @SerializedName("medias")        public LinkedList<PageMedia>      medias;

      @SerializedName("id")            public String                     id;

      @SerializedName("pagination")    public Pagination                 pagination;

      @SerializedName("carousel_poster")             public boolean      carouselPoster;

      @SerializedName("carousel_display_text")             public boolean carousel_display_text;

      @SerializedName("carousel_type")               public String       carouselType;

      @SerializedName("carousel_num_items")          public int          carouselNumItems;

      @SerializedName("carousel_collection_type")    public String       carouselCollectionType;

      @SerializedName("carousel_custom_collection_type")    public String       carouselCustomCollectionType;

   }
}
