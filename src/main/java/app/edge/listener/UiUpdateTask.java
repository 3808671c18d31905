/*
 * Recomputes where the four edge touch overlays should sit and whether each may show, refreshes
 * the ongoing bubble notification, then hands the results to the main thread. A run reads the
 * screen size and accessibility windows from the service, finds the keyboard bounds, the bounds of
 * system windows and the package of the first readable application window, and reloads the overlay
 * settings. Each edge gets a rectangle from its percentage length, position and thickness, which
 * may be cut short at the keyboard top, and an overlay task is made from it. The four tasks go
 * into a GradientUpdater that is posted on the service's main handler after delayMillis, replacing
 * any update still pending under the same token.
 */
package app.edge.listener;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import androidx.core.app.Person;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.WindowMetrics;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.notification.QuickSettingNotifier;
import app.settings.SettingsStore;
import app.overlay.settings.OverlaySettings;

import com.alnevex.edgetouch.BubbleActivity;
import com.alnevex.edgetouch.EdgeActivity;
import com.alnevex.edgetouch.EdgeService;
import com.alnevex.edgetouch.R;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * One-shot job: each instance carries the service to update and the delay before its overlay
 * changes reach the main thread.
 */
public final class UiUpdateTask implements Runnable {
    /**
     * The service whose size fields, bounds scratch rectangles, settings, edge views and main
     * handler the run reads and writes.
     */
    public final EdgeService service;
    /**
     * Milliseconds added to the current uptime when the final overlay update is posted on the main
     * handler.
     */
    public final long delayMillis;

    public UiUpdateTask(EdgeService service, long delayMillis) {
        this.service = service;
        this.delayMillis = delayMillis;
    }

    /**
     * Runs on whatever thread posts it; the overlay views are only changed later through the main
     * handler message sent at the end.
     */
    @Override
    public final void run() {

        EdgeService service = this.service;
        long delayMillis = this.delayMillis;

        Intrinsics.stringPlus("Running prepareUpdateUi at ", Thread.currentThread().getName());
        // real screen dimensions including navigation bar and display cutout insets
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From Android R on, window metrics give the full window size; older versions fill the
            // service's display metrics with real metrics instead.
            WindowMetrics windowMetrics = service.getWindowManager().getCurrentWindowMetrics();
            // The bounds already include the navigation bar and display cutout, shown or hidden.
            service.touchWidth = windowMetrics.getBounds().width();
            service.touchHeight = windowMetrics.getBounds().height();
        } else {
            // getRealMetrics writes into the shared DisplayMetrics object, so touchWidth and
            // touchHeight are read from it only after this call.
            service.getWindowManager().getDefaultDisplay().getRealMetrics(service.getDisplayMetrics());
            service.touchWidth = service.getDisplayMetrics().widthPixels;
            service.touchHeight = service.getDisplayMetrics().heightPixels;
        }
        // getWindows can throw, so any exception is turned into a Kotlin failure value and treated
        // as an empty window list below.
        Object windowsResult;
        try {
            windowsResult = service.getWindows();
        } catch (Throwable error) {
            windowsResult = ResultKt.createFailure(error);
        }
        List<AccessibilityWindowInfo> windows = (List<AccessibilityWindowInfo>) (windowsResult instanceof Result.Failure ? EmptyList.INSTANCE : windowsResult);
        // The service's shared bounds rectangle receives the keyboard bounds in place; the edge
        // code below reads its top as the keyboard top.
        Rect bounds = service.bounds;
        // find the keyboard window
        Iterator<AccessibilityWindowInfo> windowIterator = windows.iterator();
        AccessibilityWindowInfo inputMethodWindow;
        // Linear search for the first window of input method type; the loop leaves
        // inputMethodWindow null when no keyboard window is listed.
        while (true) {
            if (!windowIterator.hasNext()) {
                inputMethodWindow = null;
                break;
            }
            inputMethodWindow = windowIterator.next();
            if (inputMethodWindow.getType() == AccessibilityWindowInfo.TYPE_INPUT_METHOD) {
                break;
            }
        }
        Unit found;
        if (inputMethodWindow != null) {
            inputMethodWindow.getBoundsInScreen(bounds);
            found = Unit.INSTANCE;
        } else {
            found = null;
        }

