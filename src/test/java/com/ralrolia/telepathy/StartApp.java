/*
 * Runs the app once from its launcher entry against the SalesServer and OtpServer and reports
 * where it ends up. After the same setup AppTest does, it builds the activity named in the launch
 * intent. It then keeps following whatever activity the current one starts, until five settle
 * rounds in a row start nothing. Finally it prints the screen's class and visible texts, and those
 * of any showing dialog, and writes PNG captures of both, which native graphics mode lets hold
 * drawn pixels.
 */
package com.ralrolia.telepathy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import stubserver.OtpServer;
import stubserver.SalesServer;

/**
 * Starts the app in its host: the stand-in servers on 127.0.0.1, SalesApplication and the
 * manifest's launcher activity under Robolectric, the main looper run until the app settles; then
 * prints the screen it reached and saves it as target/screen.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        SalesServer server = SalesServer.start(0, "stubs/server/seed.json");
        OtpServer otp = OtpServer.start(0);
        Host.pointAt(server, otp);
        Host.prepareDevice(Host.SHOP_1[0], Host.SHOP_1[1]);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent's component, so the run follows whichever
        // launcher activity the manifest declares.
        Activity screen = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Each round advances the clock by 1 s; still counts rounds in a row without a new start
        // and resets on any start, so a screen that moves on after a delay is still followed.
        for (int still = 0; still < 5; ) {
            Host.settle(Duration.ofSeconds(1));
            Activity next = Host.next(screen);
            still = next == null ? still + 1 : 0;
            screen = next == null ? screen : next;
        }
        Dialog dialog = Host.dialog();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + Host.texts(screen.getWindow().getDecorView()));
        if (dialog != null) {
            System.out.println("Dialog: " + Host.texts(dialog.getWindow().getDecorView()));
        }
        Host.screenshot(screen.getWindow().getDecorView(), new File("target/screen.png"));
        if (dialog != null) {
            Host.screenshot(dialog.getWindow().getDecorView(), new File("target/screen-dialog.png"));
        }
        server.stop();
        otp.stop();
    }
}
