// Stand-in for ExoPlayer 2.9 (not served): the player view; its always-shown controller is one play/pause button.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {
    private SimpleExoPlayer player;
    private final ImageButton playPause;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playPause = new ImageButton(context);
        playPause.setImageResource(android.R.drawable.ic_media_play);
        playPause.setOnClickListener(v -> {
            if (player == null) return;
            player.setPlayWhenReady(!player.getPlayWhenReady());
            playPause.setImageResource(player.getPlayWhenReady() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        });
        addView(playPause, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * This stub only stores the player, unlike ExoPlayer's view, which also attaches the player to
     * its video surface and controller.
     */
    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    /** The controller here never hides, so these change nothing. */
    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
    }
}
