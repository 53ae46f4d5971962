/*
 * Runs as a foreground service that collects incoming start intents in a queue and hands them, one
 * at a time, to a bound PassbookService. processNextCommand takes the next command. A command that
 * starts work waits for a completion event from PassbookEventReceiver before the next one is
 * taken, while a command that reports no work, or is unknown, moves on straight away. The
 * processing flag stops onStartCommand and onServiceConnected from starting a second pass while
 * one is running. When the queue is empty or the service is unbound, a delayed stop is posted on a
 * main-thread handler, and any new command cancels it.
 */
package eu.norvitix.wallet.services;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.resources.NfcConfigSourceFactory;

import eu.norvitix.wallet.App;
import eu.norvitix.wallet.AppPreferences;
import eu.norvitix.wallet.utils.DebugLog;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Foreground service that queues push notification and token renewal commands
 * and hands them one by one to the {@link PassbookService}.
 */
public final class PushNotificationService
    extends Service
{
/**
 * Created and registered in onCreate and unregistered in onDestroy; its events restart queue
 * processing.
 */
private PassbookEventReceiver receiver;
private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
private PassbookService passbookService = null;
/**
 * A FIFO queue, so commands run in arrival order; poll returns null once it is empty.
 */
private final Queue<Intent> commandQueue = new ConcurrentLinkedQueue<>();
/**
 * True from the start of a pass until processNextCommand finds nothing to do, so a command
 * arriving mid-pass is only queued.
 */
private boolean processing = false;
private boolean idle = true;
/**
 * Bound to the main looper so stopRunnable can be posted and later cancelled with the same
 * Runnable instance.
 */
private Handler handler = new Handler(Looper.getMainLooper());

/**
 * Messages reach Crashlytics only while Crashlytics is enabled in preferences, always with a "D/"
 * prefix.
 */
private void log(int priority, String tag, String msg)
{
    if (AppPreferences.isCrashlyticsEnabled(App.getContext()))
    {
        crashlytics.log("D/" + tag + ": " + msg);
    }
}

// ========================================================================
// -- Intent processing
// ========================================================================
private void processNextCommand()
{
    // Set before polling so that any onStartCommand arriving during the pass sees a pass in
    // progress and does not start another.
    processing = true;
    log(Log.DEBUG, "CPushNotificationService", "processCommand");

    // Process new command
    Intent intent = commandQueue.poll();
    // An empty queue or a missing PassbookService both end the pass and post the delayed stop.
    if (intent == null || passbookService == null)
    {
        DebugLog.logDebug(this, "processCommand", "nothing more to do. Stopping self................................................");
        log(Log.DEBUG, "CPushNotificationService", "nothing more to do - going to stop service");
        processing = false;
        scheduleStop();
        return;
    }

    // The command type comes from an int extra; a missing extra reads as 0 and goes to the
    // unknown-command branch.
    int command = intent.getIntExtra("eu.norvitix.wallet.passbookservice.start_command", 0);
    switch (command)
    {
        case 1:
            DebugLog.logDebug(this, "processCommand", "token renewal-----------------------------------------------");
            log(Log.DEBUG, "CPushNotificationService", "processCommand - token renewal");
            new NfcConfigSourceFactory().
                getRunTimeStore().
                setCardsReregistrationNeeded(false);

            String newToken = intent.getStringExtra("eu.norvitix.wallet.passbookservice.extra_instance_id_token");
            // A false return means no work was started, so the next command runs at once;
            // otherwise the next one waits for the event handled under request code 4102.
            if (!passbookService.onPushTokenRenewed(newToken))
            {
                processNextCommand();
            }
            break;

        case 2:
            DebugLog.logDebug(this, "processCommand", "push notification-----------------------------------------------");
            log(Log.DEBUG, "CPushNotificationService", "processCommand - push notification");
            String passType = intent.getStringExtra("eu.norvitix.wallet.passbookservice.extra_pass_type_id");
            log(Log.DEBUG, "CPushNotificationService", "processCommand - " + passType);
            // Same pattern as token renewal, with the wait ending on the event handled under
            // request code 4101.
            if (!passbookService.refreshPassesOfType(passType))
            {
                log(Log.DEBUG, "CPushNotificationService", "did nothing");
                processNextCommand();
            }
            // Otherwise the next command is processed once the completion event is received
            break;

        default:
            DebugLog.logDebug(this, "processCommand", "no or unknown command-----------------------------------------------");
            log(Log.DEBUG, "CPushNotificationService", "no or unknown command");
            // Consecutive no-op or unknown commands are drained by recursion within one call chain
            // until a command starts work or the queue empties.
            processNextCommand();
            break;
    }
}

/**
 * Both branches show the same notification with id 10001; from Android 10 (Q) the call also
 * declares the data-sync foreground service type.
 */
private void startForegroundNotification()
{
    NotificationHelper nh = NotificationHelper.getInstance(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
    {
        Notification notification = nh.buildForegroundNotification();
        startForeground(
            10001,
            notification,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }
    else
    {
        Notification notification = nh.buildForegroundNotification();
        startForeground(10001, notification);
    }
}

/**
 * The stop runs 10 seconds later unless onStartCommand removes it first.
 */
private void scheduleStop()
{
    log(Log.DEBUG, "CPushNotificationService", "stopService - schedule");
    handler.postDelayed(stopRunnable, 10000);
}

// ========================================================================
// -- Service callbacks
// ========================================================================
@Override
public IBinder onBind(Intent intent)
{
    // Null because the service is only started, never bound by clients.
    return null;
}

@Override
public void onCreate()
{
    super.onCreate();
    DebugLog.logDebugByName("PushNotificationService", "onCreate", "");
    log(Log.DEBUG, "CPushNotificationService", "onCreate");
    // startForeground is called at creation and again on every start command, so each
    // startForegroundService request is followed by it.
    startForegroundNotification();
    log(Log.DEBUG, "CPushNotificationService", "onCreate - startForeground called");

    receiver = new PassbookEventReceiver()
    {
        @Override
        public void handleEvent(Context context, Intent intent, int requestCode)
        {
            // Both completion codes resume the queue; the logs tie 4101 to push notification
            // processing and 4102 to token renewal.
            if (requestCode == 4101)
            {
                DebugLog.logDebugByName("PushNotificationService", "onReceive", "push notification processing completed");
                log(Log.DEBUG, "CPushNotificationService", "onReceive - push notification processing completed");
                processNextCommand();
            }
            if (requestCode == 4102)
            {
                DebugLog.logDebugByName("PushNotificationService", "onReceive", "push token renewal completed");
                log(Log.DEBUG, "CPushNotificationService", "onReceive - push token renewal completed");
                processNextCommand();
            }
        }
    };
    receiver.registerReceiver(this);

    // Bind to the Passbook service
    Intent intent = new Intent(this, PassbookService.class);
    // Binding is asynchronous; commands queued before it completes are started from
    // onServiceConnected.
    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
}

@Override
public void onDestroy()
{
    DebugLog.logDebugByName("PushNotificationService", "onDestroy", "");
    log(Log.DEBUG, "CPushNotificationService", "onDestroy");
    super.onDestroy();

    receiver.unregisterReceiver(this);
    // Unbind the Passbook service
    try
    {
        // unbindService throws IllegalArgumentException when the connection is not registered;
        // both exceptions are ignored so teardown finishes.
        unbindService(serviceConnection);
    }
    catch (IllegalStateException e) {}
    catch (IllegalArgumentException e) {}
}

@Override
public int onStartCommand(Intent intent, int flags, int startId)
{
    DebugLog.logDebug(this, "onStartCommand", "");
    log(Log.DEBUG, "CPushNotificationService", "onStartCommand");

    startForegroundNotification();
    log(Log.DEBUG, "CPushNotificationService", "onStartCommand - startForeground called");

    if (intent != null)
    {
        DebugLog.logDebug(this, "onStartCommand", "<<<<<<<<<<<<<<<<<< ADDED TO QUEUE");
        log(Log.DEBUG, "CPushNotificationService", "onStartCommand - add command to queue (interrupt scheduled service's stopping)");
        // Cancels a pending stop before queuing, so the service stays alive for the new command.
        handler.removeCallbacks(stopRunnable);
        commandQueue.add(intent);
        // If the service is not bound yet or a pass is running, the command waits in the queue for
        // onServiceConnected or the current pass.
        if (passbookService != null && !processing)
        {
            log(Log.DEBUG, "CPushNotificationService", "onStartCommand - start processing commands");
            processNextCommand();
        }
    }
    else
    {
        log(Log.DEBUG, "CPushNotificationService", "onStartCommand - null command");
        // A null intent with nothing pending stops the service; if work is pending, it falls
        // through and keeps running.
        if (commandQueue.isEmpty() && !processing)
        {
            scheduleStop();
            log(Log.DEBUG, "CPushNotificationService", "onStartCommand - START_NOT_STICKY");
            return START_NOT_STICKY;
        }
    }
    log(Log.DEBUG, "CPushNotificationService", "onStartCommand - START_REDELIVER_INTENT");
    // With START_REDELIVER_INTENT the system redelivers the last intent if the process is killed
    // before the service stops itself.
    return START_REDELIVER_INTENT;
}

// ========================================================================
// -- Service binding
// ========================================================================
private ServiceConnection serviceConnection = new ServiceConnection()
{
    /** {@inheritDoc} */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        DebugLog.logDebug(this, "onServiceConnected", name.toShortString());
        log(Log.DEBUG, "CPushNotificationService", "onServiceConnected");
        PassbookService.LocalBinder binder = (PassbookService.LocalBinder) service;
        passbookService = binder.getService();

        // Starts the pass that commands queued before the binding completed were waiting for.
        if (passbookService != null && !commandQueue.isEmpty() && !processing)
        {
            log(Log.DEBUG, "CPushNotificationService", "onServiceConnected - start processing commands");
            processNextCommand();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        DebugLog.logDebug(this, "onServiceDisconnected", "");
        log(Log.DEBUG, "CPushNotificationService", "onServiceDisconnected");
        passbookService = null;
        // Without the service no command can run, so shutdown is scheduled; the queue stays as it
        // is.
        scheduleStop();
    }
};

Runnable stopRunnable = new Runnable()
{
    @Override
    public void run()
    {
        log(Log.DEBUG, "CPushNotificationService", "stopService - stopping");
        // Removes the foreground notification before stopping the service.
        stopForeground(true);
        stopSelf();
        log(Log.DEBUG, "CPushNotificationService", "stopService - stopped");
    }
};
}
