/*
 * Lists the saved customer summaries from CustomerDatabase and lets the user back up the database
 * file to, or restore it from, the directory that DateHelper.getBackupDir returns. onCreate reads
 * the "order_by" and "sort_by" preferences, loads the summaries in that order and hands them to a
 * CustomerAdapter. It also makes this activity the click listener for six buttons. Backup and
 * restore first check storage permissions; if a request is issued, onRequestPermissionsResult
 * resumes the flow by request code (159 for restore, 160 for backup). Changing order or sort, or
 * restoring, finishes this activity and starts a fresh one, so onCreate queries the data again.
 */
package com.welberel.agecalculator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welberel.agecalculator.adapter.CustomerAdapter;
import com.welberel.agecalculator.data.CustomerDatabase;
import com.welberel.agecalculator.data.CustomerSummary;
import com.welberel.agecalculator.utility.DateHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FamilyFriendsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in showFamilyList only when the layout has the recycler view; toggleExpandDetails
     * redraws its rows.
     */
    CustomerAdapter adapter;
    /**
     * Loaded once in onCreate; the backup button offers a backup only when
     * DateHelper.isNullOrEmpty says this list has entries.
     */
    List<CustomerSummary> familyMembers;
    ImageButton expandButton;
    /**
     * Backup file names for the restore dialog; onClick and onRequestPermissionsResult write it
     * just before showRestoreDialog reads it.
     */
    CharSequence[] fileNames;

    /**
     * Returns true only when it has just issued a permission request, so the caller must stop and
     * wait for onRequestPermissionsResult with the same requestCode. It returns false when both
     * permissions are already granted, or below API 23, where storage permissions are granted at
     * install time.
     */
    private boolean checkAndRequestStoragePermissions(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If either permission is missing, both are requested together.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                requestPermissions(permissions, requestCode);
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the database file byte for byte into the backup directory under the given name. It
     * returns true on success and false if the directory could not be created or any step threw.
     * It shows the success toast itself, while the caller shows the failure toast.
     */
    private boolean backupDatabase(String databaseName, String backupFileName) {
        boolean isDirAvailable = false;

        String dbPath = getDatabasePath(databaseName).toString();

        // Check if backup directory exist if not then create this directory
        if (!DateHelper.getBackupDir().exists()) {
            // mkdir creates only the last path segment, so if a parent directory is missing it
            // returns false and the copy is skipped.
            isDirAvailable = DateHelper.getBackupDir().mkdir();
        } else {
            isDirAvailable = true;
        }

        if (isDirAvailable) {
            try {
                File database = new File(dbPath);
                FileInputStream fis = new FileInputStream(database);

                File backupFile = new File(DateHelper.getBackupDir(), backupFileName);
                // FileOutputStream truncates an existing file, so reusing a backup name overwrites
                // that backup.
                OutputStream output = new FileOutputStream(backupFile);

                // transfer bytes from the inputfile to the output file
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of file, which ends the loop; a 2500-byte file is copied
                // as 1024, 1024 and 452 bytes.
                while ((length = fis.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }

                // Close the streams
                output.flush();
                output.close();
                fis.close();

                // Asks the media scanner to index the new file so it becomes visible to other
                // apps.
                MediaScannerConnection.scanFile(this,
                        new String[]{ backupFile.getPath() }, null, null);

                Toast.makeText(this,
                        getResources().getString(R.string.backup_done_success), Toast.LENGTH_SHORT)
                        .show();
            } catch (Exception ee) {
                // Any exception during the copy turns the result into a failure report.
                isDirAvailable = false;
                ee.printStackTrace();
            }
        }
        return isDirAvailable;
    }

    /**
     * Asks for a backup file name and runs the backup when OK is pressed. Whatever the user types
     * is used as the file name as it stands, with no trimming or extension added.
     */
    private void showBackupDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.backup));
        // The empty listener is enough, because AlertDialog buttons dismiss the dialog after their
        // listener runs.
        alertDialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // Inflating with a null root is fine here because the dialog supplies the parent; the
        // annotation silences the lint warning about it.
        @SuppressLint("InflateParams")
        final View view = getLayoutInflater().inflate(R.layout.dialog_backup_file, null);
        alertDialogBuilder.setView(view);
        final EditText editTextBackupFile =
                view.findViewById(R.id.backup_file_name);
        editTextBackupFile.requestFocus();

        alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String fileName = editTextBackupFile.getText().toString();
                        // An empty name short-circuits the call, so nothing is written and no
                        // toast is shown.
                        if (!fileName.isEmpty() && !backupDatabase("AgeCalculator", fileName)) {
                            Toast.makeText(FamilyFriendsActivity.this,
                                    getResources().getString(R.string.backup_failed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        final Dialog dialog = alertDialogBuilder.create();
        // Touching outside does not close the dialog; the buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Overwrites the live database file with the chosen backup, then restarts this activity so the
     * list is read again from the restored data. Any exception is logged and shown as a failed
     * restore, and then no restart happens.
     */
    private void restoreDatabase(String databaseName, String backupFileName) {
        String dbPath = getDatabasePath(databaseName).toString();
        try {
            File backupFile = new File(DateHelper.getBackupDir(), backupFileName);
            FileInputStream is = new FileInputStream(backupFile);

            // Opening the stream truncates the live database file before the first byte of the
            // backup is written.
            OutputStream output = new FileOutputStream(dbPath);

            // Transfer bytes from the inputfile to the output file
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }

            // Close the streams
            output.flush();
            output.close();
            is.close();

            Toast.makeText(this, getResources().getString(R.string.restore_done_success),
                    Toast.LENGTH_SHORT)
                    .show();

            // Finishing first removes this instance from the back stack; the new instance rereads
            // the restored data in onCreate.
            finish();
            startActivity(new Intent(getApplicationContext(), FamilyFriendsActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception ee) {
            ee.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.restore_failed),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Returns the names of all entries in the backup directory. It returns null when a permission
     * request was just issued, when the directory is missing, or when it lists nothing, and
     * callers treat null as nothing to restore.
     */
    private CharSequence[] listBackupFiles() {
        int requestCode = 159;
        if (checkAndRequestStoragePermissions(requestCode)) {
            return null;
        }
        if (DateHelper.getBackupDir().exists()) {
            // listFiles returns null if the path is not a directory or cannot be read. It includes
            // subdirectory names, and the order of entries is not defined.
            File[] files = DateHelper.getBackupDir().listFiles();
            if (files != null && files.length > 0) {
                List<CharSequence> list = new ArrayList<>();
                for (File file : files) {
                    list.add(file.getName());
                }
                // The zero-length array only supplies the element type; toArray allocates a
                // correctly sized one.
                return list.toArray(new CharSequence[0]);
            }
        }
        return null;
    }

    /**
     * Offers the order-by choices. items holds the shown labels and values holds the stored
     * strings at the same indices.
     */
    private void showOrderByDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.order_by));
        alertDialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        final String[] items = getResources().getStringArray(R.array.order_by_fields);
        final String[] values = getResources().getStringArray(R.array.order_by_value);
        String order_by = getPreference("string", "order_by");
        // indexOf gives -1 when the stored value is not in the values array, and then no item is
        // preselected.
        alertDialogBuilder.setSingleChoiceItems(items, Arrays.asList(values).indexOf(order_by),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setPreference("string", "order_by", values[which]);

                        // Restarting is how the new order takes effect, because the list is
                        // queried only in onCreate.
                        finish();
                        startActivity(new Intent(getApplicationContext(), FamilyFriendsActivity.class));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        dialog.dismiss();
                    }
                });

        final Dialog dialog = alertDialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Lists fileNames with the first one preselected; tapping any name restores it at once, with
     * no further confirmation.
     */
    private void showRestoreDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.restore));
        alertDialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        alertDialogBuilder.setSingleChoiceItems(fileNames, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // restoreDatabase restarts this screen itself once the copy succeeds.
                restoreDatabase("AgeCalculator", fileNames[which].toString());

                dialog.dismiss();
            }
        });

        final Dialog dialog = alertDialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same flow as showOrderByDialog, but for the "sort_by" preference and the sort_by_value
     * array.
     */
    private void showSortByDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.sort_by));
        alertDialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        final String[] items = getResources().getStringArray(R.array.sort_by_fields);
        final String[] values = getResources().getStringArray(R.array.sort_by_value);
        String sortBy = getPreference("string", "sort_by");
        alertDialogBuilder.setSingleChoiceItems(items, Arrays.asList(values).indexOf(sortBy),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setPreference("string", "sort_by", values[which]);

                        finish();
                        startActivity(new Intent(getApplicationContext(), FamilyFriendsActivity.class));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        dialog.dismiss();
                    }
                });

        final Dialog dialog = alertDialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Builds a new adapter for each call and replaces whatever the recycler view showed before.
     */
    void showFamilyList(List<CustomerSummary> familyMembers) {
        RecyclerView recyclerView = findViewById(R.id.recycler_view_list);

        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new CustomerAdapter(familyMembers, this);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Flips the stored expand flag, shows the icon for the new state, and makes every row rebind
     * via notifyDataSetChanged.
     */
    void toggleExpandDetails() {
        boolean isExpandFamilyDetailsPref = getBooleanPreference("isExpandFamilyDetailsPref");
        setBooleanPreference("isExpandFamilyDetailsPref", !isExpandFamilyDetailsPref);
        updateExpandIcon(!isExpandFamilyDetailsPref);
        adapter.notifyDataSetChanged();

    }

    /**
     * true shows the collapse icon and false shows the expand icon, so the icon offers the
     * opposite of the current state.
     */
    void updateExpandIcon(boolean isExpandFamilyDetailsPref) {
        expandButton.setImageResource(isExpandFamilyDetailsPref ? R.drawable.ic_switch_collapse : R.drawable.ic_switch_expand);
    }

    @Override
    public void onClick(View v) {
        CharSequence[] backupFiles;
        switch (v.getId()) {

            case R.id.add_family:
                // Finishing this activity means going back from registration does not return to
                // this list.
                startActivity(new Intent(this, RegistrationActivity.class));
                finish();

                break;
            case R.id.backup_family_friends:
                // Request code 160 ties this permission request to the backup branch of
                // onRequestPermissionsResult.
                if (!DateHelper.isNullOrEmpty(familyMembers)) {
                    int requestCode = 160;
                    if (checkAndRequestStoragePermissions(requestCode)) {
                        return;
                    }
                    showBackupDialog();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_data_found_backup), Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            case R.id.expand_details:
                toggleExpandDetails();
                break;

            case R.id.restore_family_friends:
                // A null result covers a missing or empty directory and a pending permission
                // request alike.
                backupFiles = listBackupFiles();
                fileNames = backupFiles;
                if (backupFiles != null) {
                    showRestoreDialog();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_data_found_restore), Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            case R.id.order_by:
                showOrderByDialog();
                break;

            case R.id.sort_by:
                showSortByDialog();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_friends);

        // MainActivity writes the first-launch defaults "Name" and "asc" for these two
        // preferences.
        String order_by = getPreference("string", "order_by");
        String sortBy = getPreference("string", "sort_by");

        CustomerDatabase customerDatabase = new CustomerDatabase(this);
        familyMembers = customerDatabase.getSummaries(order_by, sortBy);
        showFamilyList(familyMembers);

        ImageButton addFamily = findViewById(R.id.add_family);
        addFamily.setOnClickListener(this);
        setTooltipFromDescription(addFamily);

        expandButton = findViewById(R.id.expand_details);
        expandButton.setOnClickListener(this);
        setTooltipFromDescription(expandButton);

        ImageButton orderByButton = findViewById(R.id.order_by);
        orderByButton.setOnClickListener(this);
        setTooltipFromDescription(orderByButton);

        ImageButton sortByButton = findViewById(R.id.sort_by);
        sortByButton.setOnClickListener(this);
        setTooltipFromDescription(sortByButton);

        ImageButton backupFamily = findViewById(R.id.backup_family_friends);
        backupFamily.setOnClickListener(this);
        setTooltipFromDescription(backupFamily);

        ImageButton restoreFamily = findViewById(R.id.restore_family_friends);
        restoreFamily.setOnClickListener(this);
        setTooltipFromDescription(restoreFamily);

        // Sets the icon from the stored flag so it is correct before any click.
        updateExpandIcon(getBooleanPreference("isExpandFamilyDetailsPref"));
    }

    /**
     * Only the first result is checked, which is WRITE_EXTERNAL_STORAGE as requested first. A
     * grant resumes the interrupted action, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 159: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fileNames = listBackupFiles();
                    showRestoreDialog();
                }
                break;
            }
            case 160: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showBackupDialog();
                }
                break;
            }
        }
    }
}
