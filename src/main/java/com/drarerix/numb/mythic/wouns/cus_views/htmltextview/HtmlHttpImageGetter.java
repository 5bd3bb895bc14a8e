/*
 * Supplies drawables for img tags. getDrawable returns an empty placeholder at once and starts a
 * Glide bitmap load. When the bitmap arrives, the placeholder gets its bounds and picture, and the
 * TextView's text is set again so it redraws.
 */
package com.drarerix.numb.mythic.wouns.cus_views.htmltextview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads &lt;img&gt; sources of HTML text from the network into the TextView: a blank placeholder
 * first, the picture once it arrives (as wide as the text when matchParentWidth).
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {
    private final TextView container;
    private final boolean matchParentWidth;

    public HtmlHttpImageGetter(TextView textView, boolean matchParentWidth) {
        this.container = textView;
        this.matchParentWidth = matchParentWidth;
    }

    @Override
    public Drawable getDrawable(String source) {
        // A new drawable's bounds are zero, so the image takes no space until it loads.
        UrlDrawable urlDrawable = new UrlDrawable();
        // Without a TextView nothing is loaded, and the placeholder stays empty.
        if (container == null) return urlDrawable;
        Glide.with(container.getContext().getApplicationContext()).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                Drawable d = new BitmapDrawable(container.getResources(), bitmap);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int available = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
                // Scales to the text width and keeps the aspect ratio: a 400 x 300 bitmap in 800
                // px of space becomes 800 x 600. Before layout the available width is not
                // positive, so the natural size is kept.
                if (matchParentWidth && available > 0) {
                    height = (int) ((float) height * available / width);
                    width = available;
                }
                d.setBounds(0, 0, width, height);
                // The placeholder's bounds set the space the span reserves; the inner drawable
                // does the drawing.
                urlDrawable.setBounds(0, 0, width, height);
                urlDrawable.drawable = d;
                // Setting the same text again lays the spans out with the new size.
                container.setText(container.getText());
            }
        });
        return urlDrawable;
    }

    private static class UrlDrawable extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) drawable.draw(canvas);
        }
    }
}
