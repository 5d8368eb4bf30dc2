// Stand-in for com.google.android.gms.games.Games (play-services-games): hands out the in-memory achievements and leaderboards of each player.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Players are told apart by the account's e-mail; their progress lives as long as the process.
 * Which achievements the game has is set by the host with defineAchievement, as a game's console
 * would.
 */
public final class Games {
    public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");

    /** Achievement id -> {totalSteps, 1 if hidden}. */
    static final LinkedHashMap<String, int[]> definitions = new LinkedHashMap<>();
    private static final HashMap<String, AchievementsClient> achievementsClients = new HashMap<>();
    private static final HashMap<String, LeaderboardsClient> leaderboardsClients = new HashMap<>();

    private Games() {
    }

    public static synchronized AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        return achievementsClients.computeIfAbsent(account.getEmail(), email -> new AchievementsClient());
    }

    public static synchronized LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return leaderboardsClients.computeIfAbsent(account.getEmail(), email -> new LeaderboardsClient());
    }

    /**
     * Adds an achievement to the game, or defines it anew; either way every player starts it
     * afresh. totalSteps 0 makes a standard achievement, more makes an incremental one.
     */
    public static synchronized void defineAchievement(String achievementId, int totalSteps, boolean hidden) {
        definitions.put(achievementId, new int[]{totalSteps, hidden ? 1 : 0});
        for (AchievementsClient client : achievementsClients.values()) client.forget(achievementId);
    }
}
