/*
 * Tests ExpansionLoader, which opens on a view intent for an .obb file and works through a chain
 * of AlertDialogs. The chain is a move question, its result, a question about removing the source,
 * and that result. Each step reads the newest dialog's title, clicks a button and idles, so the
 * next dialog is shown before the following check. The source is a download named
 * main.12.com.x.y.obb, expected to land inside the com.x.y folder under obbDir.
 */
package com.lambda.app_sharer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExpansionLoaderTest {
    private File source;
    private File dest;

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp();
        source = new File(TestDevice.storage, "Download/main.12.com.x.y.obb");
        // The expected folder is the part of the file name after main.12, which is com.x.y.
        dest = new File(ExpansionLoader.obbDir + "/com.x.y/main.12.com.x.y.obb");
    }

    private ExpansionLoader open() {
        return Robolectric.buildActivity(ExpansionLoader.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(source))).setup().get();
    }

    private String title() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
    }

    private void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestDevice.idle();
    }

    @Test
    public void movesFileThenRemovesSource() throws Exception {
        TestDevice.writeFile(source, "expansion bytes");
        // The bytes are read before the move, since the source is deleted later and the copy must
        // match them.
        byte[] bytes = Files.readAllBytes(source.toPath());
        ExpansionLoader activity = open();
        assertEquals(activity.getString(R.string.doYouWantToMoveTitle), title());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.expansionFileMovedToPath), title());
        assertArrayEquals(bytes, Files.readAllBytes(dest.toPath()));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.doYouWantToRemoveSourceFile), title());
        // The second question removes the source; answering yes deletes it, which is checked at
        // the end.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.sourceFileSuccessfullyRemoved), title());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertFalse(source.exists());
    }

    @Test
    public void sameLengthDestinationAlreadyExists() throws Exception {
        TestDevice.writeFile(source, "expansion bytes");
        // Both strings are 15 characters long. The existing file has the same length as the source
        // but different content, and the loader reports it as already present.
        TestDevice.writeFile(dest, "other bytes 123");
        ExpansionLoader activity = open();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.expansionFileAlreadyExist), title());
    }

    @Test
    public void missingSourceOrNameWithoutPackageFailsCopy() throws Exception {
        // No file has been written yet, so this first open has a missing source.
        ExpansionLoader activity = open();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.copyExpansionFileFailed), title());

        // game.obb has no package part in its name. The copy fails, the source stays, and nothing
        // is written under obbDir.
        source = new File(TestDevice.storage, "Download/game.obb");
        TestDevice.writeFile(source, "expansion bytes");
        activity = open();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.copyExpansionFileFailed), title());
        assertTrue(source.exists());
        assertFalse(new File(ExpansionLoader.obbDir, "game.obb").exists());
    }

    @Test
    public void noAtMoveQuestionFinishes() {
        ExpansionLoader activity = open();
        // Answering no at the first question finishes the activity at once.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
