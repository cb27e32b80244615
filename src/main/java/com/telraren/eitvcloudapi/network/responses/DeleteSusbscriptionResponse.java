package com.telraren.eitvcloudapi.network.responses;

/**
 * Reply to a subscription cancellation.
 */
public class DeleteSusbscriptionResponse {
}
