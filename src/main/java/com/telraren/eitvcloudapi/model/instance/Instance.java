/*
 * Wraps instance_info and reports whether any of its menu items is marked available.
 */
package com.telraren.eitvcloudapi.model.instance;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Instance implements Serializable {

    @SerializedName("instance_info")
    public InstanceInfo instanceInfo;

    /** Returns true if there's at least one available menu item **/
    public boolean haveAvailableMenuItems() {
        // instanceInfo must be non-null here or this throws; a missing menu list counts as no
        // available item.
        if(instanceInfo.menu_items == null)
            return false;
        for(EitvMenuItem menuItem:instanceInfo.menu_items) {
            if(menuItem.available)
                return true;
        }
        return false;
    }
}
