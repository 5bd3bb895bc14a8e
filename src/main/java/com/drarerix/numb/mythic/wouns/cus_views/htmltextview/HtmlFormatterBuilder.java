/*
 * Holds the HTML and image getter that HtmlFormatter.formatHtml reads; each setter returns the
 * builder for chaining.
 */
package com.drarerix.numb.mythic.wouns.cus_views.htmltextview;

import android.text.Html;

/** The HTML text and the image getter for {@link HtmlFormatter#formatHtml}. */
public class HtmlFormatterBuilder {
    /**
     * Null is allowed; formatHtml then formats an empty string.
     */
    private String html;
    private Html.ImageGetter imageGetter;

    public String getHtml() {
        return html;
    }

    public HtmlFormatterBuilder setHtml(String html) {
        this.html = html;
        return this;
    }

    public Html.ImageGetter getImageGetter() {
        return imageGetter;
    }

    public HtmlFormatterBuilder setImageGetter(Html.ImageGetter imageGetter) {
        this.imageGetter = imageGetter;
        return this;
    }
}
