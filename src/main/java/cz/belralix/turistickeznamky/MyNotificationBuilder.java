/*
 * Notification builder that keeps its context so a text can be set from a string resource, and
 * that shows the same text both collapsed and in big-text style.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;

import androidx.core.app.NotificationCompat;

public class MyNotificationBuilder extends NotificationCompat.Builder
{
    private final Context context;

    MyNotificationBuilder(Context context, String channel_id)
    {
        super(context, channel_id);
        this.context = context;
    }

    public MyNotificationBuilder setBuilderText(int idRes)
    {
        return setBuilderText(context.getResources().getString(idRes));
    }

    /**
     * The plain content text shows in the collapsed notification, and the BigTextStyle copy lets
     * the expanded one show the full message. Returns this so calls can be chained.
     */
    public MyNotificationBuilder setBuilderText(String msg)
    {
        setContentText(msg);
        setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        return this;
    }

}
