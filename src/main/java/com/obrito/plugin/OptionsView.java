/*
 * Shows a single-choice list of statement delivery options, either electronic or paper, with a
 * title, labels, a terms link, a step indicator and a Next button. The screen is built in the
 * constructor, and `applyStrings` fills its texts, colours and the two options from
 * `PlugInConfig`. `OptionAdapter` turns the `Option` list into radio-button rows. Row clicks, the
 * Next button and the terms link go to one `OptionListener`, which must be set with `setListener`
 * before any of them can reach it. The Next button stays disabled until a row is checked.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.obrito.plugin.widget.StepProgressView;

import java.util.ArrayList;
import java.util.List;

public class OptionsView extends LinearLayout {

	/**
	 * Holds one row's label and whether it stands for electronic statements, which callers can
	 * read back through `getSelectedOption`.
	 */
	public static class Option {

		private final String text;
		private final boolean electronic;

		public Option(String text, boolean electronic) {
			this.text = text;
			this.electronic = electronic;
		}

		public String getText() { return this.text; }
		public boolean isElectronic() { return this.electronic; }

	}

	public interface OptionListener extends ScreenFactory {
    	void onOptionSelected(int position);
    	void onNextClick();
    	void onTermsClick();
	}

	/**
	 * Supplies the rows to the `ListView`. Every read and write of `options` holds that list's
	 * monitor, so a count and a lookup never see a half-replaced list.
	 */
	static class OptionAdapter extends BaseAdapter {

    	final LayoutInflater inflater;
	    final List<Option> options = new ArrayList< >();
	    /**
	     * Stays null until `setTintList` is called, and while it is null the rows keep the radio
	     * button's default colours.
	     */
	    ColorStateList tintList = null;

    	OptionAdapter(Context context) {
        	inflater = LayoutInflater.from(context);
    	}

    	void setTintList(ColorStateList tintList) {
    		this.tintList = tintList;
	    }

    	/**
    	 * A null list is treated as empty, so the list view shows no rows. `notifyDataSetChanged`
    	 * is called while the lock is held, which makes the list redraw from the new contents.
    	 */
    	void setOptions(List<Option> list) {
        	if (list == null) {
            	list = new ArrayList<>();
        	}
        	synchronized (options) {
            	options.clear();
            	options.addAll(list);
            	notifyDataSetChanged();
        	}
    	}

		@Override
		public int getCount() {
			synchronized (options){
				return options.size();
			}
		}

		/**
		 * Returns null for any position outside the list instead of throwing. One case is -1,
		 * which `getCheckedItemPosition` returns when no row is checked.
		 */
		public Option getOption(int position) {
			synchronized (options) {
				Option option = null;
				try {
					option = options.get(position);
				} catch (Throwable ignore) { }
				return option;
			}
		}

		@Override
		public Object getItem(int position) {
			return getOption(position);
		}

		/**
		 * The long passed here is expected to uniquely identify the item
		 */
		@Override
		public long getItemId(int position) {
			// Uses the row position as the id, which stays stable only because the options are
			// always replaced as a whole and not edited in place.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Option option = getOption(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sypi_select_statement_item, parent, false);
				final OptionViewHolder holder = new OptionViewHolder();
				holder.radioButton = convertView.findViewById(R.id.itemCheckBox);
				holder.optionText = convertView.findViewById(R.id.tvOption);
				convertView.setTag(holder);
			}

			final OptionViewHolder holder = (OptionViewHolder) convertView.getTag();
			holder.optionText.setText(option.getText());

			final ColorStateList tintList = this.tintList;
			if (tintList != null) {
				CompoundButtonCompat.setButtonTintList(holder.radioButton, tintList);
			}

			return convertView;
		}

	}

	static class OptionViewHolder {

    	AppCompatRadioButton radioButton;
    	TextView optionText;

	}

	private TextView titleLabel;
	private TextView requiredLabel;
	private TextView descriptionLabel;
	private AppCompatButton nextButton;
	private TextView termsLabel;
	private ListView optionList;
	private OptionAdapter optionAdapter;
	private ImageView selectIcon;

	private OptionListener listener = null;

	private View progressGroup;
	private StepProgressView stepProgress;

	public OptionsView(Context context) {
		super(context);
		initViews();
	}

    /**
     * Default layout params of full width and wrapped height are set only when the caller has
     * supplied none. The layout is inflated into this view, so the later `findViewById` calls find
     * its children.
     */
    private void initViews() {

        setOrientation(VERTICAL);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setLayoutParams(params);
        setGravity(Gravity.CENTER_HORIZONTAL);

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.sypi_select_statement_options, this, true);

        selectIcon = findViewById(R.id.icSelect);
	    titleLabel = findViewById(R.id.tvTitle);
		requiredLabel = findViewById(R.id.tvRequired);
		descriptionLabel = findViewById(R.id.tvLabel);
		termsLabel = findViewById(R.id.tvTerms);
		optionList = findViewById(R.id.optionList);
		nextButton = findViewById(R.id.btnNext);
		progressGroup = findViewById(R.id.stepProgressGroup);
		stepProgress = findViewById(R.id.stepProgressView);

		optionAdapter = new OptionAdapter(getContext());
		optionList.setAdapter(optionAdapter);
		// Single-choice mode makes the list track one checked row, which `getSelectedOption`,
		// `setSelectedOption` and the Next button state all depend on.
		optionList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		optionList.setOnItemClickListener(itemClickListener);
		optionList.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of child view
				OptionsView.this.requestDisallowInterceptTouchEvent(true);
				// Returns false so the list still handles the touch itself, while the call above
				// stops a scrolling ancestor from taking over the gesture.
				return false;
			}
		});

		nextButton.setOnClickListener(nextClickListener);

	    applyStrings();

    }

    /**
     * Can be called again after construction. Each call rebuilds both options and re-reads the
     * enabled state of Next from the list's current check.
     */
    public void applyStrings() {
	    final PlugInConfig config = PlugInConfig.getInstance();

	    titleLabel.setText(config.getString("apply_ebilling_title_label_text", "Select statement options"));
	    ColorStyles.applyFontColor(titleLabel);

	    requiredLabel.setText(config.getString("apply_ebilling_required_label_text", "REQUIRED"));
	    ColorStyles.applyFontColor(requiredLabel);

	    descriptionLabel.setText(config.getString("apply_ebilling_label_text", "Save paper and receive an email with your latest statement details"));
	    ColorStyles.applyFontColor(descriptionLabel);

		final int color = ColorStyles.getLinkColor("apply_ebilling_terms_link_text_color");
		ColorStyles.applyClickableSpan(termsLabel, termsSpan, config.getString("apply_ebilling_terms_link_text", "Terms and Conditions"), color);

	    // Next is enabled only when a row is already checked, because -1 means no row is selected.
	    nextButton.setEnabled(optionList.getCheckedItemPosition() != -1);
	    nextButton.setText(config.getString("apply_ebilling_next_button_text", "Next: Add Authorized User"));
	    ColorStyles.applyButtonColors(nextButton, "apply_ebilling_next_button_color", "apply_ebilling_next_button_text_color");
	    optionAdapter.setTintList(ColorStyles.getButtonTintList("apply_ebilling_option_color"));

	    StepProgressView.applyNavStyle(stepProgress, progressGroup);

		final List<Option> options = new ArrayList<>();
		// Keeps the order electronic first and paper second, because `setSelectedOption` maps true
		// to position 0 and false to position 1.
		options.add(new Option(config.getString("apply_ebilling_ebill_label_text", "I want electronic statements"), true));
		options.add(new Option(config.getString("apply_ebilling_paperbill_label_text", "No, I want paper statements"), false));
		optionAdapter.setOptions(options);
		optionList.invalidate();

		final int color1 = ColorStyles.getButtonColor("apply_ebilling_option_icon_color");
	    selectIcon.setColorFilter(color1);

    }

    public void setStepNames(List<String> stepNames) {
    	stepProgress.setStepNames(stepNames);
    	// Always marks step 1 as current, whatever names are passed in.
    	stepProgress.setCurrentStep(1);
    }

    public Option getSelectedOption() {
		final int position = optionList.getCheckedItemPosition();
		return optionAdapter.getOption(position);
    }

	/**
	 * Null means no preference and leaves both the selection and the Next button unchanged. For
	 * example, `false` checks row 1, the paper option, and enables Next.
	 */
	public void setSelectedOption(Boolean electronicSelected) {
    	if (electronicSelected == null) {
    		return;
	    }
    	final int position = electronicSelected ? 0 : 1;
		optionList.setItemChecked(position, true);
		nextButton.setEnabled(true);
	}

    public void setListener(OptionListener optionListener) {
	    listener = optionListener;
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The Next button is enabled only when a listener is present, so clicks made before
			// `setListener` check the row but leave Next disabled.
			if (listener != null) {
				listener.onOptionSelected(position);
				nextButton.setEnabled(true);
			}
	    }

    };

    private final OnClickListener nextClickListener = new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		    if (listener != null) {
			    listener.onNextClick();
		    }
	    }

    };


    private final ClickableSpan termsSpan = new ClickableSpan() {

	    @Override
	    public void onClick(View widget) {
		    if (listener != null) {
			    listener.onTermsClick();
		    }
	    }

    };

}
