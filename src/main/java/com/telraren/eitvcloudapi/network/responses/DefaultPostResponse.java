package com.telraren.eitvcloudapi.network.responses;

/**
 * Reply to a POST whose body nobody reads.
 */
public class DefaultPostResponse {
}
