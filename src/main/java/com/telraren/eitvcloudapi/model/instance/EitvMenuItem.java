/*
 * Models one menu entry read from JSON by Gson. Its children are EitvMenuItem objects of the same
 * shape, so entries form a tree, and parent_id gives the parent's id. Display texts come as
 * MultiLanguageText, and extra target data sits in the nested MenuValues. The fields declared
 * below getUrl carry no JSON key and hold values kept beside the parsed ones.
 */
package com.telraren.eitvcloudapi.model.instance;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.MultiLanguageText;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EitvMenuItem implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("url")
    public String url;

    public GeneralMediaInfo mediaInfo;

    @SerializedName("position")
    public int position;

    @SerializedName("parent_id")
    public String parent_id;

    /**
     * This may be null when the key is absent, so code walking the tree must check it before
     * iterating.
     */
    @SerializedName("children")
    public List<EitvMenuItem> children;

    @SerializedName("menu_type")
    public String menu_type;

    @SerializedName("menu_text")
    public MultiLanguageText menu_text;

    @SerializedName("navigation_bar_text")
    public MultiLanguageText navigation_bar_text;

    @SerializedName("thumb")
    public String thumb;

    @SerializedName("thumb_url")
    public String thumb_url;

    @SerializedName("navigation_bar")
    public boolean navigation_bar;

    @SerializedName("available")
    public boolean available;

    @SerializedName("new_tab")
    public boolean new_tab;

    @SerializedName("menu_values")
    public MenuValues menu_values;


    /**
     * Returns the item's own url field, not menu_values.url; the two are separate JSON keys and
     * may differ.
     */
    public String getUrl() {
        return url;
    }

    public int count;
    public int thumb_id;
    public boolean selected;
    public boolean following;
    public Object userObj;

    /*** ############################################################# ***/
    /*** ############ Internal Classes and Interfaces Below ########## ***/
    /*** ############################################################# ***/

    public class MenuValues implements Serializable
    {
        /**
         * Holds member and collection identifiers plus per-platform display flags; any boolean
         * whose key is missing stays false.
         */
        @SerializedName("url")
        public String url;

        @SerializedName("member_id")
        public String member_id;

        @SerializedName("member_type")
        public String member_type;

        @SerializedName("member_subtype")
        public String member_subtype;

        @SerializedName("collection_type")
        public String collection_type;

        @SerializedName("url_display_app_androidtv")
        public boolean url_display_app_androidtv;

        @SerializedName("url_display_app_firetv")
        public boolean url_display_app_firetv;

        @SerializedName("url_security_private")
        public boolean url_security_private;
    }
}
