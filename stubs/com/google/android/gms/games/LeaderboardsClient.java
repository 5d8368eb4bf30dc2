// Stand-in for com.google.android.gms.games.LeaderboardsClient (play-services-games): one player's best score on each leaderboard, kept in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;

public class LeaderboardsClient {
    public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";

    private final HashMap<String, Long> bestScores = new HashMap<>();

    LeaderboardsClient() {
    }

    /**
     * A higher score replaces the kept one; a lower one is dropped.
     */
    public synchronized void submitScore(String leaderboardId, long score) {
        bestScores.merge(leaderboardId, score, Math::max);
    }

    /**
     * The player's best score on the leaderboard, or null before any was submitted.
     */
    public synchronized Long getBestScore(String leaderboardId) {
        return bestScores.get(leaderboardId);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent(ACTION_VIEW_LEADERBOARDS));
    }
}
