/*
 * Loads seven colours from the current theme once, in the constructor, into public fields.
 * getTextColor then maps an item-state constant from PredmetBaseModel to one of those colours. Any
 * attribute missing from the theme falls back to the same value.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;
import android.content.res.TypedArray;

import cz.belralix.turistickeznamky.model.PredmetBaseModel;

public class AttrResources {
   /**
    * These fields are public and not final. Callers may overwrite them, and getTextColor returns
    * whatever they hold at the time.
    */
   public int colorChybiPredmet;
   public int colorNechci;
   public int colorNeziskanoMamPredmet;
   public int colorPlan;
   public int colorSbirka;
   public int colorVychozi;
   public int textColorPrimary;

   public AttrResources(Context context) {
      // The position of each attribute in this array is the index read below. The mapping runs
      // from 0 for textColorPrimary to 6 for color_nechci. Reordering the array without changing
      // the indexes swaps colours.
      TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary,
            R.attr.color_sbirka, R.attr.color_plan, R.attr.color_chybiZnamka, R.attr.color_neziskano_mam_predmet,
            R.attr.color_vychozi, R.attr.color_nechci});
      try {
         // 16711935 is the fallback used when an attribute is missing from the theme
         this.textColorPrimary = array.getColor(0, 16711935);
         this.colorSbirka = array.getColor(1, 16711935);
         this.colorPlan = array.getColor(2, 16711935);
         // Index 3 is the color_chybiZnamka attribute, and its value is stored in
         // colorChybiPredmet.
         this.colorChybiPredmet = array.getColor(3, 16711935);
         this.colorNeziskanoMamPredmet = array.getColor(4, 16711935);
         this.colorVychozi = array.getColor(5, 16711935);
         this.colorNechci = array.getColor(6, 16711935);
      } finally {
         // The recycle call sits in finally, so the TypedArray is released even if reading a
         // colour throws.
         array.recycle();
      }
   }

   /**
    * Each branch compares against one state constant in turn. Any value not listed, for example an
    * unknown code, gets colorVychozi. textColorPrimary is never returned from this method.
    */
   public int getTextColor(int stavPredmetu) {
      if (stavPredmetu == PredmetBaseModel.ZISKANO_VE_SBIRCE) {
         return this.colorSbirka;
      } else if (stavPredmetu == PredmetBaseModel.NEZISKANO_V_PLANU) {
         return this.colorPlan;
      } else if (stavPredmetu == PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA) {
         return this.colorChybiPredmet;
      } else if (stavPredmetu == PredmetBaseModel.NEZISKANO_MAM_ZNAMKU) {
         return this.colorNeziskanoMamPredmet;
      } else {
         return stavPredmetu == PredmetBaseModel.NECHCI_ZISKAT ? this.colorNechci : this.colorVychozi;
      }
   }
}
