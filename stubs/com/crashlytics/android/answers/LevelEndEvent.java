// Part of the stand-in for the Answers analytics kit.
package com.crashlytics.android.answers;

public class LevelEndEvent extends AnswersEvent<LevelEndEvent> {
    public LevelEndEvent() {
        super("Level End");
    }

    public LevelEndEvent putLevelName(String levelName) {
        return put("levelName", levelName);
    }

    public LevelEndEvent putScore(Number score) {
        return put("score", score);
    }

    public LevelEndEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
