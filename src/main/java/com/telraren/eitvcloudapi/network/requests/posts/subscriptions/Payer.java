/*
 * Payer details nested in SubscriptionUserData: a name, an Address and cpf_cnpj.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

public class Payer {

    public String name;
    public Address address;
    public String cpf_cnpj;
}
