/*
 * Builds, posts and cancels the wallet's notifications through one shared instance that holds the
 * application context. Creating that instance registers the five channels that the builders name
 * by id. Each show method posts with a tag, which is the channel id or a tag the caller gives, so
 * the matching cancel method must pass the same tag and id. Each show method first asks canNotify,
 * gets the system NotificationManager, wakes the screen, then builds and posts. The three pass
 * notifications also hide the platform right_icon view. buildForegroundNotification only returns
 * its notification and does not post it.
 */
package eu.norvitix.wallet.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.analytics.WalletAnalytics;
import app.resources.NfcConfigSourceFactory;

import eu.norvitix.wallet.R;
import eu.norvitix.wallet.screens.MainActivity;
import eu.norvitix.wallet.utils.DebugLog;
import eu.norvitix.wallet.utils.ViewUtils;

/**
 * Manages the notification channels and builds notifications.
 */
public final class NotificationHelper {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built instance.
     */
    private static volatile NotificationHelper instance;

    private final WalletAnalytics analytics = new NfcConfigSourceFactory().getWalletAnalytics();

    /**
     * Application context set by the context-taking constructor; every builder, system-service
     * lookup and resource lookup here goes through it.
     */
    private Context context;

    private NotificationHelper() {
        // Prevent direct instantiation.
    }

