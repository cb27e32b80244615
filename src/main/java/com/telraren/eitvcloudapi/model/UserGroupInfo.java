/*
 * Gson-mapped subscription offer for a user group, extending GeneralMediaInfo with purchase flags,
 * installment limits and a Plans object that holds at most one item per billing period. Each
 * period key in the JSON is bound to its own PlanItem subclass, so Gson builds, for example, a
 * PlanItemAnnual under "annual", and that subclass's getName reports the period. Plans.getPlans
 * flattens whichever periods are present into a list, after which getName is the only way to tell
 * them apart. Installment gives value equality, so identical installment options compare equal.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class UserGroupInfo extends GeneralMediaInfo{

    @SerializedName("coupon")
    public boolean coupon;
    @SerializedName("installment")
    public boolean installment;
    @SerializedName("interest_rate")
    public String interest_rate;
    @SerializedName("max_installments")
    public int max_installments;
    @SerializedName("plans")
    public Plans plans;
    @SerializedName("recommended")
    public boolean recommended;
    @SerializedName("recurrent")
    public boolean recurrent;
    @SerializedName("subscribed")
    public boolean subscribed;
    public List<ChannelInfo> channelsInfo;


    public class Plans implements Serializable{
        @SerializedName("monthly")
        public PlanItemMonthly monthly;
        @SerializedName("quarterly")
        public PlanItemQuarterly quarterly;
        @SerializedName("triannually")
        public PlanItemTriannually triannually;
        @SerializedName("semiannual")
        public PlanItemSemiannual semiannual;
        @SerializedName("annual")
        public PlanItemAnnual annual;
        @SerializedName("biennial")
        public PlanItemBiennial biennial;
        @SerializedName("perpetual")
        public PlanItemPerpetual perpetual;

        /**
         * Returns present plans in a fixed order, skipping nulls; an empty list when none are set.
         */
        public List<PlanItem> getPlans(){
            // Order follows the checks below, from monthly through perpetual: with only annual and
            // monthly set, the result is [monthly, annual].
            List<PlanItem> planItems = new LinkedList<>();
            if(monthly != null){
                planItems.add(monthly);
            }

            if(quarterly != null){
                planItems.add(quarterly);
            }

            if(triannually != null){
                planItems.add(triannually);
            }

            if(semiannual != null){
                planItems.add(semiannual);
            }

            if(annual != null){
                planItems.add(annual);
            }

            if(biennial != null){
                planItems.add(biennial);
            }

            if(perpetual != null){
                planItems.add(perpetual);
            }

            return planItems;
        }
    }

    /**
     * Fields shared by every billing period; prices are ints, and enabled is read as an int, not a
     * boolean.
     */
    public class PlanItem implements Serializable{
        @SerializedName("full_price")
        public int full_price;
        @SerializedName("installments")
        public LinkedList<Installment> installments;
        @SerializedName("ios")
        public String ios;
        @SerializedName("price")
        public int price;
        @SerializedName("enabled")
        public int enabled;


        /**
         * The base name is empty; only the period subclasses give a non-empty name, so an item
         * built as a plain PlanItem has no period name.
         */
        public String getName(){
            return "";
        }
    }

    public class PlanItemMonthly extends PlanItem{
        @Override
        public String getName() {
            return "monthly";
        }
    }

    public class PlanItemQuarterly extends PlanItem {
        @Override
        public String getName() {
            return "quarterly";
        }
    }

    public class PlanItemTriannually extends PlanItem {
        @Override
        public String getName() {
            return "triannually";
        }
    }

    public class PlanItemSemiannual extends PlanItem {
        @Override
        public String getName() {
            return "semiannual";
        }
    }

    public class PlanItemAnnual extends PlanItem {
        @Override
        public String getName() {
            return "annual";
        }
    }

    public class PlanItemBiennial extends PlanItem {
        @Override
        public String getName() {
            return "biennial";
        }
    }

    public class PlanItemPerpetual extends PlanItem {
        @Override
        public String getName() {
            return "perpetual";
        }
    }

    /**
     * One installment option: the number of payments and its price, both read from JSON.
     */
    public class Installment implements  Serializable{
        @SerializedName("number")
        public int number;
        @SerializedName("price")
        public int price;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Uses getClass rather than instanceof, so only exact Installment instances can be
            // equal.
            if (o == null || getClass() != o.getClass()) return false;

            Installment that = (Installment) o;

            if (number != that.number) return false;
            return price == that.price;

        }

        @Override
        public int hashCode() {
            // The usual 31-multiplier hash over the same two fields that equals compares: number 3
            // with price 1000 gives 31*3+1000 = 1093.
            int result = number;
            result = 31 * result + price;
            return result;
        }
    }
}
