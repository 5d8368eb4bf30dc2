// Stand-in for com.google.android.gms.games.achievement.AchievementBuffer (play-services-games): the achievements of one load, empty once released.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public final class AchievementBuffer {
    private final ArrayList<Achievement> achievements;

    /**
     * The library's buffer wraps a DataHolder; this one copies a list.
     */
    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = new ArrayList<>(achievements);
    }

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int position) {
        return achievements.get(position);
    }

    public void release() {
        achievements.clear();
    }
}
