/*
 * Drives a Quick Settings tile that shows which of two edge settings are on for the current screen
 * orientation. getSwitches picks the two settings stores for portrait or landscape.
 * runWhenServiceEnabled gets two flags, either from the callback or from those stores. It maps
 * them to a tile state and icon and pushes them to the tile. In sharing mode only the first flag
 * counts. Any exception in the update is caught, so the method never throws.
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

@SuppressLint("WrongConstant")
public final class LeftRightEdgeTileService extends EdgeTileService {

    /**
     * Each icon is built from its drawable resource on first use and then cached for the lifetime
     * of the service. The inactive icon comes from getIcon() instead.
     */
    public final Lazy leftIcon = LazyKt.lazy(new Function0<Icon>() {
        @Override
        public Icon invoke() {
            return Icon.createWithResource(LeftRightEdgeTileService.this, R.drawable.ic_baseline_border_left_24);
        }
    });

    public final Lazy rightIcon = LazyKt.lazy(new Function0<Icon>() {
        @Override
        public Icon invoke() {
            return Icon.createWithResource(LeftRightEdgeTileService.this, R.drawable.ic_baseline_border_right_24);
        }
    });

    public final Lazy leftRightIcon = LazyKt.lazy(new Function0<Icon>() {
        @Override
        public Icon invoke() {
            return Icon.createWithResource(LeftRightEdgeTileService.this, R.drawable.ic_baseline_border_left_right_24);
        }
    });

    @Override
    public Pair<SettingsStore, SettingsStore> getSwitches() {
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT. Any other value, including
        // undefined, selects the landscape stores.
        boolean portrait = (getResources().getConfiguration().orientation == 1);
        OverlaySettings overlaySettings = getConfigProvider();
        SettingsStore side = (portrait ? overlaySettings.getLeftPortrait() : overlaySettings.getLeftLandscape());
        SettingsStore active = (portrait ? getConfigProvider().getActivePortraitSide() : getConfigProvider().getActiveLandscapeSide());
        // runWhenServiceEnabled reads the first store as leftOn and the second as rightOn.
        return new Pair<>(side, active);
    }

    @Override
    public void runWhenServiceEnabled(Function0<Pair<Boolean, Boolean>> callback) {
        boolean leftOn, rightOn;
        try {
            int orientation = getResources().getConfiguration().orientation;
            Pair<Integer, Icon> pair;
            int state;
            Icon icon;
            // tile state 2 is active, 1 is inactive
            if (getConfigProvider().isSharing()) {
                if (callback == null ? getSwitches().getFirst().isEnabled() : callback.invoke().getFirst().booleanValue()) {
                    state = 2;
                    icon = (Icon) leftRightIcon.getValue();
                    pair = new Pair(Integer.valueOf(state), icon);
                } else {
                    state = 1;
                    icon = getIcon();
                    pair = new Pair(Integer.valueOf(state), icon);
                }
                state = ((Number) pair.getFirst()).intValue();
                icon = (Icon) pair.getSecond();
                Tile qsTile = getQsTile();
                // getQsTile may return null; in that case the tile update is skipped.
                if (qsTile != null) {
                    try {
                        qsTile.setState(state);
                        qsTile.setIcon(icon);
                        qsTile.updateTile();
                    } catch (Throwable throwable) {
                        // An exception from the tile update is wrapped in a failure object that is
                        // then dropped, so it never leaves this method.
                        ResultKt.createFailure(throwable);
                    }
                }
                return;
            }
            Pair<Boolean, Boolean> switches;
            // Without a callback, both flags come from the current orientation's stores. With a
            // callback, its pair is used as returned.
            if (callback == null) {
                Pair<SettingsStore, SettingsStore> stores = getSwitches();
                SettingsStore first = stores.getFirst();
                SettingsStore second = stores.getSecond();
                switches = new Pair<>(first.isEnabled(), second.isEnabled());
            } else {
                switches = callback.invoke();
            }
            {
                leftOn = switches.getFirst();
                rightOn = switches.getSecond();
            }
            Pair t;
            // Both flags on gives the combined icon, and one flag on gives that side's icon; in
            // those cases the tile is active. With neither on, the tile is inactive and shows
            // getIcon(). For example, (false, true) gives state 2 with the right icon.
            if (leftOn && rightOn) {
                state = 2;
                icon = (Icon) leftRightIcon.getValue();
                t = new Pair<>(state, icon);
            } else if (leftOn) {
                state = 2;
                icon = (Icon) leftIcon.getValue();
                t = new Pair(state, icon);
            } else if (rightOn) {
                state = 2;
                icon = (Icon) rightIcon.getValue();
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
            // Failures from getting the flags or settings end here as well, so the tile just keeps
            // its previous look.
            ResultKt.createFailure(th2);
        }
    }
}
