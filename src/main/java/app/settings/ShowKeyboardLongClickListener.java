/*
 * Makes the root path field editable on a long press and opens the soft keyboard for it. Returning
 * true consumes the long press.
 */
package app.settings;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ShowKeyboardLongClickListener implements View.OnLongClickListener {
    private final KeyboardAwareFragment fragment;

    public ShowKeyboardLongClickListener(KeyboardAwareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onLongClick(View v) {
        Context context = fragment.getContext();
        // A detached fragment has no context, so nothing changes and the long press is not
        // consumed.
        if (context == null) return false;

        // Enable the manual editing of this EditText.
        fragment.rootPathEdit.setFocusable(true);
        fragment.rootPathEdit.setFocusableInTouchMode(true);
        fragment.rootPathEdit.setCursorVisible(true);
        // The field is made focusable and given focus before showSoftInput, which targets the
        // focused view.
        fragment.rootPathEdit.requestFocus();

        InputMethodManager manager =
            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(fragment.rootPathEdit, InputMethodManager.SHOW_FORCED);
        return true;
    }
}
