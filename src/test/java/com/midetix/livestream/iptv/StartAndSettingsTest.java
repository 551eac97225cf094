/*
 * Covers start-up and settings: the launcher resolving to SplashScreen, the splash refreshing a
 * stale guide before opening MainActivity, and the daily alarm set at boot. It also covers
 * preference clicks, the privacy policy text, hidden playlists and channels being left out, and
 * PlayerActivity's handling of a semicolon-separated URL list. Each test resets the main screen
 * first. Activities are built through Robolectric, and the intents they start are read from
 * shadows instead of being followed.
 */
package com.midetix.livestream.iptv;

import static com.midetix.livestream.iptv.TestSupport.programme;
import static com.midetix.livestream.iptv.TestSupport.waitFor;
import static com.midetix.livestream.iptv.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/** Jobs 1 and 9 to 13: the launcher, the daily alarm, settings, parental control, player, policy. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class StartAndSettingsTest {
    /**
     * One day as 1440 times TestSupport.MINUTE, subtracted from System.currentTimeMillis when
     * dating the guide.
     */
    private static final long DAY = 24 * 60 * TestSupport.MINUTE;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetMainScreen();
    }

    private Intent launcher() {
        // Asks the package manager for this package's launcher activities, requires exactly one,
        // and points the intent at it so it can be built.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, found.size());
        return intent.setClassName(app, found.get(0).activityInfo.name);
    }

    @Test
    public void launcherOpensSplashThenMainScreen() {
        Intent intent = launcher();
        assertEquals(SplashScreen.class.getName(), intent.getComponent().getClassName());
        // With no guide stored, setup alone makes the splash start MainActivity and finish.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // on a new install there is no playlist yet, and the main screen opens all the same
        assertTrue(Robolectric.buildActivity(MainActivity.class, main).setup().get().findViewById(R.id.tabHost).isShown());
    }

    @Test
    public void splashRefreshesGuideOlderThanADayFirst() throws Exception {
        // Two programmes for News, and an input date two days back so the guide counts as older
        // than a day.
        File guide = write("guide.xml", "<tv>\n" + programme("News", 0, 60, "Headlines") + programme("News", 60, 120, "Weather") + "</tv>\n");
        EPGMasterItem epg = new EPGMasterItem();
        epg.setName("guide");
        epg.setUrl(guide.getPath());
        epg.setIslocal(1);
        epg.setIscur(1);
        epg.setInput_date(System.currentTimeMillis() - 2 * DAY);
        int id = new EPGTableController(app).create(epg);

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher()).setup().get();
        Intent[] next = new Intent[1];
        // The lambda stores the started intent through the array, since a lambda can assign only
        // to an element, not to a local.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // Programmes for the guide's id exist before the main screen opens, and the loading text
        // says so.
        assertTrue(new ProgramsTableController(app).exists("epg_id", String.valueOf(id)));
        assertTrue(SplashScreen.txtLoading.getText().toString().startsWith("Updating programs"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void bootSetsDailyAlarmThatOpensSplash() {
        new DeviceBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar first = Calendar.getInstance(); // the next 15:00:01 to come, today or tomorrow
        first.setTimeInMillis(alarm.triggerAtTime);
        // Seconds since midnight: 15 × 3600 + 0 × 60 + 1 = 54001.
        assertEquals(15 * 3600 + 1, first.get(Calendar.HOUR_OF_DAY) * 3600 + first.get(Calendar.MINUTE) * 60 + first.get(Calendar.SECOND));
        long now = System.currentTimeMillis();
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
        // The alarm's pending intent targets AlarmReceiver.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarms.fireAlarm(alarm);
        // Firing the alarm queues the broadcast, and idling the main looper runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver, not
        // from an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** Clicks a preference through the settings list, as a tap does. */
    private static void click(SettingsActivity settings, Preference preference) {
        // Finds the row whose item is this same Preference instance and clicks it, which toggles a
        // check box and stores the value; it fails if the preference is not listed.
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("not listed: " + preference.getTitle());
    }

    @Test
    public void settingsStoreSwitchesAndOpenLinks() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBoxPreference parental = (CheckBoxPreference) settings.findPreference("parental_control");
        CheckBoxPreference epgMatch = (CheckBoxPreference) settings.findPreference("epg_match");
        assertTrue(parental.isChecked());
        assertFalse(epgMatch.isChecked());
        click(settings, parental);
        click(settings, epgMatch);
        // Each default passed to getBoolean is the opposite of the expected value, so a pass
        // proves the value was stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("parental_control", true));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("epg_match", false));

        Preference hidden = null, policy = null;
        // Found by title; contentEquals is used because getTitle returns a CharSequence.
        for (int i = 0; i < settings.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference p = settings.getPreferenceScreen().getPreference(i);
            if ("Hidden playlists".contentEquals(p.getTitle())) hidden = p;
            if ("Privacy policy".contentEquals(p.getTitle())) policy = p;
        }
        click(settings, hidden);
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(MediaThumbMainActivity.class.getName(), opened.getComponent().getClassName());
        // The hidden playlists entry opens the manager in settings mode.
        assertEquals("true", opened.getStringExtra("isFromSetting"));
        click(settings, policy);
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyPolicyShowsItsText() {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        ViewGroup content = policy.findViewById(android.R.id.content);
        // The policy text is the first child of the content view's first child.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().contains("database on your device"));
    }

    @Test
    public void parentalControlLeavesHiddenPlaylistsAndChannelsOut() throws Exception {
        M3UTableController playlists = new M3UTableController(app);
        int shownId = 0;
        // The hidden playlist (0) is also not current, while the visible one (1) is current;
        // shownId ends as the visible one's id.
        for (int visible = 0; visible <= 1; visible++) {
            PlaylistItem playlist = new PlaylistItem();
            playlist.setName(visible + ".m3u");
            playlist.setUrl("/sdcard/" + visible + ".m3u");
            playlist.setIslocal(0);
            playlist.setIsvisible(visible);
            playlist.setIscur(visible);
            shownId = playlists.create(playlist);
        }
        // With "false", the history leaves the hidden playlist out.
        List<PlaylistItem> history = new M3UParser(app).getPlaylistStreamHistory("false").getPlaylistItems();
        assertEquals(1, history.size());
        assertEquals(shownId, (int) history.get(0).getId());

        ChannelTableControler channels = new ChannelTableControler(app);
        // Two channels on the shown playlist, one hidden, so the main screen lists a single
        // channel.
        for (int visible = 0; visible <= 1; visible++) {
            M3UItem channel = new M3UItem();
            channel.setItemM3uId(shownId);
            channel.setItemNumber(String.valueOf(visible + 1));
            channel.setItemName("Channel " + visible);
            channel.setItemUrl("file:///none/" + visible + ".ts");
            channel.setItemVisible(visible);
            channel.setItemFavorite(0);
            channels.create(channel);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> MainActivity.playlistAdapter.getItemCount() > 0);
        assertEquals(1, MainActivity.playlistAdapter.getItemCount());
    }

    @Test
    public void playerPreparesFirstOfSeveralUrls() throws Exception {
        String stream = write("first.ts", "stream").getPath();
        // A path next to the real file that does not exist.
        String missing = new File(stream + ".missing").getPath();
        Robolectric.buildActivity(PlayerActivity.class, new Intent(app, PlayerActivity.class).putExtra("url", stream + ";" + missing)).setup();
        // Only the first URL before ";" is prepared, and its path appears as a toast.
        assertEquals(stream, ShadowToast.getTextOfLatestToast());

        // The first URL is the one opened: a missing first one reports the error, the file above did not.
        Robolectric.buildActivity(PlayerActivity.class, new Intent(app, PlayerActivity.class).putExtra("url", missing + ";" + stream)).setup();
        waitFor(() -> ShadowToast.showedToast("An error was occurred"));
        assertTrue(ShadowToast.showedToast(missing));
        // Three toasts across both runs: each run's first URL, plus the error.
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
