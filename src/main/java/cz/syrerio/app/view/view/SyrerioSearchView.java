/*
 * Suggests entries from an in-memory list given through setSearchSuggestionItems. Each text change
 * builds a MatrixCursor of the entries whose text contains the query, using each entry's list
 * index as the row _id, and swaps it into the cursor adapter. A tapped suggestion is mapped back
 * through that index and handed to the OnSearchListener. Submitting the query is left to the
 * default SearchView handling.
 */
package cz.syrerio.app.view.view;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import cz.syrerio.app.service.model.SearchSuggestionItem;

import java.util.ArrayList;

/**
 * Toolbar search that suggests the items whose text contains the typed text, ignoring case.
 * Choosing a suggestion passes its section id, article id and text to the OnSearchListener.
 */
public class SyrerioSearchView extends SearchView {

    /**
     * Column order matters: onSuggestionClick reads _id as column 0.
     */
    private static final String[] SUGGESTION_COLUMNS = {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1};

    private ArrayList<SearchSuggestionItem> mSearchSuggestionItems = new ArrayList<>();
    private OnSearchListener mOnSearchListener;

    public interface OnSearchListener {
        void onSearch(int menuItemId, int detailId, String query);
    }

    public SyrerioSearchView(Context context) {
        super(context);
        init(context);
    }

    public SyrerioSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setSearchSuggestionItems(ArrayList<SearchSuggestionItem> searchSuggestionItems) {
        // The list is kept by reference, and row ids are looked up in it when a suggestion is
        // clicked, so replacing it while suggestions are shown makes those ids index the new list.
        mSearchSuggestionItems = searchSuggestionItems;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        mOnSearchListener = listener;
    }

    private void init(Context context) {
        // Suggestions appear from the first typed character.
        AutoCompleteTextView searchText = findViewById(androidx.appcompat.R.id.search_src_text);
        searchText.setThreshold(1);

        // Starts with no cursor and maps the text column to text1 of the row layout.
        setSuggestionsAdapter(new SimpleCursorAdapter(context, android.R.layout.simple_list_item_1, null,
                new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[]{android.R.id.text1}, 0));

        setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // changeCursor closes the previous cursor.
                getSuggestionsAdapter().changeCursor(getSuggestionsCursor(newText));
                return true;
            }
        });

        setOnSuggestionListener(new OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // Keeps the typed query instead of rewriting it from the selected row.
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                Cursor cursor = getSuggestionsAdapter().getCursor();
                // With no listener, no cursor or a position out of range, nothing happens. The
                // click is still reported as handled.
                if (mOnSearchListener != null && cursor != null && cursor.moveToPosition(position)) {
                    // The row _id is the index of the item in mSearchSuggestionItems.
                    SearchSuggestionItem item = mSearchSuggestionItems.get(cursor.getInt(0));
                    mOnSearchListener.onSearch(item.getSectionId(), item.getArticleId(), item.getText());
                }
                return true;
            }
        });
    }

    private Cursor getSuggestionsCursor(String query) {
        MatrixCursor cursor = new MatrixCursor(SUGGESTION_COLUMNS);
        // Lowercases both sides with the default locale, so "fest" matches "Festival". An empty
        // query matches every entry because every string contains "".
        String lowerCaseQuery = query.toLowerCase();
        for (int i = 0; i < mSearchSuggestionItems.size(); i++) {
            String text = mSearchSuggestionItems.get(i).getText();
            if (text.toLowerCase().contains(lowerCaseQuery)) {
                // For example, the match at list index 4 gets row id 4.
                cursor.addRow(new Object[]{i, text});
            }
        }
        return cursor;
    }
}
