/*
 * Navigates from the settings screen to the MIME types destination, using the navigation
 * controller found from the fragment's view; requireView throws if there is none.
 */
package app.settings;

import android.view.View;

import androidx.navigation.Navigation;

import com.dortadex.webserver.R;

public final class NavMimeTypesListener implements View.OnClickListener {
    private final KeyboardAwareFragment fragment;

    public NavMimeTypesListener(KeyboardAwareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Navigation.findNavController(fragment.requireView()).navigate(R.id.nav_mime_types, null, null);
    }
}
