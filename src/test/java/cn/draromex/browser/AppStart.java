package cn.draromex.browser;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.draromex.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host here, with the stand-in of its servers running from before the app
 * (StandInServer): the launcher activity of the manifest (or -Dstart.activity), after writing -Dstart.prefs
 * ("key=value,..."; true/false as booleans) to the app's preferences,
 * lets its own start chain run (timers and posted messages too), and for each activity it reaches
 * prints the class name and the texts on screen and writes target/screens/N-Name.png; on the way,
 * each new look of the screen (views shown or gone) as N.K-Name.png.
 * Not part of the plain test run: mvn test -Dtest=AppStart (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Before the app starts, so that its requests at start (its config) reach the stand-in. */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (String pair : System.getProperty("start.prefs", "").split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && (kv[1].equals("true") || kv[1].equals("false"))) {
                prefs.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
            } else if (kv.length == 2) {
                prefs.putString(kv[0], kv[1]);
            }
        }
        prefs.commit();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String name = System.getProperty("start.activity", "");
        if (!name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).setClassName(app, name);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        int steps = Integer.getInteger("start.seconds", 10);
        for (int n = 1; intent != null && n <= 8; n++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            String look = look(activity.getWindow().getDecorView());
            for (int s = 0, looks = 0; s < steps && !activity.isFinishing(); s++) {
                for (int t = 0; t < 10; t++) {   // the app's clock as fast as the wall clock: its server calls keep pace
                    ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                    Thread.sleep(100);
                }
                if (shadowOf(app).peekNextStartedActivity() != null) {
                    break;
                }
                // views shown or gone (an ad, a loaded list): a picture of the new look, and the wait starts again
                String now = look(activity.getWindow().getDecorView());
                if (!now.equals(look) && looks < 4) {
                    look = now;
                    show(n + "." + ++looks, activity, dir);
                    s = 0;
                }
            }
            ShadowLooper.idleMainLooper();
            show(String.valueOf(n), activity, dir);
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** The classes and ids of the visible views, in order. */
    private static String look(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder look = new StringBuilder(view.getClass().getName()).append(view.getId()).append(';');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                look.append(look(((ViewGroup) view).getChildAt(i)));
            }
        }
        return look.toString();
    }

    private static void show(String n, Activity activity, File dir) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + n + " " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println("   " + text);
        }
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + png.getPath());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
