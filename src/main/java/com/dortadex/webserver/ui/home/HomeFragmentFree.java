/*
 * Home screen variant that wires the upgrade button onto the base layout and builds the server
 * address from the device's local IP address and the configured port.
 */
package com.dortadex.webserver.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.CoreApplication;
import app.server.util.NetworkUtils;
import app.ui.home.HomeFragment;
import app.ui.home.UpgradeClickListener;

import com.dortadex.webserver.R;

public class HomeFragmentFree extends HomeFragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout from super must contain R.id.upgrade, otherwise the call below throws.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The listener is given this fragment as its argument.
        view.findViewById(R.id.upgrade).setOnClickListener(
            new UpgradeClickListener(this));

        return view;
    }

    @Override
    public String getUrl() {
        StringBuilder builder = new StringBuilder();
        builder
            .append("http://")
            .append(NetworkUtils.getLocalIpAddress())
            .append(":")
            .append(CoreApplication.instance.config.portNumber);

        return builder.toString();
    }
}
