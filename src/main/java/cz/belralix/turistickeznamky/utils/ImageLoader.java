package cz.belralix.turistickeznamky.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.SettingsActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images into ImageViews on background threads and posts each result to the UI thread
 * through the activity.
 */
public class ImageLoader {


    private final ExecutorService executorService;
    private final AppCompatActivity activity;

    public ImageLoader(AppCompatActivity activity) {
        this.activity = activity;
        // At most five loads run at once; further requests wait in the pool's queue.
        // Idle threads end after a while so the pool does not hold the activity forever.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(5, 5, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        executorService = pool;
    }


    // Zobrazi chybu, pokud nelze z nejakeho duvodu obrazek obrazek zobrazit
    private void setImageDownloadError(ImageView imageView, boolean drawError) {
        Drawable drawableObrazek = null;
        if (drawError) {
            // Enables AppCompat vector loading so the vector error icon can be inflated.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            drawableObrazek = ContextCompat.getDrawable(activity, R.drawable.ic_broken_image_black_24dp);
        }
        imageView.setImageDrawable(drawableObrazek);
    }


    /**
     * Vloží obrázek do zásobníku příslušného ImageView.
     * @param imageView imageView, do kterého se má daný obrázek vkládat
     * @param imageLink odkaz na obrázek
     * @param drawError pokud je true a obrázek se nepodaří nahrát, zobrazí se obrázek s chybou
     * @param saveToSD true = ukládat obrázek na SD
     * @param obrCesta relativní cesta k obrázku
     * @param obrFileName název ukládaného obrázku
     */
    public void queueImage(ImageView imageView, String imageLink, boolean drawError, boolean saveToSD, String obrCesta, String obrFileName) {
        // When offline nothing is queued; the error icon, or an empty view, is set at once on the
        // calling thread.
        if (NetworkConnectivity.isNetworkAvailable(activity, false)) {
            ImageLoader.ImageToLoad imageToLoad = new ImageLoader.ImageToLoad(imageView, imageLink, drawError, saveToSD, obrCesta, obrFileName);
            executorService.submit(new ImageLoader.ImageLoaderProcess(imageToLoad));
        } else {
            setImageDownloadError(imageView, drawError);
        }

    }


    private class ImageLoaderProcess implements Runnable {

        private final ImageLoader.ImageToLoad imageToLoad;

        private ImageLoaderProcess(ImageLoader.ImageToLoad imageToLoad) {
            this.imageToLoad = imageToLoad;
        }

        @Override
        public void run() {
            Bitmap imageBitmap = null;
            // pokud je treba a preference ukladani obrazku je zapnuta -> obrazek se ulozi na SD
            if (imageToLoad.saveToSD) {
                if ( SettingsActivity.getUkladatObrazkySD(activity) ) {
                    String obrSouborCesta = ImageUtils.saveImageToFile(activity, imageToLoad.imageLink,
                            imageToLoad.obrCesta, imageToLoad.obrFileName);
                    // A null path means no file was written this time; the bitmap then comes from
                    // the network.
                    if (obrSouborCesta != null) {
                        imageBitmap = BitmapFactory.decodeFile(obrSouborCesta);
                    }
                }
            }
            if (imageBitmap == null) {
                imageBitmap = ImageUtils.getBitmapFromUrl(imageToLoad.imageLink);
            }
            // With drawError false, a null bitmap still goes to BitmapDisplayer, which clears the
            // view.
            if ((imageBitmap == null) && imageToLoad.drawError) {
                ImageLoader.ErrorDisplayer errorDisplayer = new ImageLoader.ErrorDisplayer(imageToLoad);
                // Views may be touched only on the UI thread.
                activity.runOnUiThread(errorDisplayer);
            } else {
                ImageLoader.BitmapDisplayer bitmapDisplayer = new ImageLoader.BitmapDisplayer(imageBitmap, imageToLoad);
                activity.runOnUiThread(bitmapDisplayer);
            }
        }
    }


    //Nastavi dane bitmapy
    private static class BitmapDisplayer implements Runnable {

        private final Bitmap bitmap;
        private final ImageLoader.ImageToLoad imageToLoad;

        private BitmapDisplayer(Bitmap bitmap, ImageLoader.ImageToLoad imageToLoad) {
            this.bitmap = bitmap;
            this.imageToLoad = imageToLoad;
        }

        @Override
        public void run() {
            // A null bitmap clears any previous image instead of leaving a stale one.
            if (bitmap == null) {
                imageToLoad.imageView.setImageDrawable(null);
            } else {
                imageToLoad.imageView.setImageBitmap(bitmap);
            }
        }

    }

    //Zobrazi chybovou ikonu.
    private class ErrorDisplayer implements Runnable {

        private final ImageLoader.ImageToLoad imageToLoad;

        private ErrorDisplayer(ImageLoader.ImageToLoad imageToLoad) {
            this.imageToLoad = imageToLoad;
        }

        @Override
        public void run() {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            Drawable drawableObrazek = ContextCompat.getDrawable(activity, R.drawable.ic_broken_image_black_24dp);
            imageToLoad.imageView.setImageDrawable(drawableObrazek);
        }

    }


    // Obrazek k nahrani do ImageView
    private static class ImageToLoad {

        private final ImageView imageView;
        private final String imageLink;
        private final boolean drawError;


        private final String obrCesta;
        private final String obrFileName;
        private final boolean saveToSD;

        private ImageToLoad(ImageView imageView, String imageLink, boolean drawError,
                            boolean saveToSD, String obrCesta, String obrFileName) {
            this.imageView = imageView;
            this.imageLink = imageLink;
            this.drawError = drawError;


            this.obrCesta = obrCesta;
            this.obrFileName = obrFileName;
            this.saveToSD = saveToSD;

        }
    }
}
