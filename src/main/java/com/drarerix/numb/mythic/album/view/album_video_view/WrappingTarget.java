/*
 * Decorates a Glide Target by passing each callback here unchanged to the wrapped target. A
 * subclass can then override only the callbacks it needs to change and inherit plain delegation
 * for the rest.
 */
package com.drarerix.numb.mythic.album.view.album_video_view;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

public class WrappingTarget<Z> implements Target<Z> {
    /**
     * The target every call forwards to. It is never reassigned, and it is visible to subclasses
     * so an override can add its own work and still delegate.
     */
    protected final Target<Z> target;

    public WrappingTarget(Target<Z> target) {
        this.target = target;
    }

    public Request getRequest() {
        return target.getRequest();
    }

    public void getSize(SizeReadyCallback cb) {
        target.getSize(cb);
    }


    public void onDestroy() {
        target.onDestroy();
    }

    public void onLoadCleared(Drawable placeholder) {
        target.onLoadCleared(placeholder);
    }

    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        target.onLoadFailed(e, errorDrawable);
    }

    public void onLoadStarted(Drawable placeholder) {
        target.onLoadStarted(placeholder);
    }

    public void onResourceReady(Z resource, GlideAnimation<? super Z> animation) {
        target.onResourceReady(resource, animation);
    }

    public void onStart() {
        target.onStart();
    }

    public void onStop() {
        target.onStop();
    }

    public void setRequest(Request request) {
        target.setRequest(request);
    }
}
