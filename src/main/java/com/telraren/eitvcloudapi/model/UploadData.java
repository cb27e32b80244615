/*
 * Plain holder for an upload's id, file path, type and display name, set through the constructor
 * and changed through setters. The path is kept as a string and becomes an android Uri only when
 * getUri is called.
 */
package com.telraren.eitvcloudapi.model;

import android.net.Uri;

import java.io.Serializable;

public class UploadData implements Serializable {

    private String id;
    private String filePath;
    private String type;
    private String fileFancyName;

    public UploadData(String id, String filePath, String type, String fileFancyName) {
        this.id = id;
        this.filePath = filePath;
        this.type = type;
        this.fileFancyName = fileFancyName;
    }

    /**
     * Parses on every call, so the result follows any later setFilePath; a bare path without a
     * scheme gives a Uri with no scheme.
     */
    public Uri getUri() {
        return Uri.parse(filePath);
    }

    public String getFileFancyName() {
        return fileFancyName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setFileFancyName(String fileFancyName) {
        this.fileFancyName = fileFancyName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
