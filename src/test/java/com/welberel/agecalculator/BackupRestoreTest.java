/*
 * Robolectric tests that drive the family list's backup and restore buttons from start to finish.
 * The FamilyFriendsTest helpers insert people straight into the database, open the list from the
 * drawer, and read dialogs and toasts back through Robolectric shadows. Backup is checked byte for
 * byte against the database file named AgeCalculator. Restore is checked by deleting that
 * database, choosing the saved file and counting the rows again. Storage permissions are granted
 * or denied on the application shadow before each scenario, because the backup button asks for
 * them before it opens its dialog.
 */
package com.welberel.agecalculator;

import static com.welberel.agecalculator.FamilyFriendsTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 15: backup and restore of the family list. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    /**
     * Both permissions are always granted or denied together, and the same array is passed to
     * onRequestPermissionsResult beside a two-element grant array, so the two lengths must match.
     */
    static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Folder AgeCalBackup in the root of Robolectric's external storage; backups are expected to
     * be written here, and the restore dialog is expected to list this folder's entries.
     */
    static File backupDir() {
        return new File(Environment.getExternalStorageDirectory(), "AgeCalBackup");
    }

    @Test
    public void backupWritesTheDatabaseAndRestoreBringsItBack() throws Exception {
        // Granting before the activity starts lets the backup click go straight to its dialog
        // instead of raising a permission request.
        shadowOf((Application) ctx()).grantPermissions(STORAGE);
        addPerson("Ann", new LocalDate(1990, 3, 15), "Birthday");
        addPerson("Ben", new LocalDate(1985, 8, 1), "Wedding");
        FamilyFriendsActivity list = FamilyFriendsTest.openFromDrawer(R.id.nav_view_family, FamilyFriendsActivity.class);

        list.findViewById(R.id.backup_family_friends).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.backup_file_name)).setText("family.bak");
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        assertEquals("Backup done", ShadowToast.getTextOfLatestToast());
        File db = ctx().getDatabasePath("AgeCalculator");
        // The database file is read as raw bytes, so the backup must be an exact copy of the file,
        // not only the same rows.
        byte[] saved = Files.readAllBytes(db.toPath());
        assertArrayEquals(saved, Files.readAllBytes(new File(backupDir(), "family.bak").toPath()));

        // After a delete, restoring the chosen file brings both people back.
        list.getApplicationContext().deleteDatabase("AgeCalculator");
        // With the database gone no rows are left, which proves that the names read later come
        // from the restored file.
        assertEquals(0, stored().size());
        list.findViewById(R.id.restore_family_friends).performClick();
        dialog = latestDialog();
        // The folder holds a single file at this point, so it is the first and only item of the
        // restore list.
        assertEquals("family.bak", dialog.getListView().getAdapter().getItem(0).toString());
        dialog.getListView().performItemClick(null, 0, 0);

        assertEquals("Restore done", ShadowToast.getTextOfLatestToast());
        // Restore is expected to restart the list, so the rows are read from the activity that
        // StartAppTest.follow returns and not from the old one.
        assertEquals(asList("Ann", "Ben"), names(StartAppTest.follow(list, FamilyFriendsActivity.class)));
        assertNull("the list is started once", shadowOf(list).getNextStartedActivity());

        // A backup that cannot be read is reported, and the list stays as it is.
        assertTrue(new File(backupDir(), "family.bak").delete() && new File(backupDir(), "broken").mkdir());
        list.findViewById(R.id.restore_family_friends).performClick();
        latestDialog().getListView().performItemClick(null, 0, 0);
        assertEquals("Restore failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void refusesWhenThereIsNothingAndAsksForStorageFirst() {
        shadowOf((Application) ctx()).grantPermissions(STORAGE);
        // No rows were inserted, so both buttons must stop at a toast and open no dialog.
        FamilyFriendsActivity empty = Robolectric.buildActivity(FamilyFriendsActivity.class).setup().get();
        empty.findViewById(R.id.backup_family_friends).performClick();
        assertEquals("No data found to back up", ShadowToast.getTextOfLatestToast());
        empty.findViewById(R.id.restore_family_friends).performClick();
        assertEquals("No backup found to restore", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Without storage permission backup asks for it, and opens its dialog once granted.
        shadowOf((Application) ctx()).denyPermissions(STORAGE);
        addPerson("Ann", new LocalDate(1990, 3, 15), "Birthday");
        FamilyFriendsActivity list = Robolectric.buildActivity(FamilyFriendsActivity.class).setup().get();
        list.findViewById(R.id.backup_family_friends).performClick();
        // 160 is the request code the activity asks with, and the same code is passed back when
        // the grant is delivered.
        assertEquals(160, shadowOf(list).getLastRequestedPermission().requestCode);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf((Application) ctx()).grantPermissions(STORAGE);
        // Calling the callback directly plays the user's answer; once it arrives, the backup
        // dialog is expected to open.
        list.onRequestPermissionsResult(160, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // An empty file name writes nothing.
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        String[] files = backupDir().list();
        // list() returns null when the folder was never created; a null folder and an empty one
        // both pass.
        assertFalse(files != null && files.length > 0);
    }
}
