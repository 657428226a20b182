/*
 * Robolectric tests of the main menu. About shows the app's name and version, and Rate chooses
 * between a Play Store link and an appmarket link depending on the vendor and the services
 * installed.
 */
package ru.cylenex.sensortest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import d.util.HuaweiDetector;
import d.util.services.ServicesChecker;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void undetected() {
        // Resets the stored vendor verdict, so a manufacturer set in another test does not stick.
        ReflectionHelpers.setStaticField(HuaweiDetector.class, "vendorState", -1);
    }

    static Intent rate(MainActivity activity) {
        // Clicks the menu item and takes the activity it started, which must be an ACTION_VIEW.
        shadowOf(activity).clickMenuItem(R.id.action_rate_app);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    @Test
    public void aboutShowsTheNameAndVersion() throws Exception {
        MainActivity main = MainActivityTest.start();
        shadowOf(main).clickMenuItem(R.id.action_about);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The About activity is built from the intent that the menu started.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("Sensor Test 1.0", ((TextView) Sensors.content(about)).getText().toString());
    }

    @Test
    public void rateAppOpensThePlayPageOfTheApp() throws Exception {
        assertEquals("https://play.google.com/store/apps/details?id=ru.cylenex.sensortest",
                rate(MainActivityTest.start()).getDataString());
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "24.1";
        // Puts a package record into Robolectric's package manager, so the services check can find
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void rateAppOpensTheAppMarketOnAHuaweiWithoutGoogleServices() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        install("com.huawei.hwid");
        MainActivity main = MainActivityTest.start();
        // the main screen checks the vendor and the services in the background
        Sensors.idleUntil(ServicesChecker::isHwidMissing);
        // On a HUAWEI device with only the Huawei account service installed, Rate uses the
        // appmarket scheme.
        assertEquals("appmarket://details?id=ru.cylenex.sensortest", rate(main).getDataString());

        install("com.google.android.gms");
        // The check is run again by hand, so the newly installed package is seen.
        ServicesChecker.checkPackages(RuntimeEnvironment.getApplication());
        assertEquals("https://play.google.com/store/apps/details?id=ru.cylenex.sensortest",
                rate(main).getDataString());

        // without Huawei's account service too, its market is not there either
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.huawei.hwid");
        ServicesChecker.checkPackages(RuntimeEnvironment.getApplication());
        // With neither package installed, the Play link is used again.
        assertEquals("https://play.google.com/store/apps/details?id=ru.cylenex.sensortest",
                rate(main).getDataString());
    }
}
