/*
 * Lets the user choose which types they collect, shown as one expandable row per country with its
 * flag, its name and a checked/total count. getItems reads every type through TblTypZnamky and
 * marks a type as checked when its id appears in the semicolon-separated setting from
 * SettingsActivity.getKtereZnamkySbiram. It then groups consecutive types by country into
 * ItemsTypesItem objects. The adapter draws each group and inflates one switch row per type.
 * Flipping a switch writes the choice to the setting at once and updates the group's in-memory
 * flag and count, because the list is built only once, in onCreate.
 */
package cz.belralix.turistickeznamky.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.belralix.turistickeznamky.ActivityConfig;
import cz.belralix.turistickeznamky.BaseSimpleActivity;
import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.SettingsActivity;
import cz.belralix.turistickeznamky.ZnamkyDB;
import cz.belralix.turistickeznamky.db.TblOfiStat;
import cz.belralix.turistickeznamky.db.TblOfiTyp;
import cz.belralix.turistickeznamky.db.TblTypZnamky;
import cz.belralix.turistickeznamky.model.TypZnamkyModel;

import java.util.ArrayList;

/**
 * Read-only list screen: location updates are ignored, and the only state it holds is the adapter
 * and the two views it switches between.
 */
public class ItemsTypesActivity extends BaseSimpleActivity {
    private ItemsTypesAdapter adapter;

    private TextView emptyText;
    private RecyclerView list;

    /**
     * The layout is handed to the base class through ActivityConfig instead of calling
     * setContentView here.
     */
    public ItemsTypesActivity() {
        super(new ActivityConfig().setLayoutRes(R.layout.activity_items_types));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar(R.string.settings_ktere_znamky_sbiram, true);

        // initViews must run first because it creates the adapter that updateViews fills.
        initViews();
        updateViews();
    }

    @Override
    protected void onLocationUpdate() {
        //nothing to do
    }

    /**
     * Builds the country groups in the order the database returns the types. The database is
     * closed before any grouping work starts, and an empty table gives an empty list, which
     * showViews turns into the empty-text state.
     */
    private ArrayList<ItemsTypesItem> getItems() {
        ArrayList<ItemsTypesItem> items = new ArrayList<>();
        ZnamkyDB db = ZnamkyDB.getInstance(this);
        ArrayList<TypZnamkyModel> itemsDB = (new TblTypZnamky(db.getReadableDatabase(), this)).getItems(this, false);
        db.closeDatabase();

        // This early return is what makes itemsDB.get(0) below safe.
        if (itemsDB.isEmpty()) {
            return items;
        }

        String ktereSbiram = SettingsActivity.getKtereZnamkySbiram(this);
        // Java's split drops trailing empty strings but keeps inner ones, so "3;;7;" gives "3", ""
        // and "7". The empty token is skipped in the check loop.
        String[] trideVybrane = ktereSbiram.split(";");

        // types are grouped by country, one list item per country
        int currentCountry = itemsDB.get(0).getWebCountry();
        // itemTypesList is a reusable buffer for the current country's types, and countChecked
        // counts how many of them are in the setting.
        ArrayList<ItemsTypesItemType> itemTypesList = new ArrayList<>();
        int countChecked = 0;
        for (TypZnamkyModel dbItem : itemsDB) {
            int dbCountry = dbItem.getWebCountry();
            // A group is closed whenever the country changes from the previous row. For countries
            // A, A, B, A this gives three groups: A with two types, B, and A again.
            if(dbCountry != currentCountry) {
                // The group id is its position in items, and the buffer is copied because it is
                // cleared right after. Without the copy, every group would end up sharing one
                // list.
                ItemsTypesItem item = new ItemsTypesItem(
                        items.size(),
                        TblOfiStat.getVlajkaRes(this, currentCountry),
                        getResources().getString(TblOfiStat.getNazevRes(this, currentCountry)),
                        new ArrayList<>(itemTypesList),
                        countChecked
                );
                items.add(item);

                itemTypesList.clear();
                countChecked = 0;
                currentCountry = dbCountry;
            }

            boolean checked = false;
            // Each type is compared against every selected id, so the cost is types times selected
            // ids. A token that is not a number makes Long.parseLong throw NumberFormatException,
            // and the whole screen fails to load.
            for (String iTrida : trideVybrane) {
                if (!iTrida.equals("")) {
                    if (Long.parseLong(iTrida) == dbItem.getId()) {
                        checked = true;
                        countChecked++;
                    }
                }
            }
            itemTypesList.add(
                    new ItemsTypesItemType(
                            dbItem.getId(),
                            getString(TblOfiTyp.getNazevRes(this, dbItem.getWebItem())),
                            checked
                    )
            );
        }

        // The loop only closes a group when it meets a new country, so the last run is still open
        // here and must be added separately.
        ItemsTypesItem item = new ItemsTypesItem(
                items.size(),
                TblOfiStat.getVlajkaRes(this, currentCountry),
                getResources().getString(TblOfiStat.getNazevRes(this, currentCountry)),
                new ArrayList<>(itemTypesList),
                countChecked
        );
        items.add(item);

        return items;
    }

