/*
 * Runs a keyword search screen: a typed word or a tapped history entry goes to doSearch, which
 * starts getCurrentPagerData on a background thread. That thread fetches and parses the response,
 * then posts a list to mEventHandler, which swaps mCurSearchResult and shows either the results or
 * the tip layout. HotKeysAdapter draws mCurSearchResult, and tapping a row opens InforActivity
 * with the item's detail URL. Past search words live in a content provider: getHistoryKey loads
 * them, updateSearchHistory adds one, and the delete-history button removes all.
 */
package com.lorretix.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.helper.AppProviderMetaData;
import com.lorretix.model.MainItemData;
import com.lorretix.photos.util.Utils;
import com.lorretix.utility.HttpUtils;
import com.lorretix.utility.ReadXmlByPullService;
import com.lorretix.widget.UpdateListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchActivity extends BaseActivity implements View.OnClickListener  {

    /**
     * The handler replaces this reference rather than filling it, and the adapter reads the field
     * on every call, so swapping the reference and notifying is enough to redraw.
     */
    ArrayList<MainItemData> mCurSearchResult;
    ArrayList<String> mSearchHistory, mSearchHotKey;
    private Handler mEventHandler;
    private UpdateListView mResultList;
    HotKeysAdapter mSeachAdapter = null;
    ArrayAdapter<String> mHistoryKeysAdapter;
    AutoCompleteTextView mAutoCompleteTextView;
    GridView mHistoryKeysView;
    Button mSearchBtn;
    private LinearLayout mTipLayout, mSearchlayout;

    /**
     * The search word is URL-encoded and appended directly after this prefix.
     */
    private final String SEARCH_PATH = "http://search.example/search.php?keyword=";
    protected static final int GET_HISTORY_DATA_OK = 0;
    /**
     * Message codes for mEventHandler; only this one carries data, a list of MainItemData in
     * msg.obj.
     */
    protected static final int GET_HOT_DATA_OK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        mResultList = (UpdateListView)findViewById(R.id.resultlist);
        mSearchlayout = (LinearLayout) findViewById(R.id.searchinfo);

        mSearchHistory = new ArrayList<String>();
        mCurSearchResult = new ArrayList<MainItemData>();
        mSearchHotKey = new ArrayList<String>();
        initAllViews();
        // Built with no Looper inside onCreate, so it is bound to the main thread and can touch
        // views safely when the worker thread posts to it.
        mEventHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case GET_HISTORY_DATA_OK:
                        mSearchHotKey.size();
                        break;
                    case GET_HOT_DATA_OK:
                        // The result list is replaced here, on the main thread, and the list told
                        // at once. A non-empty result hides the tip and shows the search info
                        // layout again. An empty one shows the tip and hides the search info layout.
                        mCurSearchResult = (ArrayList<MainItemData>) msg.obj;
                        if (mCurSearchResult.size() > 0) {
                            mTipLayout.setVisibility(View.GONE);
                            mSearchlayout.setVisibility(View.VISIBLE);
                            mSeachAdapter.notifyDataSetChanged();
                        } else {
                            mTipLayout.setVisibility(View.VISIBLE);
                            mSearchlayout.setVisibility(View.GONE);
                            mSeachAdapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
                // Lets the usual callback or handleMessage path still run after the switch.
                super.dispatchMessage(msg);
            };
        };

        // The history list is filled before the adapter is built on that same list object, so
        // later clear or add calls on mSearchHistory show up after notifyDataSetChanged.
        getHistoryKey();
        mHistoryKeysAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mSearchHistory);
        mHistoryKeysView.setAdapter(mHistoryKeysAdapter);
        mSeachAdapter = new HotKeysAdapter();
        // Must run before any search result arrives, because the handler changes mTipLayout's
        // visibility.
        makeView();
        mResultList.setAdapter(mSeachAdapter);
        mResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent detail = new Intent(SearchActivity.this, InforActivity.class);
			// Positions count header rows too, so the header count is taken off to index the
			// adapter; with one header, tapping position 3 reads item 2. getItem returns the
			// detail URL string, so that string is the extra.
			detail.putExtra("extra_data",mSeachAdapter.getItem(position - mResultList.getHeaderViewsCount()));
			startActivity(detail);
		}
        });
        // Lets the drop-down show after the first typed character.
        mAutoCompleteTextView.setThreshold(1);
    }

    private void getHistoryKey() {
        mSearchHistory.clear();

        // No selection or sort order is passed, so every stored row comes back in the provider's
        // default order.
        Cursor c = getContentResolver().query(AppProviderMetaData.UserTableMetaData.SEARCH_SEARCH_URI, new String[] {
                "_id", "name"}, null, null, null);

        while(c.moveToNext()){
            // Throws if the provider's cursor has no "name" column.
            String text = c.getString(c.getColumnIndexOrThrow("name"));
            mSearchHistory.add(text);
        }
        c.close();
    }

    private void initAllViews() {
        mAutoCompleteTextView = (AutoCompleteTextView)findViewById(R.id.searchedit);
        mSearchBtn = (Button)findViewById(R.id.dosearch);
        mSearchBtn.setOnClickListener(this);
        findViewById(R.id.del_input).setOnClickListener(this);
        mHistoryKeysView = (GridView)findViewById(R.id.history_keygridview);
        mHistoryKeysView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved words are searched again without being saved twice. The clear below always
                // runs before the new results land, since the handler can only run on the main
                // thread after this click returns.
                doSearch(mSearchHistory.get(position), false);
                mCurSearchResult.clear();
                mSeachAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.del_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the in-memory list is empty, the provider is not touched. Otherwise the
                // null selection removes every history row.
                if (mSearchHistory.size() > 0) {
                    getContentResolver().delete(AppProviderMetaData.UserTableMetaData.SEARCH_SEARCH_URI, null, null);
                    mSearchHistory.clear();

                    if (mHistoryKeysAdapter != null) {
                        mHistoryKeysAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void getCurrentPagerData(final String key) {
        // The network call runs off the main thread. Each search starts its own thread, and
        // replies are applied in the order they arrive, so if two searches overlap, the last reply
        // to arrive wins.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayList<ArrayList<MainItemData>> datas = ReadXmlByPullService
                            .parseMain(HttpUtils.getRequest(SEARCH_PATH+URLEncoder.encode(key, "UTF-8")));
                    ArrayList<MainItemData> result = new ArrayList<MainItemData>();
                    if (datas != null && datas.size() > 0) {
                        // Only the first group from the parsed response is kept. If the parse gives
                        // null or nothing, the result is empty, not the previous query's results.
                        result = datas.get(0);
                    }

                    // This is sent even when nothing was found, so the handler can show the "no
                    // result" tip in that case. The handler puts the list in mCurSearchResult.
                    mEventHandler.obtainMessage(GET_HOT_DATA_OK, result).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, network or parse, still posts an empty list so the screen shows
                    // the no-result tip instead of staying unchanged.
                    mEventHandler.obtainMessage(GET_HOT_DATA_OK, new ArrayList<MainItemData>()).sendToTarget();
                }
            }
        }).start();
    }

    private void updateSearchHistory(String history) {
        // Stores one row holding only the word. The duplicate check is left to doSearch.
        ContentValues values = new ContentValues();
        values.put("name", history);
        getContentResolver().insert(
                AppProviderMetaData.UserTableMetaData.SEARCH_SEARCH_URI,
                values);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dosearch:
                String  text = mAutoCompleteTextView.getText().toString();
                if (!TextUtils.isEmpty(text) && isValid(text)) {
                    doSearch(text, true);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.invalidchars, 1000)
                            .show();
                }
                break;
            case R.id.del_input:
                // Clears the typed word and the results list, but leaves the tip and search-info
                // visibility as the last result set them.
                mAutoCompleteTextView.setText("");

                mCurSearchResult.clear();
                mSeachAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    private void doSearch(String key, boolean isSave) {
        // mIsNetAvailable comes from BaseActivity. When it is false, nothing is fetched and
        // nothing is saved.
        if (mIsNetAvailable) {
            getCurrentPagerData(key);
            // Duplicates are checked against the history loaded by getHistoryKey and the words saved
            // since. Searches started from a history entry pass false and are not saved again.
            if (isSave && mSearchHistory != null && !mSearchHistory.contains(key)) {
                updateSearchHistory(key);
                // newest first, as getHistoryKey reads them back
                mSearchHistory.add(0, key);
                mHistoryKeysAdapter.notifyDataSetChanged();
            }
        } else {
            Toast.makeText(this, R.string.nonetwork, 1000).show();
        }
    }

    // Rejects input containing links, #topics# or @mentions
    private boolean isValid(String p) {
        // The pattern is compiled on each call. "#news#" matches the second branch and "@bob" the
        // third, so both return false, while "hello world" finds nothing and returns true.
        Pattern pattern = Pattern
                .compile("((http://|https://){1}[\\w\\.\\-/:]+)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)");
        Matcher matcher = pattern.matcher(p);
        if (matcher.find()) {
            return false;
        }
        return true;
    }

   @Override
   protected void onResume() {
       super.onResume();
       InputMethodManager inputManager = (InputMethodManager) this
               .getSystemService(Context.INPUT_METHOD_SERVICE);
       // Toggles the soft keyboard's current state and then moves focus to the search box each
       // time the screen resumes.
       inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
       mAutoCompleteTextView.requestFocus();
   }

   private void makeView() {
	   // Reuses a list-footer layout as the no-result tip by giving it a white background and
	   // replacing its text. It stays hidden until an empty result arrives.
	   mTipLayout=(LinearLayout)findViewById(R.id.listfooter);
	   mTipLayout.setBackgroundColor(getResources().getColor(R.color.white));
	   ((TextView)mTipLayout.findViewById(R.id.getmore)).setText(R.string.search_none);
	   mTipLayout.setVisibility(View.GONE);
   }


    /**
     * Feeds the result list from mCurSearchResult, so its count and rows always follow whatever
     * list the handler last set.
     */
    class HotKeysAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCurSearchResult.size();
        }

        @Override
        public String getItem(int position) {
            // Returns the detail URL string, not the item itself. The row-click listener passes
            // that string to InforActivity.
            return mCurSearchResult.get(position).getDetailUrl();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and get a fresh holder. Recycled rows reuse the holder stored
            // in their tag, which is set again after each bind.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.search_item, null);
                holder = new ViewHolder(convertView);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            // The primary view shows the item's name and the secondary view its title.
            // Utils.setType then gets the item's type together with the primary view.
            holder.title.setText(mCurSearchResult.get(position).getName());
            holder.name.setText(mCurSearchResult.get(position).getTitle());
            Utils.setType(getApplicationContext(), mCurSearchResult.get(position).getType(), holder.title);
            convertView.setTag(holder);
            return convertView;
        }
        private class ViewHolder {
            TextView title,name;
            ViewHolder(View baseView){
                title = (TextView)baseView.findViewById(R.id.primary);
                name = (TextView)baseView.findViewById(R.id.secondpri);
            }
        }

    }
}
