/*
 * Body shared by the item payment and user-group subscribe calls; installments is an int, so it is
 * 0 when unset.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

public class SubscriptionUserData {

    public String payment_method;
    public String reload;
    public String card_token;
    public String duration;
    public Payer payer;
    public String coupon;
    public int installments;

}
