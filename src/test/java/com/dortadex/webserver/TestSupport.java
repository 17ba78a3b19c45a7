/*
 * Shared base for the Robolectric tests. Before each test it fakes a connected Wi-Fi network;
 * after each it destroys any running service and resets the static server state. Its helpers drive
 * the app as a user would: launch the main activity, pick drawer items, go Back, tap chooser
 * entries. Each of them drains the main looper afterwards, because the UI acts through posted
 * messages. startServer chains them: settings, then home Start, then runStartedService and
 * awaitRunning; http, get and body let tests check replies byte for byte.
 */
package com.dortadex.webserver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.dortadex.webserver.services.NiMWebServerService;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import app.core.CoreApplication;
import app.settings.KeyboardAwareFragment;

/**
 * Shared set-up of the screen and server tests: the device is on Wi-Fi with address 127.0.0.1 (so
 * no test takes the mobile path, which asks a public server), and whatever server a test started
 * is stopped afterwards.
 */
public abstract class TestSupport {

    protected Application app;
    protected ActivityController<MainActivity> activity;
    protected ServiceController<NiMWebServerService> service;

    @Before
    public void setUpNetwork() throws Exception {
        // Set before setNetwork, which looks up the connectivity service through it.
        app = RuntimeEnvironment.getApplication();
        setNetwork(true);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @After
    public void stopServer() throws Exception {
        // Destroys the service only if one was run and is still alive, so tests that never started
        // one skip it.
        if (service != null && NiMWebServerService.instance != null) {
            service.destroy();
        }
        // Resets the static settings and server state shared by all tests, closing the socket so
        // the port is released even when no service was destroyed.
        CoreApplication.instance.settings.networkUnavailable = false;
        if (NiMWebServerService.server.serverSocket != null) {
            NiMWebServerService.server.serverSocket.close();
        }
        NiMWebServerService.server.running = false;
        NiMWebServerService.instance = null;
        Thread.sleep(100);
    }

    protected void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as disconnected.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected MainActivity launch() {
        // setup() takes the activity through create, start and resume; idle() then runs what it
        // posted while starting.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return activity.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void openDrawerItem(int id) {
        NavigationView nav = activity.get().findViewById(R.id.nav_view);
        // Acts as if the menu item were tapped, without opening the drawer.
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    protected KeyboardAwareFragment openSettings() {
        openDrawerItem(R.id.nav_settings);
        return (KeyboardAwareFragment) activity.get().currentFragment;
    }

    /** Leaves the current screen with Back, as a user would. */
    protected void back() {
        activity.get().onBackPressed();
        idle();
    }

    /** Starts the server on a free port, serving root. */
    protected int startServer(File root) throws Exception {
        int port = freePort();
        startServer(root.getAbsolutePath(), port);
        return port;
    }

    /**
     * Types root and port (unless null or 0) into the settings screen with "localhost only" on,
     * goes back home and taps Start, then runs the service the app asked for until its server
     * listens.
     */
    protected void startServer(String root, int port) throws Exception {
        grantStorage();
        launch();
        KeyboardAwareFragment settings = openSettings();
        // A null root keeps the stored root, and a port of 0 or less keeps the stored port.
        if (root != null) {
            settings.rootPathEdit.setText(root);
        }
        if (port > 0) {
            settings.portEdit.setText(String.valueOf(port));
        }
        settings.localhostOnlySwitch.setChecked(true);
        back();
        activity.get().findViewById(R.id.home_start).performClick();
        // The Start button only asks for the service, and Robolectric does not create it, so it is
        // run here.
        runStartedService();
        awaitRunning();
    }

    protected static void awaitRunning() throws InterruptedException {
        // Polls every 100 ms for up to 10 seconds, because the server starts listening on its own
        // thread.
        for (int i = 0; i < 100 && !NiMWebServerService.server.running; i++) {
            Thread.sleep(100);
        }
        if (!NiMWebServerService.server.running) {
            throw new AssertionError("the server did not start");
        }
    }

    /** Runs the service whose start the app asked for, as the system would. */
    protected void runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Uses start id 1; ServiceTest later sends start id 2 for a second start.
        service = Robolectric.buildService(NiMWebServerService.class, intent).create().startCommand(0, 1);
    }

    /** Taps the entry of the given name in a directory chooser's list. */
    protected static void tapEntry(AlertDialog chooser, String name) {
        ListView list = findList(chooser.getWindow().getDecorView());
        for (int position = 0; position < list.getCount(); position++) {
            // Chooser entries are File objects matched by their last name part, so ".." matches a
            // File named "..".
            if (name.equals(((File) list.getItemAtPosition(position)).getName())) {
                list.performItemClick(null, position, 0);
                idle();
                return;
            }
        }
        // A missing folder fails the test at once instead of letting later taps act on the wrong
        // folder.
        throw new AssertionError(name + " is not listed");
    }

    /**
     * Depth-first search of the view tree for the first ListView, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    protected static int freePort() throws IOException {
        // Port 0 lets the system pick a free port, and the socket is closed at once so the server
        // can bind to it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Sends a raw request and returns the whole reply as ISO-8859-1 text. */
    protected static String http(int port, String request) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            // A 10-second read timeout makes a server that never closes the connection fail the
            // test instead of hanging it.
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write(request.getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Reads until the server closes the connection, so the returned reply is complete only
            // once the server ends it.
            while ((read = in.read(buffer)) != -1) {
                reply.write(buffer, 0, read);
            }
            // ISO-8859-1 maps each byte to one char, so body lengths equal byte counts and the
            // bytes can be recovered exactly.
            return reply.toString(StandardCharsets.ISO_8859_1.name());
        }
    }

    protected static String get(int port, String path) throws IOException {
        // Adds a Host header, which http() sends only when the raw request contains one.
        return http(port, "GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
    }

    protected static String body(String reply) {
        // Returns everything after the first blank line; for a multipart reply this includes the
        // part headers.
        return reply.substring(reply.indexOf("\r\n\r\n") + 4);
    }
}
