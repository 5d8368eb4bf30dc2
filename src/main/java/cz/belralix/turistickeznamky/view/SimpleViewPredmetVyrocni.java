/*
 * Anniversary-item row: binds one PredmetSimpleModel to the anniversary layout, which has no
 * distance, by routing newView and updateView to the base class's anniversary methods.
 */
package cz.belralix.turistickeznamky.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cz.belralix.turistickeznamky.model.PredmetSimpleModel;

public class SimpleViewPredmetVyrocni extends SimpleViewPredmet {

    /**
     * Item shown by this row, read by setView through getPredmet.
     */
    PredmetSimpleModel predmet;

    public SimpleViewPredmetVyrocni(Fragment fragment, PredmetSimpleModel predmet) {
        super(fragment);
        this.predmet = predmet;
    }

    @Override
    public PredmetSimpleModel getPredmet() {
        return predmet;
    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        return newViewZnamkaVyrocni(context, parent);
    }

    @Override
    public void updateView(Context context, View view, boolean jeVybrano) {
        updateViewZnamkaVyrocni(context, view, jeVybrano);
    }
}
