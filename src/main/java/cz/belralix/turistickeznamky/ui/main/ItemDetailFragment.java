/*
 * Provides an item detail screen as a fragment that inflates a fixed layout and, on creation,
 * obtains an ItemDetailViewModel scoped to itself.
 */
package cz.belralix.turistickeznamky.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cz.belralix.turistickeznamky.R;

public class ItemDetailFragment extends Fragment {

    private ItemDetailViewModel mViewModel;

    public static ItemDetailFragment newInstance() {
        return new ItemDetailFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider(this) scopes the model to this fragment, so a configuration change
        // hands back the same instance instead of a new one.
        mViewModel = new ViewModelProvider(this).get(ItemDetailViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.next_item_detail_fragment, container, false);
    }

}
