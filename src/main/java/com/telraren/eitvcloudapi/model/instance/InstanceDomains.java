/*
 * Lists app entries read from the apps array, each pairing an app domain and instance with a smart
 * TV domain.
 */
package com.telraren.eitvcloudapi.model.instance;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class InstanceDomains implements Serializable {

    @SerializedName("apps")
    public LinkedList<App> apps;

    /** ###################### Internal Classes ################# **/

    public class App implements Serializable {

        /**
         * All three are plain strings, and an absent key leaves the field null.
         */
        @SerializedName("app_domain")
        public String app_domain;

        @SerializedName("app_instance")
        public String app_instance;

        @SerializedName("smarttv_domain")
        public String smarttv_domain;
    }
}
