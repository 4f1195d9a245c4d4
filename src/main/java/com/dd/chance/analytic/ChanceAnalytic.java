package com.dd.chance.analytic;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.jetbrains.annotations.NotNull;

/**
 * Sends the app's events, a Category and an Action each, to the analytics tracker.
 */
public class ChanceAnalytic {

    private final Tracker mTracker;

    public ChanceAnalytic(@NotNull Tracker tracker) {
        mTracker = tracker;
    }

    public void sendEvent(@NotNull String category, @NotNull String action) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }
}
