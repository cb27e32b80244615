package com.telraren.eitvcloudapi.model;

/**
 * Single media reply from archives/{id}.json, shaped like any GeneralMedia.
 */
public class ArchiveMedia extends GeneralMedia {
}
