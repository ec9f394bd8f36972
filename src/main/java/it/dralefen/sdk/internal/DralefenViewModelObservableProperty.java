/*
 * Holds one value and a set of observers. Each observer gets the current value as soon as it is
 * added, and all observers get every new value passed to setValue.
 */
package it.dralefen.sdk.internal;

import java.util.HashSet;
import java.util.Set;

class DralefenViewModelObservableProperty<T> {

    protected Set<DralefenViewModelObserver<T>> observers = new HashSet<>();
    private T value;

    /* Observers */

    void addObserver(final DralefenViewModelObserver<T> observer) {
        if (observer == null) {
            return;
        }

        synchronized (observers) {
            observers.add(observer);
            // A new observer is called right away with the current value, which is null until
            // setValue has run once.
            observer.onChanged(value);
        }
    }

    void removeObserver(final DralefenViewModelObserver<T> observer) {
        if (observer == null) {
            return;
        }

        synchronized (observers) {
            observers.remove(observer);
        }
    }

    void setValue(T value) {
        this.value = value;
        notifyObservers();
    }

    private void notifyObservers() {
        synchronized (observers) {
            // Observers are called while the set is locked, and since it is a HashSet, the order
            // of calls is not fixed.
            for (DralefenViewModelObserver<T> observer : observers) {
                observer.onChanged(this.value);
            }
        }
    }
}