    private void initViews() {
        emptyText = findViewById(R.id.empty_text);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        adapter = new ItemsTypesAdapter();

        list = findViewById(R.id.list);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
    }

    /**
     * Shows the list when the adapter has any group and the empty text otherwise. It must follow
     * setItems so the count it reads is current.
     */
    private void showViews() {
        if (adapter.getItemCount() > 0) {
            list.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void updateViews() {
        adapter.setItems(getItems());
        showViews();
    }

    /**
     * One selectable type. checked is mutable so the switch listener can keep it equal to the
     * stored setting after the row was built.
     */
    private class ItemsTypesItemType {
        private final long id;
        private final String title;
        private boolean checked;

        public ItemsTypesItemType(long id, String title, boolean checked) {
            this.id = id;
            this.title = title;
            this.checked = checked;
        }

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * One country group. id equals its index in the adapter's list, and checkedCount is changed by
     * the switch listener so the title count stays right without rebuilding.
     */
    private class ItemsTypesItem {
        private final int id;
        private final int flagRes;
        private final String title;
        private final ArrayList<ItemsTypesItemType> types;
        private int checkedCount;

        ItemsTypesItem(int id, int flagRes, String title, ArrayList<ItemsTypesItemType> types, int checkedCount) {
            this.id = id;
            this.flagRes = flagRes;
            this.title = title;
            this.types = types;
            this.checkedCount = checkedCount;
        }

        public int getCheckedCount() {
            return checkedCount;
        }

        public void setCheckedCount(int checkedCount) {
            this.checkedCount = checkedCount;
        }

        public int getFlagRes() {
            return flagRes;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public ArrayList<ItemsTypesItemType> getTypes() {
            return types;
        }
    }

    /**
     * Draws each country group and builds its type rows by hand inside typesLayout rather than
     * through a nested RecyclerView.
     */
    private class ItemsTypesAdapter extends RecyclerView.Adapter<ItemsTypesAdapter.ViewHolder> {
        private ArrayList<ItemsTypesItem> items = new ArrayList<>();

        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout titleLayout;
            ImageView flag;
            TextView title;
            LinearLayout typesLayout;

            ViewHolder(View view) {
                super(view);
                titleLayout = view.findViewById(R.id.title_layout);
                flag = view.findViewById(R.id.flag);
                title = view.findViewById(R.id.title);
                typesLayout = view.findViewById(R.id.types_layout);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_items_types_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemsTypesAdapter.ViewHolder holder, int position) {
            ItemsTypesItem item = getItem(position);
            // Tapping the header only toggles the type rows' visibility. The rows themselves are
            // already built below.
            holder.titleLayout.setOnClickListener((View view) ->
                    holder.typesLayout.setVisibility(holder.typesLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE)
            );

            holder.flag.setImageResource(item.getFlagRes());
            holder.title.setText(item.getTitle() + " (" +
                    item.getCheckedCount() + "/" + item.getTypes().size() + ")");

            // A recycled holder may still show another group's rows, so every bind collapses the
            // section, clears it and inflates fresh rows.
            holder.typesLayout.setVisibility(View.GONE);
            holder.typesLayout.removeAllViews();
            LayoutInflater typesInflater = LayoutInflater.from(holder.typesLayout.getContext());
            for(ItemsTypesItemType type : item.getTypes()) {
                View view = typesInflater.inflate(R.layout.adapter_items_types_item_type, holder.typesLayout, false);
                TextView typeTitle = view.findViewById(R.id.title);
                typeTitle.setText(type.getTitle());
                holder.typesLayout.addView(view);
                SwitchCompat typeChecked = view.findViewById(R.id.enabled);
                // The state is set before the listener is attached, so filling in the stored value
                // does not write it back to the setting.
                typeChecked.setChecked(type.isChecked());
                typeChecked.setOnCheckedChangeListener(
                        (CompoundButton buttonView, boolean isChecked) ->
                        {
                            Context context = buttonView.getContext();
                            // Writes the choice straight to the setting and keeps the in-memory
                            // checked flag and the title count in step with it.
                            SettingsActivity.updateKtereZnamkySbiram(context, type.getId(), isChecked);
                            type.setChecked(isChecked);
                            // The count moves by one per flip. For example, 2/5 becomes 3/5 when a
                            // switch is turned on and goes back to 2/5 when it is turned off.
                            item.setCheckedCount(item.getCheckedCount() + (isChecked ? 1 : -1));
                            holder.title.setText(item.getTitle() + " (" +
                                    item.getCheckedCount() + "/" + item.getTypes().size() + ")");
                        }
                );
            }
        }

        @Override
        public long getItemId(int position) {
            // Returns the group's position-based id.
            return items.get(position).getId();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private ItemsTypesItem getItem(int position) {
            return items.get(position);
        }

        /**
         * Replaces the whole list reference and redraws everything; the list passed in is not
         * copied.
         */
        void setItems(ArrayList<ItemsTypesItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

}
