package com.telraren.eitvcloudapi.model;

/**
 * Single media reply from audios/{id}.json, shaped like any GeneralMedia.
 */
public class AudioMedia extends GeneralMedia {
}
