/*
 * Binds a list of PredmetPostupkaSimpleModel items to grid cells inflated from postupka_row, with
 * selection state supplied by BaseMultiSelectAdapter. newView inflates a cell and caches its child
 * views in a ViewHolder tag; updateView refills that cell for a position. The number cell takes
 * its background from the item's acquisition state and selection, and its joker icon from the
 * item. The strip below it is coloured from theme colours according to the series state.
 */
package cz.belralix.turistickeznamky.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.belralix.turistickeznamky.BaseMultiSelectAdapter;
import cz.belralix.turistickeznamky.BorderedLinearLayout;
import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetPostupkaSimpleModel;

import java.util.ArrayList;

public class PostupkaDetailGridViewAdapter extends BaseMultiSelectAdapter {

	/**
	 * Stored by reference as passed in; position and id lookups index straight into it.
	 */
	private final ArrayList<PredmetPostupkaSimpleModel> items;

	/**
	 * Child views are looked up once in newView and reused through the view tag on every
	 * updateView.
	 */
	static class ViewHolder {
		TextView cislo;
		TextView premiovka;
		BorderedLinearLayout subItem;
	}

	public PostupkaDetailGridViewAdapter(Context context, Handler handler, ArrayList<PredmetPostupkaSimpleModel> items) {
		super(context, handler);
		this.items = items;
	}

	/**
	 * Picks one theme attribute from the acquisition state and selection, then resolves it with
	 * obtainStyleAttr to a drawable id for setBackgroundResource. A value matching none of the
	 * listed constants falls back to the default pair; for example, NECHCI_ZISKAT while selected
	 * gives bg_cislo_nechci_checked.
	 */
	private int getSbirkaViewBg(int value, boolean isSelected) {
		
        int bgId;
		if (value == PredmetBaseModel.NEZISKANO_V_PLANU && isSelected) {
            bgId = R.attr.bg_cislo_plan_checked;
        } else if (value == PredmetBaseModel.NEZISKANO_V_PLANU) {
            bgId = R.attr.bg_cislo_plan_bg;
        } else if (value == PredmetBaseModel.NECHCI_ZISKAT && isSelected) {
            bgId = R.attr.bg_cislo_nechci_checked;
        } else if (value == PredmetBaseModel.NECHCI_ZISKAT) {
            bgId = R.attr.bg_cislo_nechci_bg;
        } else if (value == PredmetBaseModel.ZISKANO_VE_SBIRCE && isSelected) {
            bgId = R.attr.bg_cislo_sbirka_checked;
        } else if (value == PredmetBaseModel.ZISKANO_VE_SBIRCE) {
            bgId = R.attr.bg_cislo_sbirka_bg;
        } else if (value == PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA && isSelected) {
            bgId = R.attr.bg_cislo_chybi_checked;
        } else if (value == PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA) {
            bgId = R.attr.bg_cislo_chybi_bg;
        } else if (value == PredmetBaseModel.NEZISKANO_MAM_ZNAMKU && isSelected) {
			bgId = R.attr.bg_cislo_neziskano_mam_predmet_checked;
		} else if (value == PredmetBaseModel.NEZISKANO_MAM_ZNAMKU) {
			bgId = R.attr.bg_cislo_neziskano_mam_predmet_bg;
		} else if (isSelected) {
			bgId = R.attr.bg_cislo_vychozi_bg_checked;
		} else {
			bgId = R.attr.bg_cislo_vychozi_bg;
		}
		return obtainStyleAttr(bgId);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PredmetPostupkaSimpleModel getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The model id doubles as the item id; updateView treats id 0 as a special cell.
		return items.get(position).getId();
	}

	@Override
	protected View newView(ViewGroup parent) {

		View convertView = LayoutInflater.from(context).inflate(R.layout.postupka_row, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.cislo = convertView.findViewById(R.id.grid_cislo);
		holder.premiovka = convertView.findViewById(R.id.grid_premiovka);
		holder.subItem = convertView.findViewById(R.id.grid_subitem);
		convertView.setTag(holder);
		
		return convertView;
	}

	@Override
	protected void updateView(int position, View convertView) {
		ViewHolder holder = (ViewHolder) convertView.getTag();

		PredmetPostupkaSimpleModel item = items.get(position);

        // Theme attributes are resolved again on every bind. The indexes read below must follow
        // this array's order.
        final TypedArray themeArray = context.getTheme().obtainStyledAttributes(new int[] {
                android.R.attr.textColorPrimary,
                R.attr.color_sbirka,
                R.attr.color_plan,
                R.attr.color_chybiZnamka,
                R.attr.postupka_null_text,
                R.attr.postupka_obrysovky,
                R.attr.ic_joker
        });

        final int textColorPrimaryColor = themeArray.getColor(0, 0xFF00FF);
        final int colorSbirka = themeArray.getColor(1, 0xFF00FF);
        final int colorPlan = themeArray.getColor(2, 0xFF00FF);
        final int colorChybiZnamka = themeArray.getColor(3, 0xFF00FF);
        final int postupkaNullTextColor = themeArray.getColor(4, 0xFF00FF);
        int jokerRes = themeArray.getResourceId(6, R.drawable.ic_joker);

        // The array is recycled right after reading, so no value may be read from it after this
        // line.
        themeArray.recycle();

        final boolean isSelected = isSelected(position);

        // The number is shown only for an unselected item with a non-zero id; selected cells and
        // id-0 cells are left blank.
        if (!isSelected && item.getId() != 0) {
            holder.cislo.setText(String.valueOf(item.getCislo()));
        } else {
            holder.cislo.setText("");
        }

		// For any state other than NEZISKANO, the text uses the postupka null-text colour and the
		// inverted joker icon.
		if (item.getZiskano() == PredmetBaseModel.NEZISKANO) {
			holder.cislo.setTextColor(textColorPrimaryColor);
			holder.cislo.setBackgroundResource(getSbirkaViewBg(PredmetBaseModel.NEZISKANO, isSelected));
		} else {
			holder.cislo.setTextColor(postupkaNullTextColor);
			holder.cislo.setBackgroundResource(getSbirkaViewBg(item.getZiskano(), isSelected));
			jokerRes = R.drawable.ic_joker_inv;
		}

		// && binds tighter than ||, so the joker shows when jeZolik() is true, or when both the id
		// and the zolikCislo are 0.
		if (item.jeZolik() || item.getId() == 0 && item.getZolikCislo() == 0) {
			holder.cislo.setCompoundDrawablesWithIntrinsicBounds(0, jokerRes, 0, 0);
		} else {
			holder.cislo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		// The strip is transparent when the series is not acquired. Otherwise ZISKANO_VE_SBIRCE
		// gives the sbirka colour, ZISKANO_CHYBI_ZNAMKA gives the chybiZnamka colour, and every
		// other state gives the plan colour.
		if (item.getZiskanoPostupka() == PredmetBaseModel.NEZISKANO) {
			holder.subItem.setBackgroundColor(0x00000000);
		} else {
			int subItemColor;
			if (item.getZiskanoPostupka() == PredmetBaseModel.ZISKANO_VE_SBIRCE) {
				subItemColor = colorSbirka;
			} else if (item.getZiskanoPostupka() == PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA) {
				subItemColor = colorChybiZnamka;
			} else {
				subItemColor = colorPlan;
			}
			holder.subItem.setBackgroundColor(subItemColor);
		}
	}

}
