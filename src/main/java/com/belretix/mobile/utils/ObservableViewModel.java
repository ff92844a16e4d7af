package com.belretix.mobile.utils;

import androidx.databinding.Observable;
import androidx.databinding.PropertyChangeRegistry;
import androidx.lifecycle.ViewModel;

/**
 * A ViewModel that data binding can observe, as a BaseObservable can be: the bindings register
 * their callbacks here, and the @Bindable getters are read again when a change is notified. The
 * view models are made by a ViewModelProvider, so they keep their state across configuration
 * changes while the bindings come and go.
 */
public class ObservableViewModel extends ViewModel implements Observable {

    private final PropertyChangeRegistry callbacks = new PropertyChangeRegistry();

    @Override
    public void addOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Tells the bindings that every property may have changed, so all bound getters are read again.
     */
    public void notifyChange() {
        // Field id 0 (BR._all) stands for all properties.
        callbacks.notifyCallbacks(this, 0, null);
    }

    /**
     * Tells the bindings that one property changed.
     *
     * @param fieldId the BR id of the @Bindable getter whose value changed
     */
    public void notifyPropertyChanged(int fieldId) {
        callbacks.notifyCallbacks(this, fieldId, null);
    }
}
