// Part of the stand-in for the Answers analytics kit.
package com.crashlytics.android.answers;

public class LevelStartEvent extends AnswersEvent<LevelStartEvent> {
    public LevelStartEvent() {
        super("Level Start");
    }

    public LevelStartEvent putLevelName(String levelName) {
        return put("levelName", levelName);
    }
}
