/*
 * Runs the shared HttpServer as an Android foreground service. onStartCommand records the running
 * service in instance. It then starts the server on a new thread, either directly or through a
 * NetworkWaitTask that waits for the network, and promotes itself to the foreground with
 * notification id 100. createNotification uses instance as its Context, so it needs onStartCommand
 * to have run first. onDestroy closes the server socket, clears the running flag, removes the
 * notification, clears instance and refreshes the home screen.
 */
package com.dortadex.webserver.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.core.CoreApplication;
import app.http.ErrorPageServer;
import app.http.HttpServer;
import app.network.NetworkWaitTask;
import app.server.util.NetworkUtils;
import app.ui.home.HomeFragment;

import com.dortadex.webserver.MainActivity;
import com.dortadex.webserver.R;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Objects;

public class NiMWebServerService extends Service {

    /**
     * Static handle to the live service: set at the start of onStartCommand and cleared in
     * onDestroy, and read by createNotification to build its intents and builder.
     */
    public static NiMWebServerService instance;
    /**
     * One static final server object is kept for the whole process and reused by every start and
     * stop of the service.
     */
    public static final HttpServer server = new ErrorPageServer();

    @Override
    public void onDestroy() {
        super.onDestroy();

        // stop server
        NetworkUtils.logInfo(null, "Server is stopping");
        // When the server is not running, only a warning is logged, but leaving the foreground,
        // clearing instance and updating the home screen below still happen.
        if (!server.running) {
            NetworkUtils.logWarning(null, "Server cannot be stopped as it's not running");
        } else {
            // The socket is read into a local for the null and closed checks. A failed close is
            // ignored, and the field is still set to null afterwards.
            ServerSocket socket = server.serverSocket;
            if (socket != null && !socket.isClosed()) {
                try {
                    server.serverSocket.close();
                } catch (IOException ignored) {
                }
                server.serverSocket = null;
            }
            server.running = false;
        }

        // STOP_FOREGROUND_REMOVE also takes the ongoing notification away as the service leaves
        // the foreground state.
        stopForeground(STOP_FOREGROUND_REMOVE);
        NiMWebServerService.instance = null;

        // update the home screen
        if (!CoreApplication.instance.settings.waitForNetwork) {
            // The home screen is refreshed here only when not waiting for the network. The current
            // activity is cast to MainActivity and may be null when no activity is shown.
            MainActivity activity = (MainActivity) CoreApplication.instance.currentActivity;
            if (activity != null) {
                // showStopped(false) is called only when the visible fragment is the home screen;
                // other fragments are left untouched.
                if (activity.currentFragment instanceof HomeFragment) {
                    ((HomeFragment)activity.currentFragment).showStopped(false);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Assigned before anything else because createNotification, called just below, builds its
        // intents from this instance.
        NiMWebServerService.instance = this;
        // With waitForNetwork the server is handed to a NetworkWaitTask on its own thread and the
        // notification shows the waiting strings. Otherwise server.start runs on a new thread, and
        // the summary is formatted with the configured port number. Both branches use notification
        // id 100, so a later post with that id replaces this one.
        if (CoreApplication.instance.settings.waitForNetwork) {
            // wait for the network before starting the server
            new Thread(new NetworkWaitTask(NiMWebServerService.server)).start();

            // start foreground service
            startForeground(100, createNotification(
                getString(R.string.service_title_waiting),
                getString(R.string.service_summary_waiting)));
        } else {
            // start server
            new Thread(server::start).start();

            // start foreground service
            startForeground(100, createNotification(
                getString(R.string.service_title_running),
                String.format(
                    getString(R.string.service_summary_running),
                    CoreApplication.instance.config.portNumber)));
        }

        // START_REDELIVER_INTENT makes the system restart the service after its process is killed
        // and deliver the last intent again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients can only start and stop the service.
        return null;
    }

    // builds the notification directly with Notification.Builder
    public static Notification createNotification(String title, String message) {
        // On Android O and later, a false channelNotification selects a separate channel id with
        // "_silent" appended, for example "x" becomes "x_silent". That channel is then recreated
        // before the builder uses it.
        String channelId = CoreApplication.instance.appContext.getString(R.string.channel_id);
        final String channelName = CoreApplication.instance.appContext.getString(R.string.channel_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!CoreApplication.instance.config.channelNotification) {
                channelId = channelId + "_silent";
            }
            createNotificationChannel(channelId, channelName);
        }

        // TaskStackBuilder adds MainActivity's declared parent activities to the back stack.
        // Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse and update the same
        // PendingIntent instead of creating a new one.
        Intent intent = new Intent(NiMWebServerService.instance, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(NiMWebServerService.instance);
        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Context context=NiMWebServerService.instance;
        CharSequence contentTitle=title;
        CharSequence contentText=message;
        ArrayList<String> people = new ArrayList<>();
        ArrayList<NotificationCompat.Action> actions = new ArrayList<>();
        ArrayList<NotificationCompat.Action> carActions = new ArrayList<>();
        // This Notification object is never posted: its fields only supply values that are copied
        // into the builder below.
        Notification notification = new Notification();
        notification.when=System.currentTimeMillis();
        notification.audioStreamType=Notification.STREAM_DEFAULT;
        notification.icon=R.drawable.ic_menu_server;

        // The flag is later read back through setOnlyAlertOnce, so reposting id 100 with new text
        // updates the notification without alerting again.
        notification.flags|=Notification.FLAG_ONLY_ALERT_ONCE;

        // Title and text are capped at 5120 characters, so a 6000-character title keeps its first
        // 5120; null values pass through unchanged.
        if (contentTitle!=null && contentTitle.length()>5120) contentTitle=contentTitle.subSequence(0,5120);
        if (contentText!=null && contentText.length()>5120) contentText=contentText.subSequence(0,5120);

        Bundle extrasBundle = new Bundle();

        // Before Android O the builder is created without a channel, because channels do not exist
        // there.
        Notification.Builder notificationBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(context, channelId);
        } else {
            notificationBuilder = new Notification.Builder(context);
        }

        // Most fields of notification are still at their defaults, so these calls pass defaults
        // except for when, icon and flags.
        notificationBuilder
            .setWhen(notification.when)
            .setSmallIcon(notification.icon, notification.iconLevel)
            .setContent(notification.contentView)
            .setTicker(notification.tickerText, null)
            .setVibrate(notification.vibrate)
            .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
            .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
            .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
            .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
            .setDefaults(notification.defaults);

        // Tapping the notification fires resultPendingIntent, which opens MainActivity with its
        // parent back stack.
        notificationBuilder
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setContentInfo(null)
            .setContentIntent(resultPendingIntent)
            .setDeleteIntent(notification.deleteIntent)
            .setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
            .setLargeIcon((Bitmap) null)
            .setNumber(0)
            .setProgress(0, 0, false);

        // The priority only applies before Android O; on newer versions the channel's importance
        // decides how the notification is shown.
        notificationBuilder
            .setSubText(null)
            .setUsesChronometer(false)
            .setPriority(Notification.PRIORITY_DEFAULT);
        // Each action is rebuilt as a platform action with no icon, title or intent. The compat
        // extras keys are written next to the matching builder calls, and semantic action and
        // contextual are set only on the API levels that have them.
        for (NotificationCompat.Action action : actions) {
            Notification.Action.Builder actionBuilder =
                new Notification.Action.Builder(null, null, null);
            Bundle ext = new Bundle();
            ext.putBoolean("android.support.allowGeneratedReplies", false);
            actionBuilder.setAllowGeneratedReplies(false);
            ext.putInt("android.support.action.semanticAction", Notification.Action.SEMANTIC_ACTION_NONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                actionBuilder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                actionBuilder.setContextual(false);
            }
            ext.putBoolean("android.support.action.showsUserInterface", false);
            actionBuilder.addExtras(ext);
            notificationBuilder.addAction(actionBuilder.build());
        }

        // Shows the timestamp given to setWhen above.
        notificationBuilder
            .setShowWhen(true);

        notificationBuilder
            .setLocalOnly(false)
            .setGroup(null)
            .setGroupSummary(false)
            .setSortKey(null);

        // VISIBILITY_PRIVATE hides the content on a secure lock screen, which matches the
        // lockscreen visibility given to the channel.
        notificationBuilder
            .setCategory(null)
            .setColor(Notification.COLOR_DEFAULT)
            .setVisibility(Notification.VISIBILITY_PRIVATE)
            .setPublicVersion(null)
            .setSound(notification.sound, notification.audioAttributes);

        // Each person string is added to the notification in list order.
        for (String person : people) {
            notificationBuilder.addPerson(person);
        }

        // extras stays null unless there are car actions, so setExtras below receives null in that
        // case.
        Bundle extras=null;
        if (carActions.size() > 0) {
            extras = new Bundle();
            // extras was just created, so this lookup always yields null and a new car bundle is
            // made.
            Bundle carExtenderBundle = extras.getBundle("android.car.EXTENSIONS");
            if (carExtenderBundle == null) {
                carExtenderBundle = new Bundle();
            }

            Bundle actionsBundle = new Bundle();
            // Each car action is stored under its index as a string key ("0", "1", ...) with fixed
            // values: icon 0, null title, intent and remote inputs, and no semantic action.
            for (int index = 0; index < carActions.size(); index++) {
                String key = Integer.toString(index);
                NotificationCompat.Action action = carActions.get(index);
                Bundle bundle = new Bundle();
                bundle.putInt("icon", 0);
                bundle.putCharSequence("title", null);
                bundle.putParcelable("actionIntent", null);

                Bundle actionExtras = new Bundle();
                actionExtras.putBoolean("android.support.allowGeneratedReplies", false);
                bundle.putBundle("extras", actionExtras);

                bundle.putParcelableArray("remoteInputs", (RemoteInput[]) null);
                bundle.putBoolean("showsUserInterface", false);
                bundle.putInt("semanticAction", Notification.Action.SEMANTIC_ACTION_NONE);
                actionsBundle.putBundle(key, bundle);
            }
            carExtenderBundle.putBundle("invisible_actions", actionsBundle);
            extras.putBundle("android.car.EXTENSIONS", carExtenderBundle);
            extrasBundle.putBundle("android.car.EXTENSIONS", carExtenderBundle);
        }
        notificationBuilder.setExtras(extras)
            .setRemoteInputHistory((CharSequence[]) null);
        // On Android O and later: no badge icon, a timeout of 0 means the notification never times
        // out, and every notification in a group alerts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder
                .setBadgeIconType(Notification.BADGE_ICON_NONE)
                .setShortcutId(null)
                .setTimeoutAfter(0L)
                .setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
            // Whenever a channel id is present, sound, defaults, lights and vibration are cleared
            // on the notification itself, leaving these to the channel settings.
            if (!TextUtils.isEmpty(channelId)) {
                notificationBuilder.setSound(null);
                notificationBuilder.setDefaults(0);
                notificationBuilder.setLights(0, 0, 0);
                notificationBuilder.setVibrate(null);
            }
        }
        // On Android Q and later, the system may add its own contextual actions, and no bubble is
        // attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            notificationBuilder.setAllowSystemGeneratedContextualActions(true);
            notificationBuilder.setBubbleMetadata(null);
        }

        return notificationBuilder.build();
    }

