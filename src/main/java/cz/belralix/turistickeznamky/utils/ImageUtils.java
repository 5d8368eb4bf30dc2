/*
 * Bitmap helpers: they load an image over HTTP, crop an image to a round shape and save a download
 * into a folder under the app's data directory. getBitmapFromUrl reads the stream directly, and
 * saveImageToFile goes through FileUtils.saveFileFromUrl. Both return null instead of throwing
 * when the download fails.
 */
package cz.belralix.turistickeznamky.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import cz.belralix.turistickeznamky.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils {
    // Nacte obrazek ze zadane URL
    public static Bitmap getBitmapFromUrl(String urlString) {
        InputStream is = null;
        Bitmap obrazek;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            connection.setDoInput(true);
            connection.connect();
            is = connection.getInputStream();

            // decodeStream returns null when the bytes do not form a decodable image, so callers
            // get null for both network and format failures.
            obrazek = BitmapFactory.decodeStream(is);


        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) { /*ignore*/ }
            }
            if (connection != null) {
                connection.disconnect();
            }

        }
        return obrazek;
    }


    // Vyrizne ze stredu obrazku ctverec a vrati ho jako "kulaty" obrazek
    @NonNull
    public static Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        // Keeps the largest centred square. For a 300 x 200 image the side is 200, targetX is (300
        // - 200) / 2 = 50 and targetY is 0, so columns 50 to 249 are kept.
        int targetWidth;
        int targetHeight;
        int targetX;
        int targetY;


        // strana ctverce je mensi z rozmeru obrazku
        if (scaleBitmapImage.getWidth() < scaleBitmapImage.getHeight()) {
            targetWidth = scaleBitmapImage.getWidth();
            targetX = 0;
            targetY = (scaleBitmapImage.getHeight() - targetWidth) / 2;
        } else {
            targetWidth = scaleBitmapImage.getHeight();
            targetX = (scaleBitmapImage.getWidth() - targetWidth) / 2;
            targetY = 0;
        }
        targetHeight = targetWidth;

        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                targetHeight,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // The circle is drawn first; with SRC_IN the bitmap drawn next keeps only the pixels
        // inside it, and the corners stay transparent in the ARGB_8888 result.
        canvas.drawCircle(targetWidth/2, targetWidth/2, targetWidth/2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaleBitmapImage, new Rect(targetX, targetY, targetX + targetWidth, targetY + targetHeight),
                new Rect(0, 0, targetHeight, targetWidth), paint);

        return targetBitmap;
    }

    /**
     * Returns the absolute path only after a successful download. A null from Utils.initSdDir, a
     * folder that cannot be made or a failed download also gives null, and so does a name that is
     * already taken by a non-empty file.
     */
    public static String saveImageToFile(final Context context, final String imageUrlStr, final String cestaStr,
                                         final String fNameStr) {
        String vysledek;

        File sdDir = Utils.initSdDir(context);
        if (sdDir == null) {
            return null;
        }
        // FileUtils.mkdir creates only the last level, so every parent folder named in cestaStr
        // must already exist.
        File extDir = new File(sdDir + "/" + cestaStr + "/");
        // vytvoreni adresare
        if (FileUtils.mkdir(extDir)) {
            File soubor = new File(extDir, fNameStr);
            if (soubor.exists()) {
                // soubor existuje a není prázdný: nic se nestahuje
                if (soubor.length() != 0) {
                    return null;
                }
                // jinak je nutno jej znovu stahnout

            }
            if (FileUtils.saveFileFromUrl(soubor, imageUrlStr)) {
                vysledek = soubor.getAbsolutePath();
            } else {
                vysledek = null;
            }
            return vysledek;
        }
        return null;
    }


}
