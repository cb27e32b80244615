package com.telraren.eitvcloudapi.model;

/**
 * Single media reply from videos/{id}.json, shaped like any GeneralMedia.
 */
public class VideoMedia extends GeneralMedia {
}
