/*
 * An AutoCompleteTextView that suggests entries from a list by substring and by PinyinTool search.
 * setAutoCompleteList stores the list, loads it into PinyinTool and calls init, so suggestions
 * appear only after that call. On each edit the adapter is cleared and refilled: each pinyin match
 * is expanded to the list entries containing it, then entries containing the typed text are added,
 * and the dropdown opens. Item clicks and focus changes go to an optional
 * OnUniversityFocusChangeListener.
 */
package com.symedor.survey.weight;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.symedor.common.util.ListUtils;
import com.symedor.survey.adapter.AutoTextViewAdapter;
import com.symedor.survey.entity.PinyinTool;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class UniversityInputTextView extends AutoCompleteTextView {
	private Context mContext = null;
	private ArrayList<String> mAutoCompleteList = null;
	private boolean mAutoComplete = true;
	private OnUniversityFocusChangeListener mOnUniversityFocusChangeListener = null;

	public UniversityInputTextView(Context context) {
		this(context, null);
	}
	public UniversityInputTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}



	public void setOnUniversityFocusChangeListener(
			OnUniversityFocusChangeListener universityFocusChangeListener) {
		mOnUniversityFocusChangeListener = universityFocusChangeListener;
	}

	/**
	 * When false, afterTextChanged still clears the adapter but adds nothing, so the suggestions
	 * empty out.
	 */
	public void setAutoComplete(boolean autoComplete) {
		this.mAutoComplete = autoComplete;
	}

	public void setAutoCompleteList(ArrayList<String> autoCompleteList) {
		// A list that ListUtils.isEmpty reports empty is replaced by a new empty list, so
		// mAutoCompleteList is non-null after this call.
		this.mAutoCompleteList = ListUtils.isEmpty(autoCompleteList)?new ArrayList<String>():autoCompleteList;
		
		try {
			PinyinTool.setData(mAutoCompleteList);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		
		init();
	}

   
 
	/**
	 * Empty input adds nothing. The test is String.contains, a case-sensitive substring match:
	 * "Uni" matches "State University" but "uni" does not.
	 */
	private void autoAddUniversities(AutoTextViewAdapter adapter,String input) {
		if (input.length()>0&&mAutoCompleteList!=null) {
			for (int i = 0; i < mAutoCompleteList.size(); i++) {
				String university = mAutoCompleteList.get(i); 
				if(university.contains(input)){
					adapter.addData(mAutoCompleteList.get(i));
				}
			}
		}
	}
	  
	/**
	 * The adapter starts with no data and is filled only by the TextWatcher below.
	 */
	private void init() {
		final AutoTextViewAdapter adapter = new AutoTextViewAdapter(mContext,
				null);

		setAdapter(adapter); 
 
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mOnUniversityFocusChangeListener != null) {
					mOnUniversityFocusChangeListener.onItemClick(position);
				}
			}
		});

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// A click opens the dropdown when text exists and it is closed; otherwise it
					// closes it.
					if (mContext != null && !isPopupShowing()
							&& getText().length() > 0) {
						showDropDown();
					} else {
						dismissDropDown();
					}
				}catch(Exception e){}
			}
		});

		setOnFocusChangeListener(new OnFocusChangeListener() { 
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				try{
					if (hasFocus && mContext != null && !isPopupShowing()
							&& getText().length() > 0) {
						showDropDown();
					} else {
						dismissDropDown();
					}
				}catch(Exception ex){}
				 

				if (mOnUniversityFocusChangeListener != null) {
					mOnUniversityFocusChangeListener.onFocusChange(v, hasFocus);
				}
			}
		});

		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				adapter.clearData();
				// Spaces are removed before matching, so "bei jing" is searched as "beijing".
				String input = s.toString().replace(" ", "");
				if (mAutoComplete&&input.length() > 0 ) {					
					String university = null;
					List<String> matches=PinyinTool.search(input);
					for (int i = 0, size = matches.size(); i < size; i++) {
						 
						for (int j = 0, size2 = matches.size(); j < size2; j++) {
							// Each outer pass leaves university at matches.get(i), so every match
							// is expanded once.
							university=matches.get(i);
						}
						autoAddUniversities(adapter,university);
					}
					// Runs after the pinyin pass, so entries containing the raw input come after
					// the pinyin-derived ones.
					autoAddUniversities(adapter,input);
					adapter.notifyDataSetChanged();
					
					try{
					if (mContext != null && !isPopupShowing()) {
						showDropDown();
					} 
					}catch(Exception ex){}
					
					 
				}
			}
		});
		// Suggestions may show from the first typed character.
		setThreshold(1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public interface OnUniversityFocusChangeListener {
		void onFocusChange(View v, boolean hasFocus);

		void onItemClick(int position);
	}
}
