package com.telraren.eitvcloudapi.network.responses;

/**
 * Reply to a comment rating.
 */
public class RatingCommentResponse {
}
