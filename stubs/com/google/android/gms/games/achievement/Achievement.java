// Stand-in for com.google.android.gms.games.achievement.Achievement (play-services-games): a snapshot of one achievement of the player.
package com.google.android.gms.games.achievement;

/**
 * totalSteps is 0 for a standard achievement and the number of steps for an incremental one.
 */
public final class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String achievementId;
    private final int state;
    private final int currentSteps;
    private final int totalSteps;

    public Achievement(String achievementId, int state, int currentSteps, int totalSteps) {
        this.achievementId = achievementId;
        this.state = state;
        this.currentSteps = currentSteps;
        this.totalSteps = totalSteps;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }
}
