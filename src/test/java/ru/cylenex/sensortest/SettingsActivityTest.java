/*
 * Covers the settings screen, opened from the main screen's menu, and how the main screen, the
 * info screen and the sensor list react to the language and dark-theme preferences. Preferences
 * are changed by committing to the default SharedPreferences and then idling the main looper
 * through change, because the main screen rebuilds itself on that looper. keepLocale and
 * restoreLocale put the JVM-wide default Locale back after each test, so a language chosen in one
 * test does not carry into the next.
 */
package ru.cylenex.sensortest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Locale;

import ru.cylenex.deviceinfohw.ShowInfoListActivity;
import ru.cylenex.deviceinfohw.sensors.SensorListFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The default Locale as it was when the test started.
     */
    Locale locale;
    SharedPreferences prefs;

    @Before
    public void keepLocale() {
        locale = Locale.getDefault();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** The main screen rebuilds itself on the main looper. */
    static void change(SharedPreferences.Editor editor) {
        // commit is used rather than apply, so the write is finished before idle runs any rebuild
        // that was posted.
        editor.commit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String allSensorsLabel(MainActivity activity) {
        TextView count = activity.findViewById(R.id.allSensorsCountButton);
        // The label is the first child of the parent that holds the count button.
        return ((TextView) ((ViewGroup) count.getParent()).getChildAt(0)).getText().toString();
    }

    static int stripe(Activity activity) {
        TypedValue value = new TypedValue();
        // The resource id this attribute resolves to shows whether the light or the dark theme was
        // applied, and the id is compared rather than the colour.
        activity.getTheme().resolveAttribute(R.attr.colorBackground11, value, true);
        return value.resourceId;
    }

    @Test
    public void showsTheFourSettingsAndTheChosenLanguageAndUpGoesToTheMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragment fragment =
                (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);

        ListPreference language = (ListPreference) fragment.findPreference("language_list");
        // The language list has no summary until a language is picked.
        assertNull(language.getSummary());
        assertNotNull(fragment.findPreference("use_dark_theme"));
        assertNotNull(fragment.findPreference("use_new_compass_method"));
        assertNotNull(fragment.findPreference("use_pressure_mm_hg"));
        // as the list's dialog does when an entry is picked
        if (language.getOnPreferenceChangeListener().onPreferenceChange(language, "2")) language.setValue("2");
        assertEquals("Deutsch", language.getSummary().toString());
        // What is stored is the entry value "2", not the label shown.
        assertEquals("2", prefs.getString("language_list", null));

        // Up closes the settings, back to the main screen below
        settings.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theMainScreenTakesTheChosenLanguageAndRebuildsOnAChange() {
        // The value "1" is written before the main screen is built, so its first layout is already
        // in Russian.
        prefs.edit().putString("language_list", "1").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity russian = controller.get();
        assertEquals("Все датчики", allSensorsLabel(russian));

        change(prefs.edit().putString("language_list", "2"));
        // After the change the controller holds a new instance, which shows the activity was
        // recreated rather than relabelled in place.
        assertNotSame(russian, controller.get());
        assertEquals("Alle Sensoren", allSensorsLabel(controller.get()));

        // any other value: the device's language
        change(prefs.edit().putString("language_list", "-1"));
        assertEquals("All sensors", allSensorsLabel(controller.get()));

        // a closed main screen no longer listens: nothing tries to rebuild it
        controller.pause().stop().destroy();
        // Once the activity is destroyed, this change must not reach it, and the test passes as
        // long as nothing throws here.
        change(prefs.edit().putString("language_list", "0"));
    }

    @Test
    public void theDarkThemeSettingDarkensTheMainAndInfoScreensAndTheList() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The light theme's stripe resolves to colorBackground1.
        assertEquals(R.color.colorBackground1, stripe(controller.get()));

        change(prefs.edit().putBoolean("use_dark_theme", true));
        assertEquals(R.color.colorBackgroundDark1, stripe(controller.get()));
        // A freshly built info screen, even with no intent, also takes the dark theme from the
        // preference.
        assertEquals(R.color.colorBackgroundDark1,
                stripe(Robolectric.buildActivity(SensorInfoActivity.class).setup().get()));

        // the list opened by the count button stripes its rows in the dark colours (its cache reset)
        ReflectionHelpers.setStaticField(SensorListFragment.class, "itemCache", new ArrayList<>());
        Sensors.add(Sensor.TYPE_LIGHT);
        Sensors.add(Sensor.TYPE_GYROSCOPE);
        controller.get().findViewById(R.id.allSensorsCountButton).performClick();
        // next checks the class of the started activity before building it.
        ShowInfoListActivity list = ShowInfoListActivityTest.next(controller.get(), ShowInfoListActivity.class);
        RecyclerView rows = ShowInfoListActivityTest.rows(list);
        assertEquals(list.getColor(R.color.colorBackgroundDark1), ShowInfoListActivityTest.color(rows.getChildAt(0)));
        // Rows alternate between Dark1 and Dark2, in the same way the light theme alternates
        // Background1 and Background2.
        assertEquals(list.getColor(R.color.colorBackgroundDark2), ShowInfoListActivityTest.color(rows.getChildAt(1)));
    }
}