        // With no keyboard window found, bounds is zeroed so the previous run's keyboard position
        // does not leak into this run.
        if (found == null) {
            bounds.top = 0;
            bounds.bottom = 0;
            bounds.left = 0;
            bounds.right = 0;
        }
        // System windows are collected so each edge can later be checked for full containment
        // inside one of them.
        List<AccessibilityWindowInfo> result = new ArrayList<>();
        for (AccessibilityWindowInfo element : windows) {
            if (element.getType() == AccessibilityWindowInfo.TYPE_SYSTEM) {
                result.add(element);
            }
        }
        List<Rect> systemRects = new ArrayList<>(result.size());
        for (AccessibilityWindowInfo it : result) {
            Rect r = new Rect();
            it.getBoundsInScreen(r);
            systemRects.add(r);
        }
        // A set of the system window rectangles; duplicate bounds collapse into one entry, which
        // does not change the containment checks.
        Set systemApps = CollectionsKt.toSet(systemRects);
        // Orientation value 1 is Configuration.ORIENTATION_PORTRAIT; every other value, including
        // undefined, is handled as landscape.
        boolean isPortrait = service.getResources().getConfiguration().orientation == 1;
        // tempBounds is a reused scratch rectangle, so each found window's bounds are copied into
        // a new Rect before being kept.
        Rect tempBounds = service.tempBounds;
        List<AccessibilityWindowInfo> applicationWindows = new ArrayList<>();
        for (AccessibilityWindowInfo element : windows) {
            if (element.getType() == AccessibilityWindowInfo.TYPE_APPLICATION) {
                applicationWindows.add(element);
            }
        }
        List<Pair<String, Rect>> applicationPackages = new ArrayList<>();
        // For each application window, the root node's package name and window bounds become a
        // pair; a null root, a null package name or a thrown exception drops that window.
        for (AccessibilityWindowInfo it : applicationWindows) {
            Object update;
            try {
                AccessibilityNodeInfo node = it.getRoot();
                if ((node != null)
                        && (node.getPackageName() != null)) {
                    String s = node.getPackageName().toString();
                    it.getBoundsInScreen(tempBounds);
                    update = new Pair<>(s, new Rect(tempBounds));
                } else update = null;
            } catch (Throwable t2) {
                update = ResultKt.createFailure(t2);
            }
            if (update instanceof Result.Failure) {
                update = null;
            }
            Pair<String, Rect> s = (Pair<String, Rect>) update;
            if ((s != null)) {
                applicationPackages.add(s);
            }
        }
        // Only the first application window that yielded a package counts as the foreground app;
        // it is null when none did.
        Pair<String, Rect> foregroundApp = !applicationPackages.isEmpty() ? applicationPackages.get(0) : null;
        // Settings are reloaded before any edge reads them, so this run uses the current values.
        service.getConfigProvider().reload();

        // left edge
        final Rect bounds2 = service.bounds;
        final OverlaySettings overlaySettings = service.getConfigProvider();

        // Left edge settings for the current orientation. Length and position are percentages of
        // the screen height, thickness is in pixels.
        final SettingsStore cfg = isPortrait ? overlaySettings.getLeftPortrait() : overlaySettings.getLeftLandscape();
        final int dimension2 = cfg.getThickness();
        int touchHeight = service.touchHeight;
        // Example: touchHeight 2000, length 30, position 70 gives edgeHeight 600 and startY 2000 -
        // 1400 = 600, so the edge spans 600 to 1200. Integer division truncates.
        int edgeHeight = (cfg.length() * touchHeight) / 100;
        int startY = touchHeight - ((cfg.getPosition() * touchHeight) / 100);
        // When hasVisibleEdge accepts the settings and keyboard bounds, the edge is cut at the
        // keyboard top. With the example above, a top of 1000 gives height 400, a top of 500 gives
        // height 0.
        if (service.hasVisibleEdge(cfg, bounds2)) {
            int endY = startY + edgeHeight;
            int top = bounds2.top;
            if (startY >= top) {
                edgeHeight = 0; // starts below the keyboard top, so it is hidden
            } else if (startY < top && endY <= top) {
                // unaltered
            } else if (endY > top) {
                // edge overlaps the keyboard: make it end at the keyboard top
                edgeHeight = top - startY;
            }
        }

