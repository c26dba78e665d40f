/*
 * Runs the app's activity chain under Robolectric and prints what each screen shows. A screen with
 * a countdown view (R.id.sec) is watched until it finishes or disappears. Any screen is given up
 * after LIMIT_MS. The next started activity is then built from its intent, until none is left.
 * Services requested along the way are built and started right after each activity is set up.
 */
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbenor.osportsapp.R;
import com.fy.common.titlebar.ActionBar;
import com.nornemex.shop.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this host: `mvn -q test -Dtest=Launcher [-Dshop.domain=http://127.0.0.1:8080/android]`.
 * It does the host's part only: points WebActivity.DOMAIN at -Dshop.domain, marks the network
 * connected, starts the launcher activity, runs the main looper in step with real time, starts the
 * services the app asks for, and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * This is the time in milliseconds that one screen may be watched.
     */
    private static final long LIMIT_MS = 30000;

    @Test
    public void launch() throws Exception {
        String domain = System.getProperty("shop.domain");
        // An empty or missing property keeps the built-in DOMAIN.
        if (domain != null && !domain.isEmpty()) {
            WebActivity.DOMAIN = domain;
        }
        System.out.println("DOMAIN " + WebActivity.DOMAIN);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported, so the app's network checks pass.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            startServices(app);
            String shown = null;
            long end = System.currentTimeMillis() + LIMIT_MS;
            do {
                String screen = describe(activity);
                if (!screen.equals(shown)) {
                    System.out.println(screen);
                    shown = screen;
                }
                // Sleeping 50 ms of real time and then idling the looper 50 ms keeps delayed posts
                // firing at their real times.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            } while (activity.findViewById(R.id.sec) != null && !activity.isFinishing()
                    && System.currentTimeMillis() < end);
            // A null here means no further activity was started, and the run ends.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void startServices(Application app) throws Exception {
        Intent service;
        // This drains every queued request, resolves each to its declared class, and runs create
        // and then onStartCommand with flags 0 and start id 1.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(service, 0);
            Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(android.app.Service.class),
                    service).create().startCommand(0, 1);
            System.out.println("service " + info.serviceInfo.name + " started");
        }
    }

    private static String describe(Activity activity) {
        StringBuilder s = new StringBuilder("screen " + activity.getClass().getName());
        View bar = activity.findViewById(R.id.titlebar);
        // A visible title bar's text takes precedence over the activity's own title.
        CharSequence title = bar instanceof ActionBar && bar.getVisibility() == View.VISIBLE
                ? ((ActionBar) bar).getTitleTextView().getText() : activity.getTitle();
        s.append(" | title \"").append(title).append('"');
        ImageView advert = activity.findViewById(R.id.advert);
        if (advert != null) {
            boolean shown = advert.getDrawable() != null && advert.getVisibility() == View.VISIBLE;
            s.append(" | splash: advert ").append(shown ? "shown" : "not shown");
            View layout = activity.findViewById(R.id.advertLayout);
            if (layout.getBackground() instanceof ColorDrawable) {
                // The mask drops the alpha byte, so 0xFF336699 prints as #336699.
                s.append(String.format(", background #%06X", ((ColorDrawable) layout.getBackground()).getColor() & 0xFFFFFF));
            }
            s.append(", sec \"").append(((TextView) activity.findViewById(R.id.sec)).getText()).append('"');
        }
        View web = activity.findViewById(R.id.wap_webview);
        if (web instanceof WebView) {
            // This is the last url the WebView was asked to load.
            s.append(" | url ").append(shadowOf((WebView) web).getLastLoadedUrl());
        }
        return s.toString();
    }
}
