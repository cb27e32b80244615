/*
 * Gson-bound coupon with value equality. Two instances, such as ones parsed from separate replies,
 * are equal and hash alike when id, code, description and months all match, and a null string
 * matches only null.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.google.gson.annotations.SerializedName;

public class Coupon {

    @SerializedName("id")
    public String id;
    @SerializedName("code")
    public String code;
    @SerializedName("description")
    public String description;
    @SerializedName("months")
    public int months;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Coupon coupon = (Coupon) o;

        if (months != coupon.months) return false;
        if (id != null ? !id.equals(coupon.id) : coupon.id != null) return false;
        if (code != null ? !code.equals(coupon.code) : coupon.code != null) return false;
        return description != null ? description.equals(coupon.description) : coupon.description == null;

    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, each null adding 0; for example, all-null strings
        // with months 3 give a hash of 3.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + months;
        return result;
    }
}
