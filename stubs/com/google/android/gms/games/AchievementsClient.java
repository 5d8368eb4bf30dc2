// Stand-in for com.google.android.gms.games.AchievementsClient (play-services-games): one player's achievements, kept in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Calls for ids the game does not define are ignored. setSteps never lowers the steps, and
 * reaching the total unlocks.
 */
public class AchievementsClient {
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    private final HashMap<String, Achievement> progress = new HashMap<>();

    AchievementsClient() {
    }

    /**
     * forceReload is ignored here, since each call builds the list from the in-memory state; Play
     * Games answers from its cache unless forceReload is true.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        ArrayList<Achievement> achievements = new ArrayList<>();
        synchronized (Games.class) {
            for (String id : Games.definitions.keySet()) achievements.add(current(id));
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(achievements)));
    }

    public void unlock(String id) {
        synchronized (Games.class) {
            Achievement achievement = current(id);
            if (achievement == null) return;
            progress.put(id, new Achievement(id, Achievement.STATE_UNLOCKED, achievement.getTotalSteps(), achievement.getTotalSteps()));
        }
    }

    public void reveal(String id) {
        synchronized (Games.class) {
            Achievement achievement = current(id);
            if (achievement == null || achievement.getState() != Achievement.STATE_HIDDEN) return;
            progress.put(id, new Achievement(id, Achievement.STATE_REVEALED, achievement.getCurrentSteps(), achievement.getTotalSteps()));
        }
    }

    public void setSteps(String id, int numSteps) {
        synchronized (Games.class) {
            Achievement achievement = current(id);
            if (achievement == null || achievement.getTotalSteps() == 0) return;
            int steps = Math.max(achievement.getCurrentSteps(), Math.min(numSteps, achievement.getTotalSteps()));
            int state = steps >= achievement.getTotalSteps() ? Achievement.STATE_UNLOCKED : achievement.getState();
            progress.put(id, new Achievement(id, state, steps, achievement.getTotalSteps()));
        }
    }

    /**
     * Play Games returns an intent that opens its own achievements screen, while this one only
     * carries ACTION_VIEW_ACHIEVEMENTS for the host to handle.
     */
    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_VIEW_ACHIEVEMENTS));
    }

    void forget(String id) {
        progress.remove(id);
    }

    private Achievement current(String id) {
        Achievement achievement = progress.get(id);
        if (achievement != null) return achievement;
        int[] definition = Games.definitions.get(id);
        if (definition == null) return null;
        int state = definition[1] == 1 ? Achievement.STATE_HIDDEN : Achievement.STATE_REVEALED;
        return new Achievement(id, state, 0, definition[0]);
    }
}
