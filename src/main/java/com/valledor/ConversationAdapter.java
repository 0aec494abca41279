/*
 * Turns ConversationActivity.ConversationItem entries into conversation_statement rows, with every
 * row disabled so none responds to taps. For a statement, the TextView is first passed to the
 * BitmapLoader by index or by id. It then gets the speaker, a separator and the text as one
 * spannable string with separate colour spans. Other rows have their compound drawables cleared
 * and show only the text.
 */
package com.valledor;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.activity.ConversationActivity;

import java.util.ArrayList;

public final class ConversationAdapter extends ArrayAdapter<ConversationActivity.ConversationItem> {

	private final BitmapLoader styler;
	public ConversationAdapter(
			Context activity,
			ArrayList<ConversationActivity.ConversationItem> statements,
			BitmapLoader styler) {

		super(activity, 0, statements);
		this.styler = styler;
	}

	/**
	 * Together with isEnabled returning false for every index, this makes the list treat no row as
	 * selectable or clickable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int index) {
		return false;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		final ConversationActivity.ConversationItem it = getItem(index);

		View view = convertView;
		if (view == null) {
			view = View.inflate(getContext(), R.layout.conversation_statement, null);
		}

		final TextView txt = (TextView) view.findViewById(R.id.conversation_text);

		if (it.isStatement()) {

			final Resources res = getContext().getResources();
			
			if (it.byIndex) {
				styler.setTextByIndex(res, txt, it.textRef);
			}
			else {
				styler.setTextById(res, txt, it.textRef);
			}

			// The speaker span covers 0 to speaker.length(), and the text span starts one
			// character later; a textColor of 0 keeps the default colour. Example: speaker "Li"
			// gives a speaker span over 0–2 and a text span from 3 to the end.
			txt.setText(it.speaker + LogTags.decode("") + it.text, TextView.BufferType.SPANNABLE);

			final Spannable spn = (Spannable) txt.getText();
			spn.setSpan(new ForegroundColorSpan(it.speakerColor), 0, it.speaker.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (it.textColor != 0) {
				spn.setSpan(new ForegroundColorSpan(it.textColor), it.speaker.length() + 1, spn.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		else {
			txt.setCompoundDrawables(null, null, null, null);

			if (it.textColor != 0) {
				txt.setText(it.text, TextView.BufferType.SPANNABLE);
				final Spannable spn = (Spannable) txt.getText();
				spn.setSpan(new ForegroundColorSpan(it.textColor), 0, it.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else {
				txt.setText(it.text);
			}
		}

		return view;
	}
}
