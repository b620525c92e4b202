/*
 * Carries out one setting change, chosen by code, against the controller's shared HdrState.
 * Playback speed goes to the player, rotation goes to the renderer and the activity, and every
 * other code copies a value onto the decoder and asks it for a fresh frame. Each run ends with a
 * render request, whatever the code and whether or not a player or decoder exists.
 */
package app.display.settings;

import com.bistarma.hdrvider.MainActivity;

import app.hdr.setup.HdrState;
import player.HdrPlayer;
import render.VideoDecoder;

/**
 * Hands a changed setting to the part that uses it and asks for a new frame. Codes: 0 sharpen,
 * 1 local contrast, 2 histogram equalisation, 3 CLAHE, 4 noise, 5 playback speed, 6 rotation,
 * 7 histogram on/off, 8 noise on/off.
 */
public final class SettingsTask implements Runnable {
    public final HdrSettingsController controller;
    public final int code;

    public SettingsTask(HdrSettingsController controller, int code) {
        this.controller = controller;
        this.code = code;
    }

    @Override
    public void run() {
        MainActivity m = controller.activity;
        HdrState state = controller.hdrState;
        VideoDecoder decoder = m.decoder;
        switch (code) {
            case 5:
                // The player is null-checked, so a speed change with nothing open is dropped. The
                // cast assumes that any player is an HdrPlayer.
                HdrPlayer player = (HdrPlayer) m.getPlayer();
                if (player != null) {
                    player.setSpeed(state.playbackSpeed);
                }
                break;
            case 6:
                // The flag is cleared here, which marks the rotation change as handled.
                state.rotationChanged = false;
                if (m.renderer != null) {
                    m.renderer.rotation = state.rotation;
                }
                // applyRotation runs even when there is no renderer.
                m.applyRotation();
                break;
            default:
                // Without a decoder, no field is copied and no frame is requested, but the render
                // request at the end still runs.
                if (decoder == null) {
                    break;
                }
                if (code == 0) {
                    decoder.sharpness = state.sharpness;
                } else if (code == 1) {
                    decoder.localContrast = state.sharpness;
                } else if (code == 2) {
                    decoder.histogramEq = state.histogramEq;
                } else if (code == 3) {
                    decoder.claheStrength = state.claheStrength;
                } else if (code == 4 || code == 8) {
                    decoder.noiseLevel = state.noiseLevel;
                }
                decoder.requestFrame();
                break;
        }
        m.requestRender(null);
    }
}