        // The left edge rectangle hugs x = 0 and is as wide as the thickness; it is the area
        // tested against system windows and passed to isOverlayBlocked.
        Rect visibilityRectE = new Rect(0,
                startY,
                dimension2 + 0,
                startY + edgeHeight);
        // The edge counts as covered only when a single system window rectangle fully contains it.
        Iterator leftIterator = systemApps.iterator();
        boolean leftBlocked;
        while (true) {
            if (!leftIterator.hasNext()) {
                leftBlocked = false;
                break;
            }
            if (((Rect) leftIterator.next()).contains(visibilityRectE)) {
                leftBlocked = true;
                break;
            }
        }
        boolean isOverlayBlocked = service.isOverlayBlocked(visibilityRectE, cfg, foregroundApp);
        // Builds the left overlay task from the position, size and flags without running it;
        // GradientUpdater receives it at the end.
        Function0<Unit> leftTask = service.createOverlayTask(service.getLeftEdgeView(),
                "left",
                0,
                startY,
                dimension2,
                edgeHeight,
                cfg.isEnabled(),
                cfg.isPaused(),
                leftBlocked,
                isOverlayBlocked);

        // right edge
        final Rect bounds3 = service.bounds;
        final OverlaySettings cfgcontainer = service.getConfigProvider();

        // With sharing on, the right edge reuses the left settings for the current orientation;
        // otherwise it uses the active side settings for that orientation.
        final SettingsStore cfg2 = (((cfgcontainer.isSharing() && isPortrait) ? cfgcontainer.getLeftPortrait() : ((cfgcontainer.isSharing() && !isPortrait) ? cfgcontainer.getLeftLandscape() : (isPortrait ? cfgcontainer.getActivePortraitSide() : cfgcontainer.getActiveLandscapeSide()))));
        final int dimension3 = cfg2.getThickness();
        final int touchHeight2 = service.touchHeight;
        // Same percentage math and keyboard cut as the left edge, applied to the right edge
        // settings.
        int edgeHeight2 = (cfg2.length() * touchHeight2) / 100;
        int startY2 = touchHeight2 - ((cfg2.getPosition() * touchHeight2) / 100);
        if (service.hasVisibleEdge(cfg2, bounds3)) {
            int endY = startY2 + edgeHeight2;
            int top = bounds3.top;
            if (startY2 >= top) {
                edgeHeight2 = 0; // starts below the keyboard top, so it is hidden
            } else if (startY2 < top && endY <= top) {
                // unaltered
            } else if (endY > top) {
                // edge overlaps the keyboard: make it end at the keyboard top
                edgeHeight2 = top - startY2;
            }
        }
        // x-coordinate of the right edge
        int dimension4R = service.touchWidth - dimension3;
        // Example: touchWidth 1080 and thickness 40 put the right edge at x 1040 to 1080.
        Rect visibilityRectR = new Rect(dimension4R,
                startY2,
                dimension4R + dimension3,
                startY2 + edgeHeight2);
        // Right edge is covered only when one system window fully contains its rectangle.
        Iterator rightIterator = systemApps.iterator();
        boolean rightBlocked;
        while (true) {
            if (!rightIterator.hasNext()) {
                rightBlocked = false;
                break;
            }
            if (((Rect) rightIterator.next()).contains(visibilityRectR)) {
                rightBlocked = true;
                break;
            }
        }
        boolean blocked2 = service.isOverlayBlocked(visibilityRectR, cfg2, foregroundApp);
        Function0<Unit> rightTask = service.createOverlayTask(service.getRightEdgeView(),
                "right",
                dimension4R,
                startY2,
                dimension3,
                edgeHeight2,
                cfg2.isEnabled(),
                cfg2.isPaused(),
                rightBlocked,
                blocked2);

        // top edge
        final Rect bounds4 = service.bounds;
        final OverlaySettings cfgcontainer4 = service.getConfigProvider();