    /**
     * Called from createNotification only on Android O and later. It deletes the channel with the
     * given id and the one with "_silent" appended, then recreates the given id with current
     * settings. Example: id "x" deletes "x" and "x_silent", then creates "x".
     */
    public static void createNotificationChannel(String id, String name) {
        NotificationManager manager = ((NotificationManager) CoreApplication.instance
            .appContext.getSystemService(Context.NOTIFICATION_SERVICE));
        // A channel that a running foreground service's notification is on cannot be deleted,
        // and is updated in place instead.
        try {
            // Each delete has its own try, so a SecurityException on the first still lets the
            // second run.
            manager.deleteNotificationChannel(id); // remove old
        } catch (SecurityException ignored) {
        }
        try {
            manager.deleteNotificationChannel(id + "_silent"); // remove old
        } catch (SecurityException ignored) {
        }
        // Default importance shows the notification in the shade and, on this channel, lets it
        // make sound.
        NotificationChannel channel =
            new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
        // Silent mode gives the channel no sound. Otherwise it uses the system default
        // notification sound, and null audio attributes leave the platform defaults in place.
        if (!CoreApplication.instance.config.channelNotification) {
            channel.setSound(null, null);
        } else {
            channel.setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                null);
        }
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        Objects.requireNonNull(manager).createNotificationChannel(channel);
    }
}
