/*
 * Runs the app's web server in-process as one long JUnit method. startServer from TestSupport
 * brings the server up, and the loop then calls idle() between 100 ms sleeps until the deadline
 * passes or the server stops.
 */
package com.dortadex.webserver;

import com.dortadex.webserver.services.NiMWebServerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.CoreApplication;

/**
 * The start: Robolectric is the app's host here. Launches the app, grants storage as a user would,
 * types the folder and port given as -Droot and -Dport into the settings screen, taps Start, runs
 * the service the app asked for, and keeps the main looper turning while the server answers on
 * 127.0.0.1, until Ctrl-C or for -Dseconds. It is not part of the test run: the README gives its
 * command.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServerHost extends TestSupport {

    @Test
    public void serve() throws Exception {
        // Without -Droot the root argument is null; without -Dport the port argument is 0.
        startServer(System.getProperty("root"), Integer.getInteger("port", 0));
        System.out.println("Serving " + CoreApplication.instance.config.rootPath + " at http://127.0.0.1:"
                + CoreApplication.instance.config.portNumber + "/ (Ctrl-C stops)");
        // With -Dseconds=60 the deadline is 60,000 ms from now; without it the default of
        // 31,536,000 s keeps the loop going for a year.
        long end = System.currentTimeMillis() + Long.getLong("seconds", 365L * 24 * 3600) * 1000;
        // Also ends early once the service's server reports that it is no longer running.
        while (System.currentTimeMillis() < end && NiMWebServerService.server.running) {
            idle();
            Thread.sleep(100);
        }
    }
}
