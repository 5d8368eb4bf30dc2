/*
 * Sends a player's collection totals to Google Play Games leaderboards, together with the number
 * of achievements they have unlocked. updateLeaderboards is the only entry point. It opens the
 * ZnamkyDB instance into the db field and then runs, in order, the per-type scores, the total
 * across types and the achievement count, before closing the database. The per-type and total
 * updates read db synchronously. The achievement count comes from a Play Games task, and its
 * success listener submits the score later without touching db. A count of zero is never
 * submitted.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.TypZnamkyModel;

/**
 * Holds one context and one signed-in account for a whole update, and every Games client is
 * fetched fresh from that pair.
 */
class GamesLeaderboardsHelper {

    /**
     * Maps a type id, used as the index, to the string resource that holds that type's leaderboard
     * id. Slots 0, 28 and 43 hold 0, meaning that type has no leaderboard. The table ends at index
     * 47, so ids of 48 and above get none either. For example, type id 3 reads
     * R.string.leaderboard_slovenske_klasicke_turisticke_znamky, while type id 28 reads 0 and is
     * skipped.
     */
    private static final int[] LEADERBOARD_IDS = {
            0,
            R.string.leaderboard_ceske_klasicke_turisticke_znamky,
            R.string.leaderboard_ceske_vyrocni_turisticke_znamky,
            R.string.leaderboard_slovenske_klasicke_turisticke_znamky,
            R.string.leaderboard_madarske_klasicke_turisticke_znamky,
            R.string.leaderboard_nemecke_klasicke_turisticke_znamky,
            R.string.leaderboard_italske_klasicke_turisticke_znamky,
            R.string.leaderboard_rakouske_klasicke_turisticke_znamky,
            R.string.leaderboard_australske_klasicke_turisticke_znamky,
            R.string.leaderboard_svycarske_klasicke_turisticke_znamky,
            R.string.leaderboard_holandske_klasicke_turisticke_znamky,
            R.string.leaderboard_polske_klasicke_turisticke_znamky,
            R.string.leaderboard_rumunske_klasicke_turisticke_znamky,
            R.string.leaderboard_ruske_klasicke_turisticke_znamky,
            R.string.leaderboard_skotske_klasicke_turisticke_znamky,
            R.string.leaderboard_slovinske_klasicke_turisticke_znamky,
            R.string.leaderboard_ukrajinske_klasicke_turisticke_znamky,
            R.string.leaderboard_britske_klasicke_turisticke_znamky,
            R.string.leaderboard_americke_klasicke_turisticke_znamky,
            R.string.leaderboard_ceske_klasicke_turisticke_nalepky,
            R.string.leaderboard_spanelske_klasicke_turisticke_znamky,
            R.string.leaderboard_francouzske_klasicke_turisticke_znamky,
            R.string.leaderboard_norske_klasicke_turisticke_znamky,
            R.string.leaderboard_slovenske_vyrocni_turisticke_znamky,
            R.string.leaderboard_ceske_vyrocni_turisticke_nalepky,
            R.string.leaderboard_stamp_stitky,
            R.string.leaderboard_stamp_medaile,
            R.string.leaderboard_suvenyry,
            0,
            R.string.leaderboard_polske_vyrocni_turisticke_znamky,
            R.string.leaderboard_ceske_sportovni_turisticke_znamky,
            R.string.leaderboard_ukrajinske_vyrocni_turisticke_znamky,
            R.string.leaderboard_ukrajinske_festivalove_turisticke_znamky,
            R.string.leaderborad_slovenske_klasicke_turisticke_nalepky,
            R.string.lb_cz_novorocni_tz,
            R.string.lb_cz_putovni_tz,
            R.string.lb_sk_putovni_tz,
            R.string.lb_ua_novorocni_tz,
            R.string.lb_ua_suvenyry,
            R.string.lb_sk_novorocni_tz,
            R.string.lb_pl_tz_novorocni,
            R.string.lb_cz_vyletky,
            R.string.lb_cz_mini_vyletky,
            0,
            R.string.lb_cz_tz_labska_stezka,
            R.string.lb_cz_tn_labska_stezka,
            R.string.lb_sk_tz_sportovni,
            R.string.lb_lv_tz_klasicke

    };

    private final Context             context;
    private final GoogleSignInAccount signedInAccount;
    /**
     * Assigned only by updateLeaderboards. The two counting methods read it, so they must not run
     * before that assignment.
     */
    private       ZnamkyDB            db;

