package app.settings;

import android.view.View;

import com.dortadex.webserver.R;

public final class NavIndexPagesListener implements View.OnClickListener {
    private final KeyboardAwareFragment fragment;

    public NavIndexPagesListener(KeyboardAwareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        b.h.b.f_2.k(fragment.n0()).f(R.id.nav_index_pages, null, null);
    }
}
