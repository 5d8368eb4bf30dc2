/*
 * Checks three rules on their own. A collection item's note must survive being written to XML and
 * parsed back. The shared DatabaseManager must keep one SQLiteDatabase open until as many closes
 * as opens have come. A ViewPager with MyFragmentPagerAdapter must register each created page
 * under the tag that makeFragmentName returns. The XML test needs no database; the database test
 * clears singletons with Host.reset; the pager test builds a pager by hand inside a bare
 * FragmentActivity.
 */
package cz.belralix.turistickeznamky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import cz.belralix.turistickeznamky.db.DatabaseHelper;
import cz.belralix.turistickeznamky.db.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Rules that the backup, the database access and the item detail pager rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupDatabasePagerRulesTest {

    /**
     * A minimal page with an empty FrameLayout as its view; it is public and static, because the
     * fragment manager must be able to create it through a public no-argument constructor.
     */
    public static class StrankaFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    /**
     * Written as ZnamkyDB.getXmlItemString writes the collection, read as ServiceActivity reads
     * it back.
     */
    @Test
    public void noteWithXmlCharactersSurvivesBackup() throws Exception {
        // Covers every character XML escapes, plus CRLF, a tab and non-ASCII letters, all of which
        // must come back unchanged.
        String poznamka = "Tom & Jerry <3 > \"uvozovky\" 'apostrof'\r\ndruhý řádek\tkonec";
        SbirkaItem item = new SbirkaItem(7, 123, 3, 1, 1700000000000L, poznamka, 1700000500000L, 2, "5");

        // Wraps the one item in a sbirka root with CRLF line breaks, the shape of a backup file.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<sbirka>\r\n" + item.toXML() + "\r\n</sbirka>";

        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        // With namespaces off, tag names are compared exactly as written.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // Passing null as the encoding lets the parser take it from the declaration, which says
        // utf-8 and matches the bytes.
        parser.setInput(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null);
        SbirkaItem precteny = null;
        // Walks every event to the end and hands each item start tag to fromXML; with a single
        // item only one read takes place.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals(SbirkaItem.XML_TAG_ITEM)) {
                precteny = SbirkaItem.fromXML(parser);
            }
        }

        assertNotNull(precteny);
        assertEquals(poznamka, precteny.getPoznamka());
        assertEquals(123, precteny.getCislo());
        assertEquals(1700000500000L, precteny.getPoznamkaDatum());
        // The escape and unescape helpers must also round-trip the note directly, apart from the
        // parser.
        assertEquals(poznamka, XmlItem.xmlUnescapeString(XmlItem.xmlEscapeString(poznamka)));
    }

    @Test
    public void databaseClosesOnlyWithTheLastClose() throws Exception {
        Host.reset();
        // The manager is bound to a fresh helper for the new application that Robolectric creates
        // for this test.
        DatabaseManager.initializeInstance(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()));
        DatabaseManager manager = DatabaseManager.getInstance();

        SQLiteDatabase prvni = manager.openDatabase();
        SQLiteDatabase druha = manager.openDatabase();
        // A second open hands back the same object and only raises the open count.
        assertSame(prvni, druha);

        // Two opens need two closes: after the first the count is 1 and the database stays open;
        // after the second it is 0 and the database is closed.
        manager.closeDatabase();
        assertTrue(prvni.isOpen());
        manager.closeDatabase();
        assertFalse(prvni.isOpen());

        // After a full close, a new open must give a usable database again.
        SQLiteDatabase znovu = manager.openDatabase();
        assertTrue(znovu.isOpen());
        manager.closeDatabase();
    }

    /**
     * ZnamkaDetailActivity finds a page's fragment by the tag makeFragmentName gives; only the
     * current page is resumed.
     */
    @Test
    public void pageFragmentIsFoundByItsFragmentName() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // The pager's id goes into each fragment tag, so it must be the id that
        // ZnamkaDetailActivity's pager uses.
        pager.setId(R.id.tabanim_viewpager);
        activity.setContentView(pager);

        // Records the fragment created for each position, to compare with what the fragment
        // manager finds.
        SparseArray<Fragment> vytvorene = new SparseArray<>();
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment = new StrankaFragment();
                vytvorene.put(position, fragment);
                return fragment;
            }
        };
        pager.setAdapter(adapter);
        // Measuring and laying out makes the pager populate its pages; the second pass after the
        // jump to page 2 builds that page and its neighbours 1 and 3 within the default offscreen
        // limit of one page.
        vykreslit(pager);
        pager.setCurrentItem(2, false);
        vykreslit(pager);

        FragmentManager fm = activity.getSupportFragmentManager();
        // Only pages 1 to 3 are checked, since page 0 is beyond the offscreen limit once page 2 is
        // current.
        for (int position = 1; position <= 3; position++) {
            String tag = MyFragmentPagerAdapter.makeFragmentName(R.id.tabanim_viewpager, position);
            assertSame(vytvorene.get(position), fm.findFragmentByTag(tag));
        }
        assertSame(vytvorene.get(2), adapter.getCurrentPrimaryItem());
        assertEquals(Lifecycle.State.RESUMED, vytvorene.get(2).getLifecycle().getCurrentState());
        // The neighbour page is only started, never resumed, while page 2 is the primary item.
        assertEquals(Lifecycle.State.STARTED, vytvorene.get(3).getLifecycle().getCurrentState());
    }

    /**
     * Fixed 480 × 800 exact specs give the pager a nonzero size, which it needs before it lays out
     * pages.
     */
    private static void vykreslit(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
