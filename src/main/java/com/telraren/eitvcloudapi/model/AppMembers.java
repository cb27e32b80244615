/*
 * Pairs a page of member app instances, each an InstanceInfoAppMembers, with the pagination data
 * for that page.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class AppMembers implements Serializable {
    @SerializedName("instances")
    public LinkedList<InstanceInfoAppMembers> instances;

    @SerializedName("pagination")
    public Pagination pagination;
}
