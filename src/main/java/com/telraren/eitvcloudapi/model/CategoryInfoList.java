/*
 * Holds the "categories" array as bare Category.CategoryInfo entries, without media or pagination.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryInfoList {
    @SerializedName("categories")
    public List<Category.CategoryInfo> list;
}