    /**
     * Creates the shared instance on the first call. Only the first caller's context is used,
     * stored as its application context, and contexts passed later are ignored. The second null
     * check inside the lock stops two threads that both saw null from each building an instance
     * and registering the channels twice.
     */
    public static NotificationHelper getInstance(@NonNull final Context context) {

        if (instance == null) {

            synchronized (NotificationHelper.class) {

                if (instance == null) {

                    instance = new NotificationHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * Turns the screen on only when the device is not interactive; otherwise nothing is acquired.
     * Both locks use a 10000 ms timeout, so the system releases them after ten seconds without an
     * explicit release. ON_AFTER_RELEASE keeps the screen lit briefly after that.
     */
    private void wakeScreen(@NonNull final Context context) {
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);

        boolean isScreenOn = pm.isInteractive();

        if (!isScreenOn) {
            PowerManager.WakeLock wl = pm.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE, "MyLock");

            wl.acquire(10000);

            PowerManager.WakeLock wl_cpu = pm
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");

            wl_cpu.acquire(10000);
        }
    }

    /**
     * Only checks on Android 13 (API 33) and above, where posting needs a runtime permission, and
     * logs a refusal to analytics under the given type. Below API 33 it returns true without
     * asking the manager.
     */
    boolean canNotify(final String notificationType) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);

            boolean granted = manager.areNotificationsEnabled();
            if (!granted) {
                analytics.logNotifNotEnabled(notificationType, true);
            }

            return granted;
        }
        else {
            return true;
        }
    }

    /*Builds the notification shown while the foreground service runs.
    */
    @SuppressLint("WrongConstant")
    public Notification buildForegroundNotification() {

        // The id must match the foreground-service channel from the constructor. On API 26 and
        // above the channel's settings govern rather than the low priority set below.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context,
                "yourwallet_channel_foreground_service");

        builder
            .setOngoing	(true)
            .setContentText(context.getString(R.string.notif_ongoin_cards_update))
            .setShowWhen(false)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE);

        builder.setSmallIcon(R.drawable.ic_notif_small_pass_24dp);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 the system may delay showing a foreground service notification;
            // FOREGROUND_SERVICE_IMMEDIATE asks for it at once.
            builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE); //android 12
        }

        return builder.build();
    }

    /*Cancel a notification indicating a pass has been updated.
     */
    public void cancelPassUpdateNotification(final int id) {

        NotificationManager notificationMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationMgr != null) {

            // A notification is removed only when both tag and id match, and
            // showPassUpdateNotification posts with this channel id as its tag. Without a manager
            // this does nothing.
            notificationMgr.cancel("yourwallet_channel_pass_update", id);
        }
    }

    /*Cancel a relevant pass notification by its tag and id.
     */
    public void hideRelevantPassNotification(int id, String tag) {
        // Tag and id must be the pair given to showRelevantPassNotification. That notification is
        // ongoing and not auto-cancelled, so it is removed by this call rather than by a tap.
        DebugLog.logDebug(this, "hideRelevantPassNotification", "id:" + Integer.toString(id) + " - " + tag);

        NotificationManager notificationMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationMgr != null) {
            notificationMgr.cancel(tag, id);
        }
    }

    /**
     * Show a reminder notification
     */
    public void showReminderNotification(int id, String title, String message) {
        if (!canNotify("common")) {
            return;
        }

        final NotificationManager notificationMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationMgr == null) {
            return;
        }

        // On API 26 and above the default channel's importance replaces the priority, vibration
        // and sound set here. BigTextStyle shows the whole message when the notification is
        // expanded.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context,
                "yourwallet_channel_default")
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setOngoing(false)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setVibrate(new long[] { 0, 100, 100, 100 })
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        wakeScreen(context);

        builder.setSmallIcon(R.drawable.ic_notif_small_pass_24dp);

        // The channel id serves as the tag, so posting again with the same id replaces the earlier
        // reminder.
        notificationMgr.notify("yourwallet_channel_default", id,
                builder.build());
    }

    /**
     * A tap and the action button share one PendingIntent that opens MainActivity with the
     * selection action and the pass type id. A null bitmap falls back to the NFC drawable as the
     * large icon.
     */
    public void showPassSelectionNotification(int id, String passTypeId, String title,
                                              String message, Bitmap bitmap) {

        if (!canNotify("pass_selection")) {
            return;
        }

        final NotificationManager notificationMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationMgr == null) {
            return;
        }

        Intent target = new Intent(context, MainActivity.class);
        target.setAction("eu.norvitix.wallet.Notification_PassSelection");
        target.putExtra("eu.norvitix.wallet.passbookservice.extra_pass_type_id", passTypeId);

        // The request code is the low 28 bits of the current time, a non-negative int; for example
        // 0x18F3A2B4C5D gives 0xA2B4C5D. PendingIntents that differ only in extras match each
        // other, so a fresh code keeps FLAG_UPDATE_CURRENT from rewriting an earlier
        // notification's extras. From Android 12 on, FLAG_IMMUTABLE is required.
        PendingIntent intent = PendingIntent.getActivity(context, (int) (System.currentTimeMillis() & 0xfffffff),
                target,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context,
                "yourwallet_channel_pass_selection")
                .setContentTitle(title)
                .setContentText(message)
                .setOngoing(false)
                .setShowWhen(false)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setVibrate(new long[] { 0, 100, 100, 100 })
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(intent)
                .addAction(R.drawable.ic_nfc_select_pass_24,
                        context.getString(R.string.nfc_select_card_btn),
                        intent);

        wakeScreen(context);

        // The caller's bitmap is used as given; only a null one is replaced by the converted
        // drawable.
        builder.setLargeIcon((bitmap == null) ?
                ViewUtils.drawableToBitmap(ContextCompat.getDrawable(
                        context, R.drawable.ic_nfc_notif)) :
                bitmap);

        builder.setSmallIcon(R.drawable.ic_notif_small_pass_24dp);

        Notification notif = builder.build();

        // Looks up the id named right_icon in the android package. getIdentifier returns 0 when
        // this platform has no such id, and then no view is touched.
        int id2 = context.getResources().getIdentifier(
                "right_icon",
                "id",
                android.R.class.getPackage().getName());

        // hide the system "right_icon" view in the notification layouts
        if (id2 != 0) {
            // These layouts are read from the built notification and may be null, so each one is
            // checked before its right_icon view is made invisible.
            RemoteViews contentViewSmall = notif.contentView;
            RemoteViews contentViewBig = notif.bigContentView;
            RemoteViews contentViewHeadsUp = notif.headsUpContentView;

            // The collapsed layout is changed only when a content intent is set; the heads-up and
            // expanded layouts are changed regardless.
            if (notif.contentIntent != null) {

                if (contentViewSmall != null) {

                    contentViewSmall.setViewVisibility(id2, View.INVISIBLE);
                }
            }

            if (contentViewHeadsUp != null) {

                contentViewHeadsUp.setViewVisibility(id2, View.INVISIBLE);
            }

            if (contentViewBig != null) {

                contentViewBig.setViewVisibility(id2, View.INVISIBLE);
            }
        }

        notificationMgr.notify("yourwallet_channel_pass_selection",
                id, notif);
    }

    /**
     * Tapping opens MainActivity with the update action, the pass type id and the serial number.
     * Unlike the selection notification, it shows its post time, has no action button and falls
     * back to the launcher icon. Its tag is what cancelPassUpdateNotification cancels by.
     */
    public void showPassUpdateNotification(int id, String passTypeId, String serialNumber,
                                                String title, String message, Bitmap bitmap) {

        if (!canNotify("pass_update")) {
            return;
        }

        final NotificationManager notificationMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationMgr == null) {
            return;
        }

        Intent target = new Intent(context, MainActivity.class);
        target.setAction("eu.norvitix.wallet.Notification_PassUpdate");
        target.putExtra("eu.norvitix.wallet.passbookservice.extra_pass_type_id", passTypeId);
        target.putExtra("eu.norvitix.wallet.passbookservice.extra_serial_number", serialNumber);

        // Each update gets its own time-based request code, so each keeps its own serial number
        // extra.
        PendingIntent intent = PendingIntent.getActivity(context, (int) (System.currentTimeMillis() & 0xfffffff),
                target,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context,
                "yourwallet_channel_pass_update")
                .setContentTitle(title)
                .setContentText(message)
                .setOngoing(false)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setVibrate(new long[] { 0, 100, 100, 100 })
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(intent);

        wakeScreen(context);

        builder.setLargeIcon((bitmap == null) ?
                ViewUtils.drawableToBitmap(ContextCompat.getDrawable(
                context, R.mipmap.ic_launcher)) :
                bitmap);

        builder.setSmallIcon(R.drawable.ic_notif_small_pass_24dp);

        Notification notif = builder.build();

        int id2 = context.getResources().getIdentifier(
                "right_icon",
                "id",
                android.R.class.getPackage().getName());

        // hide the system "right_icon" view in the notification layouts
        if (id2 != 0) {
            RemoteViews contentViewSmall = notif.contentView;
            RemoteViews contentViewBig = notif.bigContentView;
            RemoteViews contentViewHeadsUp = notif.headsUpContentView;

            if (notif.contentIntent != null) {

                if (contentViewSmall != null) {

                    contentViewSmall.setViewVisibility(id2, View.INVISIBLE);
                }
            }

            if (contentViewHeadsUp != null) {

                contentViewHeadsUp.setViewVisibility(id2, View.INVISIBLE);
            }

            if (contentViewBig != null) {

                contentViewBig.setViewVisibility(id2, View.INVISIBLE);
            }
        }

        notificationMgr.notify("yourwallet_channel_pass_update",
                id, notif);
    }

    /*
    * Create a notification for a pass that is currently relevant
     */
    public void showRelevantPassNotification(int id, String passTypeId, String serialNumber,
                                             String title, String message, Bitmap bitmap, String tag) {

        if (!canNotify("relevant_pass")) {
            return;
        }

        DebugLog.logDebug(this, "showRelevantPassNotification", "id:" + Integer.toString(id) + " - " + tag);

        final NotificationManager notificationMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationMgr != null) {
            // The intent has the same action and extras as the pass-update notification.
            Intent target = new Intent(context, MainActivity.class);
            target.setAction("eu.norvitix.wallet.Notification_PassUpdate");
            target.putExtra("eu.norvitix.wallet.passbookservice.extra_pass_type_id", passTypeId);
            target.putExtra("eu.norvitix.wallet.passbookservice.extra_serial_number", serialNumber);

            PendingIntent intent = PendingIntent.getActivity(context, (int) (System.currentTimeMillis() & 0xfffffff),
                    target,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Ongoing and not auto-cancelled, so tapping does not remove it. It also sets no
            // BigTextStyle, so it has no expanded big-text form.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context,
                    "yourwallet_channel_relevant_pass")
                    .setContentTitle(title)
                    .setContentText(message)
                    .setOngoing(true)
                    .setShowWhen(true)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(false)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_REMINDER)
                    .setVibrate(new long[]{0, 100, 100, 100})
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setContentIntent(intent);

            wakeScreen(context);

            builder.setLargeIcon((bitmap == null) ?
                    ViewUtils.drawableToBitmap(ContextCompat.getDrawable(
                    context, R.mipmap.ic_launcher)) :
                    bitmap);

            builder.setSmallIcon(R.drawable.ic_notif_small_pass_24dp);

            Notification notif = builder.build();

            int id2 = context.getResources().getIdentifier(
                    "right_icon",
                    "id",
                    android.R.class.getPackage().getName());

            // hide the system "right_icon" view in the notification layouts
            if (id2 != 0) {
                RemoteViews contentViewSmall = notif.contentView;
                RemoteViews contentViewBig = notif.bigContentView;
                RemoteViews contentViewHeadsUp = notif.headsUpContentView;

                if (notif.contentIntent != null) {

                    if (contentViewSmall != null) {

                        contentViewSmall.setViewVisibility(id2, View.INVISIBLE);
                    }
                }

                if (contentViewHeadsUp != null) {

                    contentViewHeadsUp.setViewVisibility(id2, View.INVISIBLE);
                }

                if (contentViewBig != null) {

                    contentViewBig.setViewVisibility(id2, View.INVISIBLE);
                }
            }

            // Because the caller supplies the tag, several relevant-pass notifications can share
            // an id as long as their tags differ.
            notificationMgr.notify(tag, id, notif);
        }
    }

    /**
     * Initializes the class and creates the notification channels.
     */
    private NotificationHelper(@NonNull final Context context) {

        // Keeping the application context avoids holding on to an Activity in the shared instance.
        this.context = context.getApplicationContext();

        // Channels exist only from API 26; below it each builder's priority, sound and vibration
        // apply. Creating a channel that already exists keeps the importance the user chose.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // create a channel for notifications about passes that have been updated
            String name =
                    this.context.getString(R.string.notif_channel_pass_change);

            // High importance allows heads-up display. The id must match the channel and tag used
            // by showPassUpdateNotification and cancelPassUpdateNotification.
            NotificationChannel channelPassUpdate = new NotificationChannel(
                    "yourwallet_channel_pass_update",
                    name,
                    NotificationManager.IMPORTANCE_HIGH);
            channelPassUpdate.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channelPassUpdate.enableVibration(true);

            NotificationManager notificationMgr = (NotificationManager) this.context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            notificationMgr.createNotificationChannel(channelPassUpdate);

            //create a channel for relevant pass notifications
            name =
                    this.context.getString(R.string.notif_channel_relevant_pass);

            NotificationChannel channelRelevantPass = new NotificationChannel(
                    "yourwallet_channel_relevant_pass",
                    name,
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationMgr.createNotificationChannel(channelRelevantPass);

            // create a channel for reminders
            name =
                    this.context.getString(R.string.notif_channel_default);

            NotificationChannel channelDefault = new NotificationChannel(
                    "yourwallet_channel_default",
                    name,
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationMgr.createNotificationChannel(channelDefault);

            name =
                    this.context.getString(R.string.notif_channel_foreground_service);

            NotificationChannel channelForeground = new NotificationChannel(
                    "yourwallet_channel_foreground_service",
                    name,
                    NotificationManager.IMPORTANCE_NONE);
            // Private lockscreen visibility hides this channel's content on a secure lock screen.
            channelForeground.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationMgr.createNotificationChannel(channelForeground);

            name =
                    this.context.getString(R.string.notif_channel_pass_selection);

            NotificationChannel channelPassSelection = new NotificationChannel(
                    "yourwallet_channel_pass_selection",
                    name,
                    NotificationManager.IMPORTANCE_HIGH);

            notificationMgr.createNotificationChannel(channelPassSelection);
        }
    }
}
