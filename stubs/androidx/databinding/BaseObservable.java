/*
 * Stand-in for BaseObservable of androidx.databinding:databinding-runtime, which no registry
 * reachable here serves in a form this build links; the Observable interface is the served
 * databinding-common one. Only what the app calls, written from its callers.
 */
package androidx.databinding;

import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps property-changed callbacks and calls each one with the id of a changed property. */
public class BaseObservable implements Observable {

    private final CopyOnWriteArrayList<OnPropertyChangedCallback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.addIfAbsent(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * The library's BaseObservable also offers notifyChange() for all properties; this stub has
     * only this per-field call.
     */
    public void notifyPropertyChanged(int fieldId) {
        for (OnPropertyChangedCallback callback : callbacks) {
            callback.onPropertyChanged(this, fieldId);
        }
    }
}