        // Top edge settings: here length and position are percentages of the screen width and
        // thickness is the height.
        final SettingsStore edge4 = isPortrait ? cfgcontainer4.getTopPortrait() : cfgcontainer4.getTopLandscape();
        int topWidth = service.touchWidth;
        // Example: touchWidth 1080, length 50, position 75 gives width 540 and x = 1080 - 810 =
        // 270, so the edge spans 270 to 810.
        final int dimension4 = edge4.length() * topWidth / 100;
        int edgeCenterX4 = topWidth - ((edge4.getPosition() * topWidth) / 100);
        int dimension3_T;
        // When hasVisibleEdge accepts the settings, the height is taken against the keyboard top:
        // a top of 0 or less gives 0, otherwise the height is the smaller of thickness and top.
        // Top 1800 with thickness 40 gives 40, top 30 gives 30.
        if (service.hasVisibleEdge(edge4, bounds4)) {
            int thickness = edge4.getThickness();
            dimension3_T = bounds4.top;
            if (dimension3_T <= 0) {
                dimension3_T = 0;
            } else if (dimension3_T > 0 && thickness <= dimension3_T || thickness <= dimension3_T) {
                dimension3_T = edge4.getThickness();
            }
        } else {
            dimension3_T = edge4.getThickness();
        }
        // The top edge rectangle starts at y = 0 and is as tall as the height chosen above.
        Rect visibilityRectT = new Rect(edgeCenterX4,
                0,
                edgeCenterX4 + dimension4,
                dimension3_T + 0);
        // Top edge is covered only when one system window fully contains its rectangle.
        Iterator topIterator = systemApps.iterator();
        boolean topBlocked;
        while (true) {
            if (!topIterator.hasNext()) {
                topBlocked = false;
                break;
            }
            if (((Rect) topIterator.next()).contains(visibilityRectT)) {
                topBlocked = true;
                break;
            }
        }
        boolean blockedT = service.isOverlayBlocked(visibilityRectT, edge4, foregroundApp);
        Function0<Unit> topTask = service.createOverlayTask(service.getTopEdgeView(),
                "top",
                edgeCenterX4,
                0,
                dimension4,
                dimension3_T,
                edge4.isEnabled(),
                edge4.isPaused(),
                topBlocked,
                blockedT);

        // bottom edge
        final Rect bounds5 = service.bounds;
        final OverlaySettings cfgcontainer5 = service.getConfigProvider();

        // With sharing on, the bottom edge reuses the top settings for the current orientation;
        // otherwise it uses the active vertical settings.
        final SettingsStore edge5 = ((cfgcontainer5.isSharing() && isPortrait) ? cfgcontainer5.getTopPortrait() : ((cfgcontainer5.isSharing() && !isPortrait) ? cfgcontainer5.getTopLandscape() : (isPortrait ? cfgcontainer5.getActivePortraitVertical() : cfgcontainer5.getActiveLandscapeVertical())));
        int bottomWidth = service.touchWidth;
        // Width and x use the same percentage math as the top edge.
        int dimension5 = edge5.length() * bottomWidth / 100;
        int edgeCenterX5 = bottomWidth - ((edge5.getPosition() * bottomWidth) / 100);

        int dimension3_B;
        // Height follows the same rule as the top edge: 0 for a keyboard top of 0 or less,
        // otherwise the smaller of thickness and top.
        if (service.hasVisibleEdge(edge5, bounds5)) {
            int thickness = edge5.getThickness();
            dimension3_B = bounds5.top;
            if (dimension3_B <= 0) {
                dimension3_B = 0;
            } else if (dimension3_B > 0 && thickness <= dimension3_B || thickness <= dimension3_B) {
                dimension3_B = edge5.getThickness();
            }
        } else {
            dimension3_B = edge5.getThickness();
        }

