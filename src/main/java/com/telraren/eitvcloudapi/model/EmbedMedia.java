package com.telraren.eitvcloudapi.model;

/**
 * Single media reply from embeds/{id}.json, shaped like any GeneralMedia.
 */
public class EmbedMedia extends GeneralMedia {
}
