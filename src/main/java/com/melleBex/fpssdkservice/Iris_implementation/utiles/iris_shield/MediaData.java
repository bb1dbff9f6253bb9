/*
 * Loads five capture prompt sounds from raw resources when the object is constructed, one player
 * per field. Callers can then play any of them without checking for null.
 */
package com.melleBex.fpssdkservice.Iris_implementation.utiles.iris_shield;

import android.content.Context;
import android.media.MediaPlayer;

import com.melleBex.fpssdkservice.R;

/**
 * The capture sounds. A sound that cannot be loaded gets an empty player, so no player is null.
 */
public class MediaData {
    public MediaPlayer moveEyeClosePlayer;
    public MediaPlayer eyeDetectedPlayer;
    public MediaPlayer captureFinishedPlayer;
    public MediaPlayer captureAbortedPlayer;
    public MediaPlayer noEyeQualifiedPlayer;

    public MediaData(Context context) {
        moveEyeClosePlayer = load(context, R.raw.move_eye_close);
        eyeDetectedPlayer = load(context, R.raw.eye_detected);
        captureFinishedPlayer = load(context, R.raw.capture_finished);
        captureAbortedPlayer = load(context, R.raw.capture_aborted);
        noEyeQualifiedPlayer = load(context, R.raw.no_eye_qualified);
    }

    private static MediaPlayer load(Context context, int resId) {
        MediaPlayer player = MediaPlayer.create(context, resId);
        // MediaPlayer.create returns null when the resource cannot be loaded. The fallback is a
        // new unprepared player, which keeps the field non-null but holds no sound.
        return player != null ? player : new MediaPlayer();
    }
}
