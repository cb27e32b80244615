/*
 * Gson model for a priced option: id, type, numeric price, name, duration and coupon flag, with
 * value equality over all six fields.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TVODPrice implements Serializable {

   @SerializedName("id")            public String id;
   @SerializedName("tvod_type")     public String tvod_type;
   @SerializedName("price")         public double price;
   @SerializedName("name")          public String name;
   @SerializedName("duration")      public int duration;
   @SerializedName("coupon")        public boolean coupon;


   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      TVODPrice tvodPrice = (TVODPrice) o;

      // Uses Double.compare rather than ==, so NaN equals NaN and 0.0 differs from -0.0, which
      // matches the bit-based hash below.
      if (Double.compare(tvodPrice.price, price) != 0) return false;
      if (duration != tvodPrice.duration) return false;
      if (coupon != tvodPrice.coupon) return false;
      if (id != null ? !id.equals(tvodPrice.id) : tvodPrice.id != null) return false;
      if (name != null ? !name.equals(tvodPrice.name) : tvodPrice.name != null) return false;
      return tvod_type != null ? tvod_type.equals(tvodPrice.tvod_type) : tvodPrice.tvod_type == null;

   }

   @Override
   public int hashCode() {
      int result;
      long temp;
      result = id != null ? id.hashCode() : 0;
      result = 31 * result + (name != null ? name.hashCode() : 0);
      result = 31 * result + (tvod_type != null ? tvod_type.hashCode() : 0);
      // Folds the 64 bits of price into an int by xoring the high and low halves, giving the same
      // value as Double.hashCode.
      temp = Double.doubleToLongBits(price);
      result = 31 * result + (int) (temp ^ (temp >>> 32));
      result = 31 * result + duration;
      result = 31 * result + (coupon ? 1 : 0);
      return result;
   }
}
