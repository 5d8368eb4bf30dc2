package cz.belralix.turistickeznamky.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Grid of ready-made image views; each view is its own cell and is never recycled.
 */
public class ZnamkaDetailImageAdapter extends BaseAdapter {

    private final ArrayList<ImageView> images;

    public ZnamkaDetailImageAdapter(ArrayList<ImageView> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public ImageView getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return images.get(position);
    }

    /**
     * Takes the pictures out of the views and frees their bitmaps; the views are empty afterwards
     * and the grid gets a new adapter.
     */
    public void uvolniZdroje() {
        for (ImageView image : images) {
            Drawable drawable = image.getDrawable();
            image.setImageDrawable(null);
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
}
