package com.telraren.eitvcloudapi.model;

/**
 * The guide's channel list from guide.json, shaped like a ChannelInfoList.
 */
public class Guide extends ChannelInfoList {
}
