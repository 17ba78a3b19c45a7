/*
 * Settings screen that adds nothing of its own: onCreateView simply hands over to
 * KeyboardAwareFragment, so the view that superclass builds is the one shown.
 */
package com.dortadex.webserver.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.settings.KeyboardAwareFragment;

public class SettingsFragmentFree extends KeyboardAwareFragment {
    /**
     * @inheritDoc
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Returns exactly what the superclass builds, which may be null as the Nullable annotation
        // allows.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