        // The bottom edge is placed so it ends at the screen's bottom: touchHeight 2000 with
        // height 40 starts at y 1960.
        int startY3 = service.touchHeight - dimension3_B;
        Rect visibilityRectB = new Rect(edgeCenterX5,
                startY3,
                edgeCenterX5 + dimension5,
                startY3 + dimension3_B);
        // Bottom edge is covered only when one system window fully contains its rectangle.
        Iterator bottomIterator = systemApps.iterator();
        boolean bottomBlocked;
        while (true) {
            if (!bottomIterator.hasNext()) {
                bottomBlocked = false;
                break;
            }
            if (((Rect) bottomIterator.next()).contains(visibilityRectB)) {
                bottomBlocked = true;
                break;
            }
        }
        boolean blockedB = service.isOverlayBlocked(visibilityRectB, edge5, foregroundApp);
        Function0<Unit> bottomTask = service.createOverlayTask(service.getBottomEdgeView(),
                "bottom",
                edgeCenterX5,
                startY3,
                dimension5,
                dimension3_B,
                edge5.isEnabled(),
                edge5.isPaused(),
                bottomBlocked,
                blockedB);

        // bubble notification
        QuickSettingNotifier notifier = service.notifier.getValue();
        // Looks for the app's own active notification with id 1; presentNotification stays null
        // when none is showing.
        StatusBarNotification[] activeNotifications = ((NotificationManager) notifier.notificationManager.getValue()).getActiveNotifications();
        int notificationCount = activeNotifications.length;
        int notificationIndex = 0;
        Notification presentNotification;
        while (true) {
            if (notificationIndex >= notificationCount) {
                presentNotification = null;
                break;
            }
            StatusBarNotification statusBarNotification = activeNotifications[notificationIndex];
            notificationIndex++;
            if (statusBarNotification.getId() == 1) {
                presentNotification = statusBarNotification.getNotification();
                break;
            }
        }
        bubbleUpdate:
        {
            // With the quick settings option off, any shown notification with id 1 is cancelled
            // and nothing new is posted.
            if (!notifier.getConfigProvider().isQuickSettings()) {
                if (presentNotification != null) {
                    notifier.getCompatManager().cancel(1);
                }
            } else {
                if (presentNotification != null) {
                    // Action 0 holds the left edge extras and action 1 the right edge extras,
                    // matching the actions filled in below.
                    NotificationCompat.Action presentAction = NotificationCompat.getAction(presentNotification, 0);
                    NotificationCompat.Action presentAction2 = NotificationCompat.getAction(presentNotification, 1);
                    // the shown notification is already up to date
                    if (notifier.areExtrasEqual(presentAction.getExtras(), notifier.buildLeftExtras(isPortrait))
                            && notifier.areExtrasEqual(presentAction2.getExtras(), notifier.buildRightExtras(isPortrait))) {
                        // Leaving the labeled block skips rebuilding the notification; the overlay
                        // update at the end is still posted.
                        break bubbleUpdate;
                    }
                }
                NotificationManagerCompat compatManager = notifier.getCompatManager();
                Intent intent1 = new Intent(notifier.context, BubbleActivity.class);
                // Request code 0 for the bubble intent that opens BubbleActivity.
                PendingIntent bubbleIntent = PendingIntent.getActivity(notifier.context, 0, intent1, PendingIntent.FLAG_MUTABLE);

                Context iconContext = notifier.context;
                if (iconContext == null) {
                    throw new IllegalArgumentException("Context must not be null.");
                }
                // One icon serves as the person's icon, the shortcut icon and the bubble icon.
                IconCompat bubbleIcon = IconCompat.createWithResource(iconContext.getResources(), iconContext.getPackageName(), R.drawable.ic_launcher_background);
                // The user that sent the message
                Person.Builder botBuilder = new Person.Builder();
                botBuilder.setName(notifier.context.getString(R.string.app_name));
                botBuilder.setIcon(bubbleIcon);
                botBuilder.setImportant(true);

                // This person is both the conversation's user and the sender of its only message.
                Person bot = botBuilder.build();
                Context shortcutContext = notifier.context;
                String id = "121";
                // The shortcut id "121" is also set on the notification below, which links the
                // bubble to this long-lived shortcut.
                ShortcutInfoCompat.Builder bubbleBuilder = new ShortcutInfoCompat.Builder(shortcutContext, id);
                bubbleBuilder.setIntents(new Intent[]{new Intent("android.intent.action.VIEW")});
                bubbleBuilder.setLongLived(true);
                bubbleBuilder.setIcon(bubbleIcon);
                bubbleBuilder.setShortLabel(notifier.context.getString(R.string.app_name));
                bubbleBuilder.setActivity(new ComponentName(notifier.context, EdgeActivity.class));
                bubbleBuilder.setCategories(SetsKt.setOf("msg"));
                bubbleBuilder.setPersons(new Person[]{bot});
                ShortcutInfoCompat bubbleShortcut = bubbleBuilder.build();
                // These checks stop the post with an IllegalArgumentException when the shortcut
                // has an empty label or no intent.
                if (TextUtils.isEmpty(bubbleShortcut.getShortLabel())) {
                    throw new IllegalArgumentException("Shortcut must have a non-empty label");
                }
                final Intent[] intents = bubbleShortcut.getIntents();
                if (intents == null || intents.length == 0) {
                    throw new IllegalArgumentException("Shortcut must have an intent");
                }
                Objects.requireNonNull(bubbleIntent, "Bubble requires non-null pending intent");
                // Desired bubble height is 600; the max with 0 never changes it.
                int height = Math.max(600, 0);
                NotificationCompat.BubbleMetadata bubbleMetadata = new NotificationCompat.BubbleMetadata.Builder(bubbleIntent, bubbleIcon)
                        .setDesiredHeight(height).build();
                // A fresh style per post, so the message list holds only the message added below.
                NotificationCompat.MessagingStyle bubbleStyle = new NotificationCompat.MessagingStyle(bot);

                // message text describing the four edges
                Context contentContext = notifier.context;
                Object[] formatArgs = new Object[1];
                OverlaySettings leftSettings = notifier.getConfigProvider();
                SettingsStore leftEdge;
                if (isPortrait) {
                    leftEdge = leftSettings.getLeftPortrait();
                } else {
                    leftEdge = leftSettings.getLeftLandscape();
                }
                String leftLabel = notifier.context.getString(R.string.left);
                SettingsStore rightEdge;
                // The four edges are chosen as for the overlays above, so with sharing on right
                // mirrors left and bottom mirrors top.
                if (notifier.getConfigProvider().isSharing()) {
                    rightEdge = leftEdge;
                } else {
                    OverlaySettings rightSettings = notifier.getConfigProvider();
                    rightEdge = !isPortrait ? rightSettings.getActiveLandscapeSide() : rightSettings.getActivePortraitSide();
                }
                String rightLabel = notifier.context.getString(R.string.right);
                OverlaySettings topSettings = notifier.getConfigProvider();
                SettingsStore topEdge;
                if (isPortrait) {
                    topEdge = topSettings.getTopPortrait();
                } else {
                    topEdge = topSettings.getTopLandscape();
                }
                String topLabel = notifier.context.getString(R.string.top);
                SettingsStore bottomEdge;
                if (notifier.getConfigProvider().isSharing()) {
                    bottomEdge = topEdge;
                } else {
                    OverlaySettings bottomSettings = notifier.getConfigProvider();
                    bottomEdge = !isPortrait ? bottomSettings.getActiveLandscapeVertical() : bottomSettings.getActivePortraitVertical();
                }
                String bottomLabel = notifier.context.getString(R.string.bottom);
                // The single format argument joins all four labels with their status icons,
                // separated by commas.
                formatArgs[0] = leftLabel + " " + notifier.formatStatusIcon(leftEdge) + ", " + rightLabel + " " + notifier.formatStatusIcon(rightEdge) + ", " + topLabel + " "
                        + notifier.formatStatusIcon(topEdge) + ", " + bottomLabel + " " + notifier.formatStatusIcon(bottomEdge);
                String builtContent = contentContext.getString(R.string.bubble_content, formatArgs);
                long currentTimeMillis = System.currentTimeMillis();
                NotificationCompat.MessagingStyle.Message bubbleMessage = new NotificationCompat.MessagingStyle.Message(builtContent, currentTimeMillis, bot);
                bubbleStyle.addMessage(bubbleMessage);
                // Drops the oldest message whenever the list grows past 25.
                if (bubbleStyle.getMessages().size() > 25) {
                    bubbleStyle.getMessages().remove(0);
                }

                // replace any earlier dynamic shortcuts
                Context removeContext = notifier.context;
                // Removing all dynamic shortcuts before adding leaves the bubble shortcut as the
                // only dynamic one.
                ShortcutManagerCompat.removeAllDynamicShortcuts(removeContext);

                Context addContext = notifier.context;
                List<ShortcutInfoCompat> shortcuts = CollectionsKt.listOf(bubbleShortcut);
                // uri icons are converted to bitmap icons, shortcuts without a usable icon are dropped
                // The compat store is updated only when the system accepts the shortcuts. When
                // the call returns false, the store is left as it is.
                ShortcutManagerCompat.addDynamicShortcuts(addContext, shortcuts);

                // Tapping the notification body opens EdgeActivity; FLAG_UPDATE_CURRENT refreshes
                // the extras of an existing matching intent.
                PendingIntent contentIntent = PendingIntent.getActivity(notifier.context, 0, new Intent(notifier.context, EdgeActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // The shared left and right actions get new titles and their extras are merged in,
                // which is what the equality check above compares on the next run.
                notifier.getLeftAction().title = notifier.buildLeftLabel(isPortrait);
                notifier.getLeftAction().getExtras().putAll(notifier.buildLeftExtras(isPortrait));
                notifier.getRightAction().title = notifier.buildRightLabel(isPortrait);
                notifier.getRightAction().getExtras().putAll(notifier.buildRightExtras(isPortrait));
                NotificationCompat.Builder notificationBuilder = notifier.getBaseBuilder();
                notificationBuilder.setOnlyAlertOnce(true);
                notificationBuilder.setContentIntent(contentIntent);
                notificationBuilder.setSmallIcon(R.drawable.ic_launcher_background);
                Bitmap largeIcon = BitmapFactory.decodeResource(notifier.context.getResources(), R.drawable.ic_launcher_background);
                // Only below Android O_MR1 is the large icon scaled, to the compat maximum
                // dimensions.
                if (largeIcon != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                    // scale the large icon down to the allowed size
                    Resources resources = notifier.context.getResources();
                    int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
                    int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
                    if (largeIcon.getWidth() > maxWidth || largeIcon.getHeight() > maxHeight) {
                        // Scale is the smaller of the width and height ratios, so both sides fit;
                        // Math.max(1, ...) avoids dividing by zero. A 512 by 512 icon with 256 by
                        // 256 maximums scales by 0.5 to 256 by 256.
                        double scale = Math.min((double) maxWidth / Math.max(1, largeIcon.getWidth()),
                                (double) maxHeight / Math.max(1, largeIcon.getHeight()));
                        largeIcon = Bitmap.createScaledBitmap(largeIcon, (int) Math.ceil(largeIcon.getWidth() * scale),
                                (int) Math.ceil(largeIcon.getHeight() * scale), true);
                    }
                }
                notificationBuilder.setLargeIcon(largeIcon);
                notificationBuilder.setAutoCancel(false);
                // Ongoing and not auto-cancelled, so the notification stays until cancelled in
                // code, as above.
                notificationBuilder.setOngoing(true);
                notificationBuilder.setStyle(bubbleStyle);
                notificationBuilder.setBubbleMetadata(bubbleMetadata);
                notificationBuilder.setShortcutId(bubbleShortcut.getId());
                Notification notification = notificationBuilder.build();
                // Posting under id 1 replaces the notification found at the top of this section.
                compatManager.notify(1, notification);
            }
        }

        Handler mainHandler = service.mainHandler;
        Object hideToken = EdgeService.hideToken;
        // Collects the four edge tasks, the service and the orientation for the main thread.
        GradientUpdater assignRunnable
                = new GradientUpdater(leftTask, rightTask, topTask, bottomTask, service, isPortrait);
        // cancel all pending updates
        mainHandler.removeCallbacksAndMessages(hideToken);

        Message message = Message.obtain(mainHandler, assignRunnable);
        // Tagging the message with hideToken lets the next run cancel it while it is still
        // pending.
        message.obj = hideToken;
        // An asynchronous message is not held back by synchronization barriers on the main looper.
        message.setAsynchronous(true);
        // Delivered at the current uptime plus delayMillis; a delay of 0 runs it on the next pass
        // of the main loop.
        mainHandler.sendMessageAtTime(message, SystemClock.uptimeMillis() + delayMillis);
    }
}
