/*
 * Feeds EPGParser XMLTV text and checks what it stores and how its helpers read a fragment. The
 * first test parses for guide id 7 against a plain activity, waits for the parser to end that
 * screen, then reads the PROGRAMS rows back; the second calls the tag, attribute and date helpers
 * directly.
 */
package com.midetix.livestream.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

/** The rules of EPGParser: which programmes of an XMLTV text are stored, and under which channel. */
@RunWith(RobolectricTestRunner.class)
public class EPGParserTest {
    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.resetMainScreen();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SplashScreen.txtLoading = new TextView(activity); // the splash's progress text, shown while parsing
    }

    @Test
    public void programmesInTheTwoDayWindowAreStoredPerChannel() throws Exception {
        // Two days in minutes, the unit of the programme offsets; Late starts two hours past this
        // window.
        int twoDays = 2 * 24 * 60;
        String xml = "<?xml version=\"1.0\"?>\n<tv><channel id=\"Chan_A\"><display-name>A</display-name></channel>\n"
                + TestSupport.programme("Chan_A", -130, -70, "Old")
                + TestSupport.programme("Chan_A", -30, 30, "A1")
                + TestSupport.programme("Chan_A", 30, 90, "A2")
                + TestSupport.programme("Chan B", 0, 60, "B1")
                + TestSupport.programme("Chan B", 60, 120, "B2")
                + TestSupport.programme("Chan B", twoDays + 120, twoDays + 180, "Late") + "</tv>\n";

        new EPGParser(activity).parseString(xml, 7, false);
        // The parse ends by starting MainActivity and finishing the context it was given, so
        // isFinishing signals that it is done.
        TestSupport.waitFor(() -> activity.isFinishing());

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SQLiteDatabase db = new DatabaseHandler(activity).getReadableDatabase();
        Cursor rows = db.rawQuery("select channel_name, program_title, program_duration, program_description"
                + " from PROGRAMS where epg_id=? order by channel_name, program_start", new String[]{"7"});
        StringBuilder stored = new StringBuilder();
        while (rows.moveToNext()) {
            stored.append(rows.getString(0)).append('/').append(rows.getString(1)).append(' ');
        }
        // The first row is chana/A1, from 30 minutes ago to 30 from now, hence the 60 minute
        // duration and the description built from its title.
        rows.moveToFirst();
        assertEquals(60, rows.getInt(2));
        assertEquals("About A1", rows.getString(3));
        rows.close();
        db.close();
        // Old ended 70 minutes ago and Late starts past the two days, so neither is kept; ids are
        // lowercased with the underscore and space dropped, putting Chan_A and Chan B under chana
        // and chanb.
        assertEquals("chana/A1 chana/A2 chanb/B1 chanb/B2 ", stored.toString());
    }

    @Test
    public void tagsAttributesAndDatesAreRead() throws Exception {
        EPGParser parser = new EPGParser(activity);
        String item = " start=\"20240301203000 +0000\" channel=\"Rock&amp;Roll\">\n"
                + "<title lang=\"en\">News &amp;\nWeather</title>\n</programme>";

        // Entities are decoded and the line break inside the title is dropped without a space; a
        // tag that is absent gives "".
        assertEquals("News &Weather", parser.getItemTag(item, "<title"));
        assertEquals("", parser.getItemTag(item, "<desc"));
        assertEquals("Rock&Roll", parser.getItemVar(item, "channel="));
        // The expected time is the 14 digits read in the local zone, so the "+0000" suffix does
        // not shift the result.
        assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse("20240301203000").getTime(),
                (long) parser.getDate(parser.getItemVar(item, "start=")));
        assertNull(parser.getDate("not a date"));
    }
}
