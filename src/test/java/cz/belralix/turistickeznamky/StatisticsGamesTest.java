/*
 * Checks the statistics screen and the Play Games update started from the home screen, against the
 * catalogue loaded by Host.loadCatalogue. setUp collects types 1 and 2 and puts four items into
 * the collection, each dated by year through datum; both tests read this same collection. The
 * games test opens the leaderboards from the drawer, answers the sign-in, and then pauses and
 * resumes the home screen so that the update job runs. It then reads the scores and achievement
 * states back through the Games clients.
 */
package cz.belralix.turistickeznamky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.material.navigation.NavigationView;
import com.jjoe64.graphview.BarGraphView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import standin.DataServer;

/** The statistics of the collection, and the Play Games update from the home screen, on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Jobs.class)
public class StatisticsGamesTest {
    /**
     * The server setUp always assigns, stopped in tearDown.
     */
    private DataServer data;
    private Context context;

    @Before
    public void setUp() throws Exception {
        data = Host.loadCatalogue();
        context = Host.app();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.settings_typy_sbiram_key), "1;2")
                .commit();
        ZnamkyDB dbh = ZnamkyDB.getInstance(context);
        // klasické 1 (2023), 2 and 3 (2025, 3 visited with the stamp missing), výroční 1 (2025)
        dbh.insertDoSbirky(1, 1, PredmetBaseModel.ZISKANO_VE_SBIRCE, datum(2023));
        dbh.insertDoSbirky(2, 1, PredmetBaseModel.ZISKANO_VE_SBIRCE, datum(2025));
        // Item 3 is visited with its stamp missing. The statistics still count it, so 2025 shows 3
        // items, but the leaderboard for classic stamps counts only items 1 and 2.
        dbh.insertDoSbirky(3, 1, PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA, datum(2025));
        dbh.insertDoSbirky(1, 2, PredmetBaseModel.ZISKANO_VE_SBIRCE, datum(2025));
        // The handle is closed before the activities open the database themselves.
        dbh.closeDatabase();
    }

    @After
    public void tearDown() {
        data.stop();
    }

    @Test
    public void statisticsShowBothYearsAndTheYearsItems() {
        // the drawer offers the statistics only to Pro users: the test starts at the screen behind the check
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // commitNow makes the fragment's views exist before findViewById runs.
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, new StatistikaFragment()).commitNow();

        LinearLayout prehled = home.findViewById(R.id.prehled);
        // Years are listed newest first, each with its item count.
        assertEquals(List.of("2025 (3)", "2023 (1)"), texty(prehled, R.id.rok));
        LinearLayout graf = home.findViewById(R.id.chart);
        assertTrue(graf.getChildAt(0) instanceof BarGraphView);

        // Clicking a year row expands its detailLayout, which lists that year's items by name.
        prehled.getChildAt(0).performClick();
        LinearLayout detail = prehled.getChildAt(0).findViewById(R.id.detailLayout);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals(List.of("Hrad Karlštejn", "Praděd", "Slavnosti pětilisté růže 2025"), texty(detail, R.id.liNazev));
    }

    @Test
    public void gamesUpdateSubmitsTheCountsAndUnlocksTheEarnedAchievement() throws Exception {
        String collectorI = context.getString(R.string.achievement_collector_i);
        String collectorIi = context.getString(R.string.achievement_collector_ii);
        // The first tier needs 3 steps; the second needs 5 and is defined hidden.
        Games.defineAchievement(collectorI, 3, false);
        Games.defineAchievement(collectorIi, 5, true);

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        // The menu item is selected through onNavigationItemSelected directly, without opening the
        // drawer.
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_zebricky));
        Host.idle(500);

        // nobody is signed in: the sign-in screen comes first, then the leaderboards
        ShadowActivity.IntentForResult signIn = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.intent.getAction());
        // Answers the sign-in with an account's e-mail and display name; the leaderboards intent
        // follows.
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "hrac@example.com").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Hráč"));
        Host.idle(100);
        assertEquals(LeaderboardsClient.ACTION_VIEW_LEADERBOARDS, shadowOf(home).getNextStartedActivityForResult().intent.getAction());

        // back from the leaderboards, the home screen's silent sign-in runs the games update
        controller.pause().resume();
        Host.idle(100);
        assertEquals(1, Host.runJobs());
        Host.idle(100);

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        LeaderboardsClient leaderboards = Games.getLeaderboardsClient(context, account);
        // Scores: 2 classic stamps, because item 3 still lacks its stamp; 1 anniversary stamp; 3
        // collected items in all.
        assertEquals(Long.valueOf(2), leaderboards.getBestScore(context.getString(R.string.leaderboard_ceske_klasicke_turisticke_znamky)));
        assertEquals(Long.valueOf(1), leaderboards.getBestScore(context.getString(R.string.leaderboard_ceske_vyrocni_turisticke_znamky)));
        assertEquals(Long.valueOf(3), leaderboards.getBestScore(context.getString(R.string.leaderboard_collectors_items)));

        AchievementBuffer achievements = Games.getAchievementsClient(context, account).load(true).getResult().get();
        // The achievements come back in the order they were defined. The first tier unlocks once 3
        // items meet its 3 steps.
        assertEquals(collectorI, achievements.get(0).getAchievementId());
        assertEquals(Achievement.STATE_UNLOCKED, achievements.get(0).getState());
        // the next tier takes the steps but stays hidden below its 5 items
        assertEquals(Achievement.STATE_HIDDEN, achievements.get(1).getState());
        assertEquals(3, achievements.get(1).getCurrentSteps());
    }

    private static long datum(int rok) {
        // June 1 at the current time of day keeps the date inside the given year in any time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(rok, Calendar.JUNE, 1);
        return calendar.getTimeInMillis();
    }

    /** the texts of the views with the id, in the order shown */
    private static List<String> texty(View view, int id) {
        List<String> texty = new ArrayList<>();
        // The view itself is checked before its children, depth first, so the texts come in layout
        // order. A view that matches the id is assumed to be a TextView.
        if (view.getId() == id) texty.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texty.addAll(texty(((ViewGroup) view).getChildAt(i), id));
        }
        return texty;
    }
}
