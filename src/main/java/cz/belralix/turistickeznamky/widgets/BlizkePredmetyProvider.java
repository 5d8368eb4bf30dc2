package cz.belralix.turistickeznamky.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import cz.belralix.turistickeznamky.R;

/**
 * Widget with the items nearest to the current position. An update shows the waiting layout and
 * asks BlizkePredmetyBroadcastReceiver to find the position, which then draws the list into every
 * placed widget.
 */
public class BlizkePredmetyProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_blizke_predmety_init);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        // The receiver asks for a position, which is not worth it with no widget placed.
        if (appWidgetIds.length > 0) {
            context.sendBroadcast(new Intent(context, BlizkePredmetyBroadcastReceiver.class));
        }
    }
}
