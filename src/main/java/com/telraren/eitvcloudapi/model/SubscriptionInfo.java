/*
 * Gson model for one subscription: status and suspension, price and installments, duration and
 * renewal flag, invoices with their link and expiry, the payment method and last card digits, the
 * period bounds, and the subscribed item given by id and type.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SubscriptionInfo implements Serializable {

   @SerializedName("id")                     public String id;
   @SerializedName("status")                 public String status;
   @SerializedName("name")                   public String name;
   /**
    * Read as an int, so a fractional price in the JSON makes Gson reject the response.
    */
   @SerializedName("price")                  public int price;
   @SerializedName("suspended")              public boolean suspended;
   @SerializedName("duration")               public String duration;
   @SerializedName("recurrent")              public boolean recurrent;
   @SerializedName("invoices")               public List<Invoice> invoices;
   @SerializedName("invoice_url")            public String invoice_url;
   @SerializedName("installments")           public int installments;
   @SerializedName("payment_method")         public String payment_method;
   @SerializedName("user_group_id")          public String user_group_id;
   @SerializedName("card_last_digits")       public String card_last_digits;
   /**
    * Expiry and period bounds stay raw strings; nothing here parses them.
    */
   @SerializedName("invoice_expires_at")     public String invoice_expires_at;
   @SerializedName("current_period_end")     public String current_period_end;
   @SerializedName("subscriptable_id")       public String subscriptable_id;
   @SerializedName("subscriptable_type")     public String subscriptable_type;
   @SerializedName("current_period_start")   public String current_period_start;

}
