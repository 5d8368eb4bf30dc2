/*
 * Fills grid cells from a list of PredmetPostupkaSimpleModel items, with selection handled by
 * BaseMultiSelectAdapter. newView inflates postupka_row and caches its children in a ViewHolder;
 * updateView writes the number and premiovka text, the state background, the joker icon and a
 * coloured strip. Cells of an acquired series get a bordered outline. Neighbouring cells with the
 * same idPostupka drop their shared side borders, so a run of cells reads as one block.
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
import cz.belralix.turistickeznamky.Border;
import cz.belralix.turistickeznamky.BorderedLinearLayout;
import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetPostupkaSimpleModel;

import java.util.ArrayList;

public class PostupkaGridViewAdapter extends BaseMultiSelectAdapter {

	/**
	 * Held as passed. The border logic reads the items on both sides of a position, so the list
	 * order defines which cells merge.
	 */
	private final ArrayList<PredmetPostupkaSimpleModel> items;

	static class ViewHolder {
		TextView cislo;
		TextView premiovka;
		BorderedLinearLayout subItem;
	}

	public PostupkaGridViewAdapter(Context context, Handler handler, ArrayList<PredmetPostupkaSimpleModel> items) {
		super(context, handler);
		this.items = items;
	}

	/**
	 * Maps acquisition state and selection to a theme attribute and resolves it with
	 * obtainStyleAttr. A value matching none of the listed constants uses the default pair; for
	 * example, ZISKANO_VE_SBIRCE while unselected gives bg_cislo_sbirka_bg.
	 */
	private int getSbirkaViewBg(int value, boolean isSelected) {
		
        final int bgId;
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
		return items.get(position).getId();
	}

	@Override
	protected View newView(ViewGroup parent) {

		final View convertView = LayoutInflater.from(context).inflate(R.layout.postupka_row, parent, false);

		final ViewHolder holder = new ViewHolder();
		holder.cislo = convertView.findViewById(R.id.grid_cislo);
		holder.premiovka = convertView.findViewById(R.id.grid_premiovka);
		holder.subItem = convertView.findViewById(R.id.grid_subitem);
		convertView.setTag(holder);
		
		return convertView;
	}

	@Override
	protected void updateView(int position, View convertView) {
		final ViewHolder holder = (ViewHolder) convertView.getTag();

		final PredmetPostupkaSimpleModel item = items.get(position);

        // Index 5 (postupka_obrysovky) supplies the outline colour for borders. The indexes below
        // must follow this array's order.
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
		final int sbirkaColor = themeArray.getColor(1, 0xFF00FF);
		final int planColor = themeArray.getColor(2, 0xFF00FF);
		final int chybiZnamkaColor = themeArray.getColor(3, 0xFF00FF);
        final int postupkaNullTextColor = themeArray.getColor(4, 0xFF00FF);
        final int obrysovkaColor = themeArray.getColor(5, 0xFF00FF);
        int jokerRes = themeArray.getResourceId(6, R.drawable.ic_joker);

        themeArray.recycle();

        final boolean isSelected = isSelected(position);

		// Selected cells are blank. Otherwise premiovka shows only when it is positive: 3 gives
		// "3", and 0 gives an empty string.
		if (isSelected) {
			holder.cislo.setText("");
			holder.premiovka.setText("");
		} else {
			holder.cislo.setText(String.valueOf(item.getCislo()));
			holder.premiovka.setText(item.getPremiovka() > 0 ? String.valueOf(item.getPremiovka()) : "");
		}
		// For any state other than NEZISKANO, both texts use the null-text colour and the joker
		// switches to its inverted drawable.
		if (item.getZiskano() == PredmetBaseModel.NEZISKANO) {
			holder.cislo.setTextColor(textColorPrimaryColor);
			holder.cislo.setBackgroundResource(getSbirkaViewBg(PredmetBaseModel.NEZISKANO, isSelected));
			holder.premiovka.setTextColor(textColorPrimaryColor);
		} else {
			holder.cislo.setTextColor(postupkaNullTextColor);
			holder.cislo.setBackgroundResource(getSbirkaViewBg(item.getZiskano(), isSelected));
			holder.premiovka.setTextColor(postupkaNullTextColor);
			jokerRes = R.drawable.ic_joker_inv;
		}

		// Unlike the detail adapter, the joker here depends only on jeZolik().
		if (item.jeZolik()) {
			holder.cislo.setCompoundDrawablesWithIntrinsicBounds(0, jokerRes, 0, 0);
		} else {
			holder.cislo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		// New Border objects are built on every bind; each side is 5 wide except the bottom, which
		// is 6.
		Border borderRight = new Border(BorderedLinearLayout.BORDER_RIGHT);
		borderRight.setWidth(5);
		Border borderTop = new Border(BorderedLinearLayout.BORDER_TOP);
		borderTop.setWidth(5);
		Border borderBottom = new Border(BorderedLinearLayout.BORDER_BOTTOM);
		borderBottom.setWidth(6);
		Border borderLeft = new Border(BorderedLinearLayout.BORDER_LEFT);
		borderLeft.setWidth(5);
		// When the series is not acquired, the background and all four borders are transparent, so
		// no outline shows.
		if (item.getZiskanoPostupka() == PredmetBaseModel.NEZISKANO) {
			holder.subItem.setBackgroundColor(0x00000000);
			borderRight.setColor(0x00000000);
			borderBottom.setColor(0x00000000);
			borderTop.setColor(0x00000000);
			borderLeft.setColor(0x00000000);
		} else {
			// The same colour choice as the detail adapter: sbirka, chybiZnamka, or plan for any
			// other state.
			int subItemColor;
			if (item.getZiskanoPostupka() == PredmetBaseModel.ZISKANO_VE_SBIRCE) {
				subItemColor = sbirkaColor;
			} else if (item.getZiskanoPostupka() == PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA) {
				subItemColor = chybiZnamkaColor;
			} else {
				subItemColor = planColor;
			}
			holder.subItem.setBackgroundColor(subItemColor);
			borderRight.setColor(obrysovkaColor);
			borderBottom.setColor(obrysovkaColor);
			borderTop.setColor(obrysovkaColor);
			borderLeft.setColor(obrysovkaColor);

			// A flag becomes false when the neighbour on that side has the same idPostupka. The
			// first and last positions have no neighbour on one side, so that side keeps its
			// border.
			boolean drawLeft = true, drawRight = true;

			PredmetPostupkaSimpleModel posItem = (position > 0) ? items.get(position - 1) : null;

			if (posItem != null && posItem.getIdPostupka() == item.getIdPostupka()) drawLeft = false;

			posItem = (position < items.size() - 1) ? items.get(position + 1) : null;

			if (posItem != null && posItem.getIdPostupka() == item.getIdPostupka()) drawRight = false;

			// Example, a run of three: the first clears right, the middle clears right and left,
			// the last clears left. A single item keeps all four. Top and bottom are never cleared.
			if (drawLeft == false || drawRight == false) {
				if (drawLeft) {
					borderRight.setColor(0x00000000);
				} else {
					if (drawRight == false) borderRight.setColor(0x00000000);
					borderLeft.setColor(0x00000000);
				}
			}
		}

		// Passed in the order right, left, top, bottom.
		Border[] borders = { borderRight, borderLeft, borderTop, borderBottom };
		// The cell is drawn with all four borders, including any set to transparent above.
		holder.subItem.setBorders(borders);
	}

}
