/*
 * Declares what a video view gives its loader: its TextureVideoView, plus notices for resource
 * ready, player prepared, playback begun and stopped.
 */
package com.drarerix.numb.mythic.album.view.album_video_view;

import android.media.MediaPlayer;

import com.drarerix.numb.mythic.album.utils.videolist.widget.TextureVideoView;

public interface VideoLoadMvpView {

    TextureVideoView getVideoView();

    void videoResourceReady(String videoUrl);
    void videoPrepared(MediaPlayer mp);
    void videoBeginning();
    void videoStopped();
}
