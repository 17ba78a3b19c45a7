package app.settings;

import android.view.View;

import com.dortadex.webserver.R;

public final class NavMimeTypesListener implements View.OnClickListener {
    private final KeyboardAwareFragment fragment;

    public NavMimeTypesListener(KeyboardAwareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Opens the nav_mime_types destination from the settings screen.
        b.h.b.f_2.k(fragment.n0()).f(R.id.nav_mime_types, null, null);
    }
}
