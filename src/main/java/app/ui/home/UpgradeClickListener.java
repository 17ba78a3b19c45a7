/*
 * Turns the URL string resource into a view intent and starts it from the fragment, so the system
 * picks an app for the link; the fragment must be attached.
 */
package app.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dortadex.webserver.R;

/**
 * Opens the store page of the full version.
 */
public final class UpgradeClickListener implements View.OnClickListener {

    public final HomeFragment fragment;

    public UpgradeClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.upgrade_url))));
    }
}
