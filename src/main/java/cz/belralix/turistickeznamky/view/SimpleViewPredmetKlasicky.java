/*
 * Classic-item row: binds one PredmetSimpleModel to the classic layout, whose update also writes
 * the distance label, by routing newView and updateView to the base class's classic methods.
 */
package cz.belralix.turistickeznamky.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cz.belralix.turistickeznamky.model.PredmetSimpleModel;

/**
 * Tato trida definuje, jak bude vypadat polozka klasicke znamky
 * v seznamu znamek
 */

public class SimpleViewPredmetKlasicky extends SimpleViewPredmet {

    /**
     * Item shown by this row; getPredmet returns it to setView on every update.
     */
    PredmetSimpleModel predmet;

    public SimpleViewPredmetKlasicky(Fragment fragment, PredmetSimpleModel predmet) {
        super(fragment);
        this.predmet = predmet;
    }

    @Override
    public PredmetSimpleModel getPredmet() {
        return predmet;
    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        return newViewZnamkaKlasicka(context, parent);
    }

    @Override
    public void updateView(Context context, View view, boolean jeVybrano) {
        updateViewZnamkaKlasicka(context, view, jeVybrano);
    }
}
