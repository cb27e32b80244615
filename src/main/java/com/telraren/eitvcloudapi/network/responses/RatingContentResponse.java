package com.telraren.eitvcloudapi.network.responses;

/**
 * Reply to a content rating.
 */
public class RatingContentResponse {
}
