/*
 * Drives a Quick Settings tile that shows the top and bottom edge settings for the current screen
 * orientation. getSwitches selects the two settings stores for portrait or landscape.
 * runWhenServiceEnabled takes two flags from the callback or from those stores, turns them into a
 * tile state and icon, and applies them to the tile. When sharing is on, only the first flag is
 * used. Every exception during the update is caught, so the method never throws.
 */
package com.alnevex.edgetouch.tile;

import android.annotation.SuppressLint;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import app.settings.SettingsStore;
import app.overlay.settings.OverlaySettings;
import app.quicktile.EdgeTileService;

import com.alnevex.edgetouch.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;

@SuppressLint({"WrongConstant"})
public final class TopBottomEdgeTileService extends EdgeTileService {

    // Icons load from their drawable resources on first access and are then reused while the
    // service lives. The inactive icon is taken from getIcon().
    public final Lazy topIcon = LazyKt.lazy(new Function0<Icon>() {
        @Override
        public Icon invoke() {
            return Icon.createWithResource(TopBottomEdgeTileService.this, R.drawable.ic_baseline_border_top_24);
        }
    });

    public final Lazy bottomIcon = LazyKt.lazy(new Function0<Icon>() {
        @Override
        public Icon invoke() {
            return Icon.createWithResource(TopBottomEdgeTileService.this, R.drawable.ic_baseline_border_bottom_24);
        }
    });

    public final Lazy topBottomIcon = LazyKt.lazy(new Function0<Icon>() {
        @Override
        public Icon invoke() {
            return Icon.createWithResource(TopBottomEdgeTileService.this, R.drawable.ic_baseline_border_top_bottom_24);
        }
    });

    @Override
    public Pair<SettingsStore, SettingsStore> getSwitches() {
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT. Any other value, including
        // undefined, uses the landscape stores.
        boolean portrait = (getResources().getConfiguration().orientation == 1);
        OverlaySettings overlaySettings = getConfigProvider();
        SettingsStore side = (portrait ? overlaySettings.getTopPortrait() : overlaySettings.getTopLandscape());
        SettingsStore active = (portrait ? getConfigProvider().getActivePortraitVertical() : getConfigProvider().getActiveLandscapeVertical());
        // runWhenServiceEnabled treats the first store as topOn and the second as bottomOn.
        return new Pair<>(side, active);
    }

    @Override
    public void runWhenServiceEnabled(Function0<Pair<Boolean, Boolean>> callback) {
        boolean topOn, bottomOn;
        try {
            int orientation = getResources().getConfiguration().orientation;
            Pair<Integer, Icon> pair;
            int state;
            Icon icon;
            // tile state 2 is active, 1 is inactive
            if (getConfigProvider().isSharing()) {
                if (callback == null ? getSwitches().getFirst().isEnabled() : callback.invoke().getFirst().booleanValue()) {
                    state = 2;
                    icon = (Icon) topBottomIcon.getValue();
                    pair = new Pair(Integer.valueOf(state), icon);
                } else {
                    state = 1;
                    icon = getIcon();
                    pair = new Pair(Integer.valueOf(state), icon);
                }
                state = ((Number) pair.getFirst()).intValue();
                icon = (Icon) pair.getSecond();
                Tile qsTile = getQsTile();
                // getQsTile can return null, and then the tile is left unchanged.
                if (qsTile != null) {
                    try {
                        qsTile.setState(state);
                        qsTile.setIcon(icon);
                        qsTile.updateTile();
                    } catch (Throwable throwable) {
                        // An exception thrown while updating the tile is wrapped in a failure
                        // object and discarded, so it does not propagate.
                        ResultKt.createFailure(throwable);
                    }
                }
                return;
            }
            Pair<Boolean, Boolean> switches;
            // When no callback is given, the flags are read from the stores for the current
            // orientation; otherwise the callback's pair is used directly.
            if (callback == null) {
                Pair<SettingsStore, SettingsStore> stores = getSwitches();
                SettingsStore first = stores.getFirst();
                SettingsStore second = stores.getSecond();
                switches = new Pair<>(first.isEnabled(), second.isEnabled());
            } else {
                switches = callback.invoke();
            }
            {
                topOn = switches.getFirst();
                bottomOn = switches.getSecond();
            }
            Pair t;
            // Both flags on selects the combined icon, and a single flag selects that edge's icon,
            // with the tile active in either case. Neither flag on makes the tile inactive with
            // getIcon(). For example, (true, false) gives state 2 with the top icon.
            if (topOn && bottomOn) {
                state = 2;
                icon = (Icon) topBottomIcon.getValue();
                t = new Pair<>(state, icon);
            } else if (topOn) {
                state = 2;
                icon = (Icon) topIcon.getValue();
                t = new Pair(state, icon);
            } else if (bottomOn) {
                state = 2;
                icon = (Icon) bottomIcon.getValue();
                t = new Pair(state, icon);
            } else {
                state = 1;
                icon = getIcon();
                t = new Pair(state, icon);
            }
            state = (Integer) t.getFirst();
            icon = (Icon) t.getSecond();
            Tile qsTile = getQsTile();
            if (qsTile != null) {
                try {
                    qsTile.setState(state);
                    qsTile.setIcon(icon);
                    qsTile.updateTile();
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
            }
        } catch (Throwable th2) {
            // Errors while reading the settings or flags are absorbed here too, and the tile keeps
            // whatever it showed before.
            ResultKt.createFailure(th2);
        }
    }
}
