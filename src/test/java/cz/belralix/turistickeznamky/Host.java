package cz.belralix.turistickeznamky;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.core.app.JobIntentService;

import androidx.preference.PreferenceManager;

import cz.belralix.turistickeznamky.db.DataUpdate;
import cz.belralix.turistickeznamky.db.DatabaseHelper;
import cz.belralix.turistickeznamky.db.DatabaseManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowJobScheduler;

import standin.DataServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The part of the phone that Robolectric only records: permission answers, jobs, started activities, screens. */
public final class Host {

    /** JobScheduler that keeps the work that JobIntentService enqueues, so that it can be run as the system would. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Object[]> queue = new ArrayList<>();

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem work) {
            synchronized (queue) {
                queue.add(new Object[]{job, work});
            }
            return super.enqueue(job, work);
        }
    }

    private static ShadowActivity.PermissionsRequest answered;

    private Host() {
    }

    /**
     * Forgets the program's singletons of the previous test: Robolectric keeps loaded classes from one test to the
     * next, but gives each test a new application and new files. Call it before a test that opens the database.
     */
    public static void reset() throws Exception {
        for (Class<?> cls : new Class<?>[]{DatabaseHelper.class, DatabaseManager.class}) {
            for (java.lang.reflect.Field field : cls.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Fills the catalogue from the data server stand-in as the program's data update does, after {@link #reset()};
     * the stand-in keeps running, and the setting data_server_url points at it: the caller stops it.
     */
    public static DataServer loadCatalogue() throws Exception {
        reset();
        DataServer data = DataServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("data_server_url", data.getCsvUrl()).commit();
        ZnamkyDB db = ZnamkyDB.getInstance(app());
        if (!new DataUpdate(app(), null).update(db, new VerzeDat(app()))) throw new IllegalStateException("data update failed");
        db.closeDatabase();
        return data;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run what is due, and what comes due within the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Answers the last permission request of the activity as a user would: all granted, or all denied. */
    public static boolean answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) return false;
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++)
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (grant) shadowOf(app()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** Runs every enqueued job on a worker thread, as JobIntentService does, while the main looper goes on. */
    public static int runJobs() throws Exception {
        int count = 0;
        while (true) {
            Object[] next;
            synchronized (Jobs.queue) {
                if (Jobs.queue.isEmpty()) return count;
                next = Jobs.queue.remove(0);
            }
            Class<?> cls = Class.forName(((JobInfo) next[0]).getService().getClassName());
            JobIntentService service = Robolectric.setupService(cls.asSubclass(JobIntentService.class));
            Intent work = ((JobWorkItem) next[1]).getIntent();
            Method onHandleWork = cls.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            Exception[] failure = new Exception[1];
            Thread worker = new Thread(() -> {
                try {
                    onHandleWork.invoke(service, work);
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
            worker.start();
            while (worker.isAlive()) {
                idle(10);
                worker.join(10);
            }
            service.onDestroy();
            idle(0);
            if (failure[0] != null) throw failure[0];
            count++;
        }
    }

    /** Brings up the activity that the given one started last, as the system would; null if it started none. */
    public static Activity nextActivity(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return null;
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /** Writes what the activity shows to target/screens/name.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
