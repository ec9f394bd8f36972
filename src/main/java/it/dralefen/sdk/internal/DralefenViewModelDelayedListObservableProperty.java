/*
 * Publishes a list value at a throttled rate instead of on every set. setValue merges incoming
 * items into a de-duplicated, insertion-ordered set, and the first call starts a timer that fires
 * at once and then every delay milliseconds. Each tick publishes a snapshot through the base
 * setValue only when the set holds items not yet published. Removing the last observer cancels the
 * timer, and the next setValue starts a new one.
 */
package it.dralefen.sdk.internal;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DralefenViewModelDelayedListObservableProperty<T> extends DralefenViewModelObservableProperty<List<T>> {

    /**
     * Never cleared, so each published list holds every distinct item ever set. For example,
     * setting [a,b] and then [b,c] leads to [a,b,c].
     */
    LinkedHashSet<T> postponedValues;
    LinkedHashSet<T> actualValues;
    Timer timer;
    private long delay;

    public DralefenViewModelDelayedListObservableProperty(long delay){
        this.delay = delay;

        postponedValues = new LinkedHashSet<>();
        actualValues = new LinkedHashSet<>();
    }

    @Override
    public void setValue(List<T> value) {
        synchronized (postponedValues) {
            this.postponedValues.addAll(value);
        }

        if(timer == null){
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    List<T> snapshot = null;
                    synchronized (postponedValues) {
                        // Nothing is published when no new item arrived. After [a,b] is published,
                        // a later setValue of [b] causes no notification.
                        if(!actualValues.containsAll(postponedValues)){
                            actualValues.clear();
                            actualValues.addAll(postponedValues);

                            // The snapshot is copied under the lock but published outside it, so
                            // observers never run while postponedValues is locked.
                            snapshot = new ArrayList<>(postponedValues);
                        }
                    }
                    if(snapshot != null){
                        DralefenViewModelDelayedListObservableProperty.super.setValue(snapshot);
                    }
                }
            }, 0, delay);
        }
    }

    @Override
    void removeObserver(DralefenViewModelObserver<List<T>> observer) {
        super.removeObserver(observer);

        //lifecycle of timer
        if(observers.isEmpty() && timer != null){
            timer.cancel();
            timer = null;
        }
    }
}
