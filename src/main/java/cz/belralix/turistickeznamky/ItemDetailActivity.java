/*
 * Shows a new ItemDetailFragment in its layout's container, only on first creation, since on
 * recreation the fragment manager restores the existing fragment; commitNow attaches it before
 * onCreate returns.
 */
package cz.belralix.turistickeznamky;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cz.belralix.turistickeznamky.ui.main.ItemDetailFragment;

public class ItemDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.next_item_detail_activity);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ItemDetailFragment.newInstance())
                    .commitNow();
        }
    }
}
