/*
 * A dialog preference that holds a time of day as "HH:mm" text. setTime is the one path that
 * parses the text into selectedTime, persists it, updates dependents and refreshes the summary.
 * Initial values and restored instance state both go through it. getSummary shows the time with
 * the optional format pattern from XML, or otherwise in the system's time format.
 */
package com.welberel.agecalculator.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.welberel.agecalculator.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeDialogPreference extends DialogPreference {

	private final String formatPattern;
	private final SimpleDateFormat formatter;	// null when no format pattern is set
	private Date selectedTime;

	/**
	 * Shared by every instance for both parsing and saving. Locale.ROOT keeps the digits the same
	 * in any locale.
	 */
	static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ROOT);

	public TimeDialogPreference(final Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.dialogPreferenceStyle);
	}

	public TimeDialogPreference(final Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public TimeDialogPreference(final Context context, AttributeSet attrs, int defStyleAttr,int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Dialog_Preference_TimePicker, 0, 0);

		ta.getBoolean(R.styleable.Dialog_Preference_TimePicker_pickerIs24Hour, false);
		ta.getBoolean(R.styleable.Dialog_Preference_TimePicker_pickerShowSeconds, false);
		formatPattern = ta.getString(R.styleable.Dialog_Preference_TimePicker_pickerFormatPattern);
		// An absent or empty pattern leaves formatter null, so getSummary() falls back to DateUtils.
		formatter = formatPattern == null || formatPattern.isEmpty() ? null : new SimpleDateFormat(formatPattern, Locale.getDefault());

		ta.recycle();
	}

	public Date getTime() {
		return selectedTime;
	}

	public void setTime(String time) {
		try {
			selectedTime = timeFormat.parse(time);
		}
		catch (ParseException e) {
			// Text that is not in "HH:mm" form raises an unchecked AssertionError instead of
			// keeping the old time.
			throw new AssertionError(e);
		}
		// shouldDisableDependents() is compared before and after persistString(time) so that
		// notifyDependencyChange is called only when its result changes.
		boolean wasDisabled = shouldDisableDependents();
		persistString(time);
		boolean isDisabled = shouldDisableDependents();
		if (isDisabled != wasDisabled)
			notifyDependencyChange(isDisabled);
		// The summary is recomputed from the new selectedTime on each call.
		setSummary(getSummary());
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only an exact SavedState is unpacked; a subclass or any other state goes to the
		// superclass untouched.
		if (state == null  ||  !state.getClass().equals(SavedState.class)) {
			super.onRestoreInstanceState(state); //Not our state instance
			return;
		}
		SavedState s = (SavedState) state;
		super.onRestoreInstanceState(s.getSuperState());
		// Re-applies the saved time through setTime, which also persists it again.
		setTime(s.value);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		// When isPersistent() is true the superclass state is returned as is and no time is saved.
		if (isPersistent())
			return superState;
		final SavedState s = new SavedState(superState);
		// stored in the same "HH:mm" form that setTime parses
		s.value = timeFormat.format(selectedTime);
		return s;
	}

	@Override
	protected void onSetInitialValue(Object defaultValue) {
		// A null default reads the persisted string, or "00:00" if nothing is stored. A non-null
		// default is used directly and then persisted by setTime.
		setTime(defaultValue == null ? getPersistedString("00:00") : (String) defaultValue);
	}

	@Override
	public CharSequence getSummary() {
		// Example: the pattern "h:mm a" prints 21:05 as 9:05 PM in an English locale. Without a
		// pattern, DateUtils follows the device's 12- or 24-hour setting.
		return formatter != null  ?  formatter.format(getTime())
		                          :  DateUtils.formatDateTime(getContext(), getTime().getTime(), DateUtils.FORMAT_SHOW_TIME);
	}

	/**
	 * Instance state holding the selected time as "HH:mm".
	 */
	static class SavedState extends BaseSavedState {
		String value;

		/**
		 * Reads the superclass fields first and the string last, the same order in which
		 * writeToParcel writes them.
		 */
		SavedState(Parcel source) {
			super(source);
			value = source.readString();
		}

		SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(value);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

}
