/*
 * Describes one download: the key, playlist and chunk list come from JSON through Gson keys, while
 * media info, expiry, path, progress and a status code sit beside them in fields with no JSON key.
 */
package com.telraren.eitvcloudapi.model.downloads;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class DownloadInfo implements Serializable {

    /**
     * These are the allowed values for status, which is a plain int, so nothing enforces this
     * range.
     */
    public final static int NONE     = 0;
    public final static int RUNNING  = 1;
    public final static int PAUSED   = 2;
    public final static int FINISHED = 3;
    public final static int ERROR    = 4;
    public final static int EXPIRED  = 5;

    @SerializedName("key")
    public String key;

    @SerializedName("playlist")
    public String playlist;

    @SerializedName("chunks")
    public LinkedList<String> chunks;

    public GeneralMediaInfo mediaInfo;

    public long expirationDate;
    public String path;
    /**
     * An object made through the default constructor starts at NONE until a status is assigned.
     */
    public int status = NONE;
    public String currentError;
    public int downloadedPercentage;
    public long downloadTime;
}
