/*
 * Stand-in for the Stripe Android SDK's Card class (com.stripe.android.model.Card), which the
 * served stripe-android 16.0.0 makes final with no (number, expMonth, expYear, cvc) constructor.
 * It holds only the member the app calls: that constructor.
 */
package com.stripe.android.model;

public class Card {

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
    }
}
