// Stand-in for the persistent-search library's SearchBox (com.quinny898.library.persistentsearch):
// a row [menu button][logo text / search field][mic button] with a list of matching suggestions
// below it, built in code from framework drawables.
package com.quinny898.library.persistentsearch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds its views in code and switches between a closed state, where the logo shows, and an open
 * state, where the field and suggestion list show. Tapping the logo or field, or typing, opens it;
 * a search action, an Enter key-down or a suggestion tap reports to the listener and closes it.
 * Suggestions are the added searchables, unique by title, whose title contains the typed text
 * ignoring case, rebuilt on each change. populateEditText sets text without opening the box or
 * rebuilding suggestions. The mic shows only after enableVoiceRecognition gets an activity, whose
 * result comes back under VOICE_RECOGNITION_CODE.
 */
public class SearchBox extends LinearLayout {
    public static final int VOICE_RECOGNITION_CODE = 1234;

    public interface MenuListener {
        void onMenuClick();
    }

    public interface SearchListener {
        void onSearchOpened();

        void onSearchClosed();

        void onSearchTermChanged(String term);

        void onSearch(String result);

        void onResultClick(SearchResult result);

        void onSearchCleared();
    }

    private final ImageButton menuButton;
    private final TextView logo;
    private final EditText editText;
    private final ImageButton micButton;
    private final LinearLayout suggestions;
    private final List<SearchResult> searchables = new ArrayList<SearchResult>();
    private MenuListener menuListener;
    private SearchListener searchListener;
    private Activity voiceActivity;
    private boolean searchOpen;
    private String previousText = "";
    private boolean populating;

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = dp(8);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        menuButton = newButton(context, android.R.drawable.ic_menu_sort_by_size, "Menu");
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onMenuClick();
                }
            }
        });
        row.addView(menuButton);

        OnClickListener opener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        };
        logo = new TextView(context);
        logo.setTextSize(20);
        logo.setPadding(pad, pad, pad, pad);
        logo.setOnClickListener(opener);
        row.addView(logo, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setVisibility(GONE);
        editText.setOnClickListener(opener);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                textChanged(s.toString());
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) {
                    return false;
                }
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    search();
                }
                return true;
            }
        });
        row.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        micButton = newButton(context, android.R.drawable.ic_btn_speak_now, "Voice search");
        micButton.setVisibility(GONE);
        micButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceRecognition();
            }
        });
        row.addView(micButton);

        suggestions = new LinearLayout(context);
        suggestions.setOrientation(VERTICAL);
        suggestions.setVisibility(GONE);
        addView(suggestions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private ImageButton newButton(Context context, int drawable, String description) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(drawable);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setContentDescription(description);
        button.setPadding(dp(8), dp(8), dp(8), dp(8));
        return button;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void textChanged(String text) {
        if (!populating) {
            openSearch();
        }
        if (searchListener != null) {
            searchListener.onSearchTermChanged(text);
            if (text.length() == 0 && previousText.length() > 0) {
                searchListener.onSearchCleared();
            }
        }
        previousText = text;
        if (!populating) {
            updateSuggestions();
        }
    }

    private void updateSuggestions() {
        suggestions.removeAllViews();
        String text = getSearchText().toLowerCase(Locale.ROOT);
        if (searchOpen && text.length() > 0) {
            for (final SearchResult result : searchables) {
                if (result.title != null && result.title.toLowerCase(Locale.ROOT).contains(text)) {
                    TextView item = new TextView(getContext());
                    item.setText(result.title);
                    item.setTextSize(16);
                    item.setPadding(dp(16), dp(12), dp(16), dp(12));
                    item.setCompoundDrawablesWithIntrinsicBounds(result.icon, null, null, null);
                    item.setCompoundDrawablePadding(dp(16));
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resultClicked(result);
                        }
                    });
                    suggestions.addView(item);
                }
            }
        }
        suggestions.setVisibility(suggestions.getChildCount() > 0 ? VISIBLE : GONE);
    }

    private void resultClicked(SearchResult result) {
        populateEditText(result.title);
        if (searchListener != null) {
            searchListener.onResultClick(result);
        }
        closeSearch();
    }

    private void search() {
        String text = getSearchText();
        if (searchListener != null) {
            searchListener.onSearch(text);
        }
        closeSearch();
    }

    private void openSearch() {
        if (searchOpen) {
            return;
        }
        searchOpen = true;
        logo.setVisibility(GONE);
        editText.setVisibility(VISIBLE);
        editText.requestFocus();
        if (searchListener != null) {
            searchListener.onSearchOpened();
        }
        updateSuggestions();
    }

    private void closeSearch() {
        if (!searchOpen) {
            return;
        }
        searchOpen = false;
        updateSuggestions();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        if (getSearchText().length() == 0) {
            editText.setVisibility(GONE);
            logo.setVisibility(VISIBLE);
        }
        if (searchListener != null) {
            searchListener.onSearchClosed();
        }
    }

    private void startVoiceRecognition() {
        if (voiceActivity == null) {
            return;
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            voiceActivity.startActivityForResult(intent, VOICE_RECOGNITION_CODE);
        } catch (ActivityNotFoundException e) {
            Log.w("SearchBox", "No speech recognizer available", e);
        }
    }

    public void setLogoText(String text) {
        logo.setText(text);
        editText.setHint(text);
    }

    public void setLogoTextColor(int color) {
        logo.setTextColor(color);
    }

    public void addSearchable(SearchResult result) {
        for (SearchResult existing : searchables) {
            if (existing.title == null ? result.title == null : existing.title.equals(result.title)) {
                return;
            }
        }
        searchables.add(result);
        updateSuggestions();
    }

    public void setMenuListener(MenuListener listener) {
        menuListener = listener;
    }

    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    public String getSearchText() {
        return editText.getText().toString();
    }

    /** Fills the box from code: the text shows in the field, the suggestion list stays closed. */
    public void populateEditText(String text) {
        populating = true;
        editText.setText(text);
        populating = false;
        editText.setSelection(editText.length());
        suggestions.setVisibility(GONE);
        if (getSearchText().length() > 0) {
            logo.setVisibility(GONE);
            editText.setVisibility(VISIBLE);
        }
    }

    public void enableVoiceRecognition(Activity activity) {
        voiceActivity = activity;
        micButton.setVisibility(activity != null ? VISIBLE : GONE);
    }
}
