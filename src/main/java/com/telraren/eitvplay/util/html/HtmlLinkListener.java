/*
 * Callback that receives the path of a link the web client hands off.
 */
package com.telraren.eitvplay.util.html;

public interface HtmlLinkListener {

    public void onLinkClicked(String url);

}
