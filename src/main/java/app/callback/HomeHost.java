/*
 * Host activity callbacks: lock the drawer and register the current fragment.
 */
package app.callback;

import androidx.fragment.app.Fragment;

public interface HomeHost {
    void setDrawerLocked(boolean locked);
    void attachFragment(Fragment fragment);
}
