/*
 * Drives the language picker through its UI and checks both the stored "languagePref" value and
 * the locale the process then uses. Each test calls pick, which builds the picker, taps a row by
 * adapter position and presses Next. The assertions then read the default shared preferences,
 * Locale.getDefault() and the application resources. The second test picks twice, so the locale
 * left by its first pick is still in place for its second.
 */
package com.welberel.agecalculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /** Opens the language screen, taps a row and Next. */
    private static LanguageActivity pick(int position) {
        // setup() takes the activity through create, start and resume, so its list is laid out
        // before any row is looked up.
        LanguageActivity a = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view_list);
        list.scrollToPosition(position);
        // Scrolling only posts layout work. Idling the main looper lets the RecyclerView bind the
        // row, so the view holder lookup finds rows that started off screen.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        a.findViewById(R.id.change_language_next).performClick();
        return a;
    }

    private static String languagePref(Activity a) {
        // "?" as the fallback makes a missing key fail the equality checks instead of matching the
        // empty system-default code.
        return PreferenceManager.getDefaultSharedPreferences(a).getString("languagePref", "?");
    }

    @Test
    public void tappedLanguageIsStoredAndApplied() {
        LanguageActivity language = pick(2); // Deutsch
        assertEquals("de", languagePref(language));
        assertEquals("de", Locale.getDefault().getLanguage());
        // The application context is checked too, because screens opened after the picker read
        // their resources from it rather than from the picker activity.
        assertEquals("de", language.getApplicationContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Weekday and month names in the main screen's drawer header follow the language.
        MainActivity main = StartAppTest.follow(language, MainActivity.class);
        LocalDate today = new LocalDate();
        String header = ((TextView) ((NavigationView) main.findViewById(R.id.nav_view))
                .getHeaderView(0).findViewById(R.id.date_tv)).getText().toString();
        // The header puts the short month name first and the weekday name last. startsWith and
        // endsWith check both without fixing the format of the date between them, and the header
        // is passed as the message so a failure shows the real text.
        assertTrue(header, header.endsWith(today.dayOfWeek().getAsText(Locale.GERMAN)));
        assertTrue(header, header.startsWith(today.monthOfYear().getAsShortText(Locale.GERMAN)));
    }

    @Test
    public void regionCodeAndSystemDefault() {
        pick(6); // Português (Brasil), "pt-rBR"
        // This row's code has a region part, so the default locale must carry country BR as well
        // as language pt, not only the language.
        assertEquals(new Locale("pt", "BR"), Locale.getDefault());
        // System default (empty code) restores the locale the app started with.
        assertEquals("", languagePref(pick(0)));
        // Locale.US is the locale the test JVM started with, so the empty code must undo the pt-BR
        // set just before.
        assertEquals(Locale.US, Locale.getDefault());
    }
}
