/*
 * Exercises the backup and restore buttons of the settings controller against Robolectric's
 * content resolver. The resolver acts both as the media store and as the source of the picked
 * document. A backup inserts one media-store entry and writes every shared preference as XML into
 * the output stream registered for that entry. Restore starts an ACTION_OPEN_DOCUMENT picker,
 * reads the picked stream back into the preferences and recreates the activity. The failure test
 * checks each error toast and that the preferences are left as they were.
 */
package com.bistarma.hdrvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import app.display.settings.HdrSettingsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The backup (kayd_yedek) and restore (yukle_yedek) buttons of the calibration panel. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("se\u00e7im_dosya", 0);

    private ActivityController<MainActivity> launch() {
        // Seeds one value of each stored type. The string contains < so the XML escaping can be
        // checked. commit stores them before the activity starts.
        prefs.edit().putBoolean("kalib", true).putString("ad", "a<b").putFloat("oran", 1.5f).putLong("uzun", 5L).commit();
        // The controller is kept because a successful restore recreates the activity, and
        // controller.get() then returns the new instance.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void backupThenChangeASliderThenRestoreGivesTheOldValuesBack() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        HdrSettingsController hub = activity.getControls().settingsController;
        // The temperature slider's progress is stored under cBembeyatrue, as the XML check below
        // shows.
        hub.temperatureSlider.seekBar.setProgress(40);
        // A string set is added after launch. Sets are written in a none tag holding their
        // toString form, [x].
        prefs.edit().putStringSet("liste", Collections.singleton("x")).commit();
        // Copies every preference as it stands just before the backup, to compare against after
        // the restore.
        Map<String, ?> saved = new HashMap<>(prefs.getAll());
        // Robolectric's resolver stands in for the media store: the new entry is .../file/1, written to this stream
        Uri entry = Uri.parse("content://media/external_primary/file/1");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        resolver.registerOutputStream(entry, written);

        hub.backupButton.view.performClick();

        assertEquals("Backup saved", ShadowToast.getTextOfLatestToast());
        // The first insert is the media-store entry for the backup file. It lies under Documents/
        // and has the text/xml MIME type.
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertTrue(values.getAsString("relative_path").startsWith("Documents/"));
        assertEquals("text/xml", values.getAsString("mime_type"));
        String xml = written.toString();
        // Each value is written as <key><type>value</type></key>, and the string a<b is escaped to
        // a&lt;b.
        for (String entryXml : new String[] {"<cBembeyatrue><int>40</int></cBembeyatrue>", "<kalib><bool>true</bool></kalib>",
                "<ad><string>a&lt;b</string></ad>", "<oran><float>1.5</float></oran>", "<uzun><long>5</long></uzun>", "<liste><none>[x]</none></liste>"}) {
            assertTrue(entryXml, xml.contains(entryXml));
        }
        // Splitting on the closing value tags gives one more piece than there are tags, provided
        // text follows the last tag. So n preferences give n + 1 pieces, which shows every
        // preference was written and nothing else.
        assertEquals(saved.size() + 1, xml.split("</(string|bool|int|float|long|none)>").length);

        // everything but the set is lost, then the slider moves on
        prefs.edit().clear().putStringSet("liste", Collections.singleton("x")).commit();
        hub.temperatureSlider.seekBar.setProgress(80);
        // The slider writes its progress to the preferences at once.
        assertEquals(80, prefs.getInt("cBembeyatrue", 0));

        hub.restoreBackupButton.view.performClick();
        // The restore button first shows a hint toast, then starts the picker.
        assertEquals("Pick the backup XML file", ShadowToast.getTextOfLatestToast());
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("text/xml", picker.getType());
        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/backup.xml");
        resolver.registerInputStream(picked, new ByteArrayInputStream(written.toByteArray()));
        // Returns the backup bytes as the picker's result. receiveResult matches the started
        // intent to its request code and calls onActivityResult.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        // Idles the main looper so work queued by the restore, including the recreation checked
        // below, has run.
        shadowOf(Looper.getMainLooper()).idle();

        // Every key is back with its pre-backup value and type, including the set, which is
        // restored as a set.
        assertEquals(saved, prefs.getAll());
        MainActivity recreated = controller.get();
        // The restore recreated the activity, and the new instance reads 40 back from the restored
        // preferences.
        assertTrue(recreated != activity);
        assertEquals(40, recreated.getControls().settingsController.temperatureSlider.seekBar.getProgress());
    }

    @Test
    public void failuresShowTheirToastAndKeepThePreferences() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        HdrSettingsController hub = activity.getControls().settingsController;
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());

        // nothing registered serves the media store: the entry cannot be opened
        hub.backupButton.view.performClick();
        assertEquals("Backup failed", ShadowToast.getTextOfLatestToast());
        // below API 29 the entry is a _data path in Documents, and the failure names the permission
        int sdk = Build.VERSION.SDK_INT;
        // Fakes API 28 to take the older storage path. The finally block restores the real SDK
        // level so later code sees the true value even if the click throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            hub.backupButton.view.performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("Backup failed: no storage permission", ShadowToast.getTextOfLatestToast());
        // Index 1 is the insert from the second click; index 0 came from the first click above.
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(1);
        // Below API 29 the entry goes to the external file collection, with an absolute _data path
        // instead of a relative path.
        assertEquals(Uri.parse("content://media/external/file"), insert.getUri());
        String path = insert.getContentValues().getAsString("_data");
        assertTrue(path, path.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/") && path.endsWith(".xml"));

        // a picked file that is not the backup XML
        Map<String, ?> before = new HashMap<>(prefs.getAll());
        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/notes.txt");
        // The stream holds one well-formed entry amid other text. The file is still rejected as a
        // whole, so oran stays 1.5.
        resolver.registerInputStream(picked, new ByteArrayInputStream("<oran><float>2</float></oran> notes".getBytes()));
        hub.restoreBackupButton.view.performClick();
        // getNextStartedActivity takes the picker intent the click just started, so the result is
        // matched to that request.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Backup failed", ShadowToast.getTextOfLatestToast());
        assertEquals(before, prefs.getAll());
        // A failed restore does not recreate the activity.
        assertSame(activity, controller.get());

        // no launcher: the hint, then the error, and no picker
        activity.restoreLauncher = null;
        hub.restoreBackupButton.view.performClick();
        assertEquals("Cannot open the file picker", ShadowToast.getTextOfLatestToast());
        // No picker intent was started after the failure.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
