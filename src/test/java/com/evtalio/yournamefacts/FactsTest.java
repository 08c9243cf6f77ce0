/*
 * Robolectric tests for StartActivity and DisplayActivity. Before each test, the sample sheet's
 * reply is stored under "list", where DisplayActivity reads it. The same reply is parsed into
 * sheet so expected texts come from identical data. display() starts DisplayActivity through a
 * real intent carrying the extras StartActivity sends. The tests cover the hand-off, the choice of
 * six distinct facts from the gender's column, that choice being repeated on a new instance, back,
 * and saving and sharing an image.
 */
package com.evtalio.yournamefacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FactsTest {
    /**
     * Ids of the six fact TextViews; lines() reads them in this order.
     */
    private static final int[] LINES = {R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5, R.id.line6};
    /**
     * Rows of Sheet1 from the stored reply; each test builds a gender's allowed texts from them.
     */
    private JSONArray sheet;

    /** Stores the sample sheet's reply under "list" as Splash stores it. */
    @Before
    public void storeList() throws Exception {
        String reply = SplashTest.sampleReply();
        // commit() writes synchronously, so the value is stored before any activity in the test is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("list", Context.MODE_PRIVATE)
                .edit().putString("list", reply).commit();
        sheet = new JSONObject(reply).getJSONArray("Sheet1");
    }

    private DisplayActivity display(String name, String gender) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayActivity.class)
                .putExtra("username", name).putExtra("gender", gender);
        // setup() runs create, start, post-create, resume and visible, so onCreate has filled the
        // views before the caller reads them.
        return Robolectric.buildActivity(DisplayActivity.class, intent).setup().get();
    }

    @Test
    public void startActivityOpensDisplayWithNameAndGender() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((EditText) start.findViewById(R.id.et_name)).setText("Alex");
        // One StartActivity serves both passes; the name is typed once and each pass only switches
        // the radio button.
        for (String gender : new String[] {"MALE", "FEMALE"}) {
            start.findViewById(gender.equals("MALE") ? R.id.rb_male : R.id.rb_female).performClick();
            start.findViewById(R.id.btn_go).performClick();

            // getNextStartedActivity removes the recorded intent, so each pass checks only the
            // intent from its own click.
            Intent next = shadowOf(start).getNextStartedActivity();
            assertEquals(DisplayActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("Alex", next.getStringExtra("username"));
            assertEquals(gender, next.getStringExtra("gender"));
        }
    }

    @Test
    public void displayShowsSixLinesOfTheGendersColumnAndKeepsThem() throws Exception {
        for (String gender : new String[] {"MALE", "FEMALE"}) {
            Set<String> column = new HashSet<>();
            for (int i = 0; i < sheet.length(); i++) {
                // MALE takes the "his" column and FEMALE the "her" column.
                column.add(sheet.getJSONObject(i).getString(gender.equals("MALE") ? "his" : "her"));
            }
            DisplayActivity first = display("Alex", gender);
            String shown = ((TextView) first.findViewById(R.id.tv_uname)).getText().toString();
            // The spaces around the name require it to appear as a separate word in the heading.
            assertTrue(shown.contains(" Alex "));
            assertEquals(shown, ((TextView) first.findViewById(R.id.dname)).getText().toString());
            Set<String> lines = new HashSet<>(lines(first));
            // A set of six means all six shown texts are distinct.
            assertEquals(6, lines.size());
            assertTrue(column.containsAll(lines));

            // A second activity with the same name and gender must show the same six texts as the
            // first.
            assertEquals(lines, new HashSet<>(lines(display("Alex", gender))));
        }
    }

    @Test
    public void repeatedTextsInTheColumnStillGiveSixLines() throws Exception {
        JSONArray rows = new JSONArray();
        // Rows 0 to 19 all read "same", and rows 20 to 24 read "fact 20" to "fact 24". That leaves
        // exactly six distinct texts, so the test passes only if duplicates are skipped and all
        // six are still found.
        for (int i = 0; i < 25; i++) {
            String text = i < 20 ? "same" : "fact " + i;
            rows.put(new JSONObject().put("his", text).put("her", text));
        }
        // Overwrites the reply stored by storeList, so these displays read the rows built here
        // instead.
        RuntimeEnvironment.getApplication().getSharedPreferences("list", Context.MODE_PRIVATE)
                .edit().putString("list", new JSONObject().put("Sheet1", rows).toString()).commit();
        for (String gender : new String[] {"MALE", "FEMALE"}) {
            assertEquals(6, new HashSet<>(lines(display("Alex", gender))).size());
        }
    }

    /**
     * Keeps duplicates and order; callers turn the list into a set when order does not matter.
     */
    private static List<String> lines(Activity activity) {
        List<String> lines = new ArrayList<>();
        for (int id : LINES) {
            lines.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        return lines;
    }

    @Test
    public void backClosesDisplay() {
        DisplayActivity display = display("Alex", "MALE");
        display.findViewById(R.id.iv_back).performClick();
        assertTrue(display.isFinishing());
    }

    @Test
    public void saveDrawsImageAndSharesIt() {
        // Points the public external directory at the shadowed storage root, so the saved picture
        // lands where the test can list it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        DisplayActivity display = display("Alex", "MALE");
        display.findViewById(R.id.btn_save).performClick();

        // listFiles() returns null when the folder does not exist, so a missing folder fails here
        // with an exception, not an assertion.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "YourNameFacts").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        // The saved file's path must have been passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        Intent chooser = shadowOf(display).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent sits inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The image is shared as a content URI under this authority, not as a file path.
        assertEquals("com.evtalio.yournamefacts.my.package.name.provider", stream.getAuthority());
        // Saving also finishes the display.
        assertTrue(display.isFinishing());
    }
}
