/*
 * Drives the example app's MainActivity through setup under Robolectric, then waits until three
 * things have arrived: the offer-wall ads, three interstitial pages and the wall button's id. It
 * then completes the pages' loading and waits for the first icon bind. After that it prints the
 * app's LOG, what the views hold, and the interstitial states before and after a close. Last it
 * prints the requests each server object recorded. waitFor drains the main looper between checks,
 * so results that AsyncTasks post back from pool threads get delivered.
 */
package jp.ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import jp.jalnelin.interstitial.AdPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.AdKitServer;
import standin.GameFeatApi;
import standin.StandIn;
import testsupport.SdkTestRunner;

/**
 * Starts the example app under Robolectric against the stand-in servers and prints what happened:
 * what the SDKs told the app, what the screen holds, and the requests the stand-ins received.
 */
@RunWith(SdkTestRunner.class)
public class ExampleRun {
  /**
   * Checks the condition first, so an already-true condition returns at once. Otherwise it idles
   * the main looper and sleeps 20 ms per try, and fails with an AssertionError naming the step
   * once 30 seconds have passed.
   */
  static void waitFor(String what, Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("the example did not get to: " + what);
      }
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  static String image(ImageView view) {
    // Only a BitmapDrawable yields a size; any other drawable, or none, prints as "no image".
    Bitmap bitmap = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    return bitmap == null ? "no image" : "image " + bitmap.getWidth() + "x" + bitmap.getHeight();
  }

  static void print(String title, StandIn server) throws Exception {
    System.out.println("\n" + title);
    // Each recorded request prints its request line, with its body appended only when the body is
    // non-empty.
    for (StandIn.Request request : server.received("")) {
      System.out.println("  " + request.line + (request.body.isEmpty() ? "" : "  body: " + request.body));
    }
  }

  @Test
  public void run() throws Exception {
    GameFeatApi api = GameFeatApi.get();
    AdKitServer adkit = AdKitServer.get();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    // All three pages must be in before finishLoading, because finishLoading only signals pages
    // already present in their WebViews.
    waitFor("ads stored and interstitial pages in", () -> MainActivity.LOG.contains("offer wall: ads stored")
        && AdPages.pages(main.interstitial) == 3 && main.wallButton.getBtnId() != null);
    AdPages.finishLoading(main.interstitial);
    // Child 1 of the icon view is read as its TextView; it holds text once the first bind has run.
    waitFor("icon bound by the first refresh", () -> ((TextView) main.icon.getChildAt(1)).length() > 0);

    System.out.println("\nWhat the SDKs told the app:");
    for (String line : MainActivity.LOG) {
      System.out.println("  " + line);
    }
    System.out.println("\nWhat the screen holds:");
    System.out.println("  icon: \"" + ((TextView) main.icon.getChildAt(1)).getText() + "\", "
        + image((ImageView) main.icon.getChildAt(0)));
    System.out.println("  banner: " + image(main.banner));
    System.out.println("  wall button: btn_id " + main.wallButton.getBtnId() + ", " + image(main.wallButton.getImageView()));
    System.out.println("  dialogs shown: " + ShadowDialog.getShownDialogs().size()
        + " (the popup, then the interstitial over it)");
    System.out.println("  interstitial ads: " + AdPages.states(main.interstitial));
    // Taps the showing ad's close link; idling afterwards runs any work the close queued on the
    // main looper before the states and LOG's last entry are read.
    AdPages.close(main.interstitial);
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("  after the ad page's close: " + AdPages.states(main.interstitial) + ", app told: "
        + MainActivity.LOG.get(MainActivity.LOG.size() - 1));

    print("Requests the offer-wall stand-in received:", api);
    print("Requests the interstitial stand-in received:", adkit);
  }
}
