package com.app.videostatusapp.SearchModule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.videostatusapp.utility.Utility;

/**
 * A search bar laid over the toolbar: back button, text box and clear button, built in code. It is
 * hidden until showSearch (or a tap on the menu item given to setMenuItem) and hidden again by
 * closeSearch or the back button. The search key of the keyboard submits the text as it is, empty
 * text included, so the listener decides what an empty query means.
 */
public class MaterialSearchView extends FrameLayout {

    private LinearLayout layoutSearchBar;
    private ImageButton btnBack;
    private EditText edtSearch;
    private ImageButton btnClose;
    private boolean isSearchOpen = false;
    private OnQueryTextListener onQueryTextListener;
    private SearchViewListener searchViewListener;

    public MaterialSearchView(Context context) {
        super(context);
        init(context);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int barHeight = Utility.convertDpToPixel(56, context);
        int buttonSize = Utility.convertDpToPixel(48, context);

        layoutSearchBar = new LinearLayout(context);
        layoutSearchBar.setOrientation(LinearLayout.HORIZONTAL);
        layoutSearchBar.setGravity(Gravity.CENTER_VERTICAL);
        layoutSearchBar.setBackgroundColor(Color.WHITE);

        btnBack = new ImageButton(context);
        btnBack.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(context));
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });

        edtSearch = new EditText(context);
        edtSearch.setBackgroundColor(Color.TRANSPARENT);
        edtSearch.setTextColor(Color.BLACK);
        edtSearch.setHint("Search");
        edtSearch.setSingleLine(true);
        edtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action, or Enter on a hardware keyboard (once, on key down).
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    onSubmitQuery();
                    return true;
                }
                return false;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The text box holds the focus, so its focus changes are passed on to a listener set on
        // this view.
        edtSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (getOnFocusChangeListener() != null) {
                    getOnFocusChangeListener().onFocusChange(MaterialSearchView.this, hasFocus);
                }
            }
        });

        btnClose = new ImageButton(context);
        btnClose.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(context));
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSearch.setText("");
            }
        });

        layoutSearchBar.addView(btnBack, new LinearLayout.LayoutParams(buttonSize, buttonSize));
        layoutSearchBar.addView(edtSearch, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        layoutSearchBar.addView(btnClose, new LinearLayout.LayoutParams(buttonSize, buttonSize));
        addView(layoutSearchBar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));

        setVisibility(GONE);
    }

    private void onSubmitQuery() {
        if (onQueryTextListener != null) {
            onQueryTextListener.onQueryTextSubmit(edtSearch.getText().toString());
        }
    }

    /**
     * This view has no voice button; the setting is accepted and has no effect.
     */
    public void setVoiceSearch(boolean voiceSearch) {
    }

    public void setBackIcon(Drawable drawable) {
        btnBack.setImageDrawable(drawable);
    }

    public void setCloseIcon(Drawable drawable) {
        btnClose.setImageDrawable(drawable);
    }

    public void setHintTextColor(int color) {
        edtSearch.setHintTextColor(color);
    }

    /**
     * This view shows no suggestions, so there is nothing to dismiss.
     */
    public void dismissSuggestions() {
    }

    /**
     * Before Android 10 the platform offers no way to set it, and the default cursor stays.
     */
    public void setCursorDrawable(int drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            edtSearch.setTextCursorDrawable(drawable);
        }
    }

    public void setEllipsize(boolean ellipsize) {
        if (ellipsize) {
            edtSearch.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    public boolean isSearchOpen() {
        return isSearchOpen;
    }

    public void showSearch() {
        if (isSearchOpen) {
            return;
        }
        setVisibility(VISIBLE);
        isSearchOpen = true;
        edtSearch.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(edtSearch, 0);
        }
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
        }
    }

    public void closeSearch() {
        if (!isSearchOpen) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
        }
        edtSearch.clearFocus();
        setVisibility(GONE);
        isSearchOpen = false;
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }

    /**
     * Puts the text in the box, cursor at its end; with submit true it is also submitted.
     */
    public void setQuery(CharSequence query, boolean submit) {
        edtSearch.setText(query);
        edtSearch.setSelection(edtSearch.getText().length());
        if (submit) {
            onSubmitQuery();
        }
    }

    /**
     * A tap on the item opens the search.
     */
    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showSearch();
                return true;
            }
        });
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }
}
