/*
 * Base fragment for screens that can share their results as an image, and home of a text watcher
 * that masks date input. The share path begins at shareImage, which asks for storage permissions
 * when they are missing and then stops; onRequestPermissionsResult calls shareImage again once all
 * requested permissions are granted. The screen is drawn into a full-height bitmap, written as a
 * PNG to the shared image store, and its URI is sent through a share chooser. Preference helpers
 * read the share-button and 24-hour settings.
 */
package com.welberel.agecalculator.about;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welberel.agecalculator.R;

import java.io.OutputStream;

public class ShareableFragment extends Fragment {

    /**
     * Defaults to true, so the share button shows until the user turns it off.
     */
    boolean isShareButtonEnabled() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        return sharedPreferences.getBoolean("pref_show_share_button", true);
    }

    /**
     * Returns true only when a permission request was just sent, telling the caller to wait for
     * the result callback; before API 23 there are no runtime permissions, so it returns false.
     */
    private boolean requestStoragePermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        if (ContextCompat.checkSelfPermission(
                requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                        requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            // The same request code is checked in onRequestPermissionsResult to tie the answer
            // back to this request.
            requestPermissions(new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 161);
            return true;
        }
        return false;
    }

    /**
     * Turns a theme attribute into a color through its resource id; if that id cannot be loaded,
     * for example when the attribute holds no resource reference, white is used.
     */
    private static int resolveColorAttribute(Context c, int colorAttrId) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = c.getTheme();
        theme.resolveAttribute(colorAttrId, typedValue, true);
        int colorRes = typedValue.resourceId;
        int color = Color.WHITE;

        try {
            //noinspection deprecation
            color = c.getResources().getColor(colorRes);
        } catch (Resources.NotFoundException ignored) {
        }

        return color;
    }

    /**
     * Unset keys read as false.
     */
    private boolean getBooleanPreference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(
                this.getContext()).getBoolean(key, false);
    }

    private Bitmap captureScrollView(View view) {
        // An ARGB_8888 bitmap starts transparent, so the inner layout gets the theme background to
        // make the saved image opaque.
        RelativeLayout relativeLayout = requireActivity().findViewById(R.id.inside_scroll_view);
        relativeLayout.setBackgroundColor(
                resolveColorAttribute(requireContext(), R.attr.colorBackground)
        );

        ScrollView scrollView = requireActivity().findViewById(R.id.scroll_view);
        // Size comes from the scroll view's child, so the bitmap covers the full content height
        // and not just the visible part.
        int height = scrollView.getChildAt(0).getHeight();

        Bitmap bitmap = Bitmap.createBitmap(
                scrollView.getChildAt(0).getWidth(),
                height,
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    void showTooltip(View btn) {
        TooltipCompat.setTooltipText(btn, btn.getContentDescription());
    }

    void shareImage(View view) {
        if (requestStoragePermissions()) {
            return;
        }

        Context context = requireActivity().getApplicationContext();

        Bitmap image = captureScrollView(view);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.TITLE, "title");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

        Uri uri = context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
        );
        OutputStream outstream;
        try {
            outstream = context.getContentResolver().openOutputStream(uri);
            // PNG is lossless, so the quality argument of 0 is ignored.
            image.compress(Bitmap.CompressFormat.PNG, 0, outstream);

            if (outstream != null) {
                outstream.close();
            }
        } catch (Exception e) {
            System.err.println(e.toString());
        }

        // The chooser receives the content URI of the image just stored.
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_calculations)));

    }

    boolean is24HourFormat() {
        return this.getBooleanPreference("pref_24_hour_time_format");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Any single denial stops here, so sharing goes ahead only when every requested permission
        // was granted.
        if (requestCode == 161 && grantResults != null && grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            // permissions granted, proceed to share image calculation.
            shareImage(requireActivity().findViewById(R.id.scroll_view));
        }
    }

    /**
     * Inserts the mask's fixed separator characters while the user types; '#' marks a position for
     * a typed character.
     */
    @SuppressWarnings("EmptyMethod")
    public static class DateMaskWatcher implements TextWatcher {
        private boolean isFormatting = false;
        private boolean isDeleting = false;
        private final String mask;

        public DateMaskWatcher(String mask) {
            this.mask = mask;
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void afterTextChanged(Editable s) {
            // isFormatting stops the edits made below from formatting again, and isDeleting leaves
            // backspacing alone so a deleted separator is not put straight back.
            if (isFormatting || isDeleting) {
                return;
            }

            isFormatting = true;

            int length = s.length();
            // With a mask like ##/##/####, typing "12" has length 2 where the mask holds '/', so
            // "12/" results.
            if (length != 0 && length < mask.length()) {
                if (mask.charAt(length) != '#') {
                    s.append(mask.charAt(length));
                } else if (mask.charAt(length - 1) != '#') {
                    // Typed text that skips a separator, such as "123" against that mask, gets the
                    // separator inserted before its last character, giving "12/3".
                    s.insert(length - 1, mask, length - 1, length);
                }
            }

            isFormatting = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
            // Removing more characters than are added, as a backspace does, counts as deleting.
            this.isDeleting = count > after;
        }
    }

}
