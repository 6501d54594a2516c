/*
 * The start example (not a stand-in, not part of the test run): README "Start" runs it.
 */
package stubserver;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.app.videostatusapp.AppRun;
import com.app.videostatusapp.MainActivity;
import com.app.videostatusapp.fragment.FragmentVideosListLatest;

import org.junit.Test;

/**
 * The start example (not part of the test run; README: "Start"): starts the server stand-in on
 * 127.0.0.1, points the app at it, launches SplashScreen under Robolectric, starts the MainActivity
 * it asks for and prints what the Latest tab shows.
 */
public class StartApp extends AppRun {
    @Test
    public void start() throws Exception {
        MainActivity main = launch(new Intent());
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentVideosListLatest) {
                System.out.println("Latest videos from " + server.url() + ":");
                for (String title : titles(videoList(fragment.getView()))) {
                    System.out.println("  " + title);
                }
            }
        }
    }
}
