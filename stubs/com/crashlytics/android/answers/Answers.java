// Stand-in for the Answers analytics kit, which is not served: it keeps and logs every event it is
// given, in order, instead of sending it.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    private static final Answers instance = new Answers();
    public final List<AnswersEvent<?>> events = new ArrayList<>();

    public static Answers getInstance() {
        return instance;
    }

    /**
     * Events are kept in memory and logged, never sent, whereas the real kit reports them to its
     * service.
     */
    private synchronized void log(AnswersEvent<?> event) {
        events.add(event);
        Log.i("Answers", event.toString());
    }

    public void logLevelStart(LevelStartEvent event) {
        log(event);
    }

    public void logLevelEnd(LevelEndEvent event) {
        log(event);
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }
}