    GamesLeaderboardsHelper(Context context, GoogleSignInAccount signedInAccount) {
        this.context = context;
        this.signedInAccount = signedInAccount;
    }

    /**
     * Update leaderboard for sběratelské předměty
     */
    private void updateLeaderboardSberatelskePredmety() {
        // count all collected sberatelske predmety
        int count  = 0;
        // Sums the records counted with ZISKANO_VE_SBIRCE across every type from
        // getTypyZnamkySbiram. This includes types with a 0 slot or no slot in LEADERBOARD_IDS, so
        // types worth 12 and 5 give a total of 17.
        for (TypZnamkyModel t : db.getTypyZnamkySbiram()) {
            count += db.getPredmetTable(t.getId()).getPocetZaznamu(PredmetBaseModel.ZISKANO_VE_SBIRCE);
        }
        // A total of 0 makes no call, so this code leaves any earlier score as it was.
        if (count > 0) {
            LeaderboardsClient mLeaderboardsClient = Games.getLeaderboardsClient(context,
                                                                                 signedInAccount);
            mLeaderboardsClient.submitScore(context.getString(R.string.leaderboard_collectors_items),
                                            count);
        }
    }

    /**
     * Update leaderboard for Úspěchy
     */
    private void updateLeaderboardUspechy() {
        // load(false) asks for the achievement list without forcing a reload, so a cached copy may
        // come back.
        AchievementsClient mAchievementsClient = Games.getAchievementsClient(context,
                                                                             signedInAccount);

        // get the status of all achievements (locked and unlocked)
        Task<AnnotatedData<AchievementBuffer>> task = mAchievementsClient.load(false);
        // The listener may run after updateLeaderboards has closed the database, and it reads
        // nothing from db. No failure listener is attached, so a failed load submits nothing.
        task.addOnSuccessListener(annotatedData -> {
            AchievementBuffer achievementBuffer = annotatedData.get();
            if (achievementBuffer == null) {
                // no buffer return
                return;
            }

            // count unlocked achievements
            int count = 0;
            // Only STATE_UNLOCKED entries count. For example, 30 loaded achievements with 7
            // unlocked submit 7.
            int size  = achievementBuffer.getCount();
            for (int i = 0; i < size; i++) {
                Achievement achievement = achievementBuffer.get(i);
                if (achievement.getState() == Achievement.STATE_UNLOCKED) {
                    count++;
                }
            }
            // upload to leaderboard
            if (count > 0) {
                LeaderboardsClient mLeaderboardsClient = Games.getLeaderboardsClient(context,
                                                                                     signedInAccount);
                mLeaderboardsClient.submitScore(context.getString(R.string.leaderboard_achievements),
                                                count);
            }
            // Reached on every path that obtained a buffer; the early return above skips it only
            // when there is no buffer.
            achievementBuffer.release();
        });
    }


    /**
     * Update leaderboards for all stamp types
     */
    private void updateLeaderboardsTypy() {
        for (TypZnamkyModel t : db.getTypyZnamkySbiram()) {
            // Narrows the type id to int for indexing. The range check below keeps id 0, negative
            // ids and ids of 48 or more from reading the table.
            int id = (int) t.getId();
            int          count = db.getPredmetTable(t.getId()).getPocetZaznamu(PredmetBaseModel.ZISKANO_VE_SBIRCE);
            int leaderboard;
            if (id > 0 && id < LEADERBOARD_IDS.length) {
                leaderboard = LEADERBOARD_IDS[id];
            } else {
                leaderboard = 0;
            }
            // Needs both a mapped leaderboard and a nonzero count. Android resource ids are
            // positive, so a 0 slot can only mean no leaderboard. For example, type 3 with 12
            // collected submits 12, and type 28 with 12 collected submits nothing.
            if (leaderboard > 0 && count > 0) {
                LeaderboardsClient mLeaderboardsClient = Games.getLeaderboardsClient(context,
                                                                                     signedInAccount);
                mLeaderboardsClient.submitScore(context.getString(leaderboard),
                                                count);
            }
        }
    }

    void updateLeaderboards() {
        // Opened first because both counting methods read db.
        db = ZnamkyDB.getInstance(context);
        updateLeaderboardsTypy();
        updateLeaderboardSberatelskePredmety();
        // Only starts the achievement load and returns at once, so the close on the next line does
        // not wait for it.
        updateLeaderboardUspechy();
        db.closeDatabase();
    }
}
