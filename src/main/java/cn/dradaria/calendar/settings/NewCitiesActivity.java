/*
 * Shows every supported world-clock city in a sectioned, searchable list, and picking one makes
 * its time zone the home zone. CityAdapter loads the cities through WorldclockDbHelper and builds
 * a CitySectionIndexer from them. That indexer drives the letter strip, the per-row section titles
 * and the pinned header. Search-view text is stored in mQueryText and sent to ManageCityFilter,
 * which swaps the array the adapter displays; getView reads the same text to highlight matches.
 * mIsInSearchMode decides whether back and home leave the search or finish the activity, and the
 * user's city map is written back to the database in onPause.
 */
package cn.dradaria.calendar.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.dradaria.calendar.preset.R;
import cn.dradaria.calendar.util.CitySectionIndexer;
import cn.dradaria.calendar.util.PinnedHeaderListView;
import cn.dradaria.commonui.actionbar.app.ActionBar;
import cn.dradaria.commonui.actionbar.app.ActionBarActivity;
import cn.dradaria.commonui.widget.NubiaCharacterListView;
import cn.dradaria.commonui.widget.NubiaSearchView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class NewCitiesActivity extends ActionBarActivity implements View.OnClickListener,
        MenuItem.OnActionExpandListener, AbsListView.OnScrollListener {
    static final String TAG = "CitiesActivity";
    static final boolean DEBUG = false;

    private PinnedHeaderListView mCitiesList;
    private LayoutInflater mFactory;

    private CityAdapter mAdapter;
    /**
     * Cities chosen by the user, keyed by city id. It is loaded in updateLayout, grows in onClick
     * and is saved in onPause, so a pick made here survives leaving the screen.
     */
    private LinkedHashMap<String, City> mUserSelectedCities;
    private int mSelectedTabIndex;
    private Calendar mCalendar;

    private NubiaCharacterListView mCharacterListView;

    private Context mContext;

    private ActionBar mActionBar;
    private ImageView mTitleBackArrow;
    private LinearLayout mActionBarBackGroup;
    private ImageView mActionBarSearchView;
    /**
     * True while the list is being scrolled or flung, as set by onScrollStateChanged. It gates
     * whether onScroll moves the letter strip's current letter.
     */
    private boolean mBusy;
    /**
     * When true, back and home close the search bar instead of finishing the activity.
     */
    private boolean mIsInSearchMode = false;
    private Filter mFilter = null;
    private NubiaSearchView mSearchView;
    /**
     * Latest query text, which starts empty. It is read by getView on every row bind, so it must
     * be updated before filtering starts.
     */
    private String mQueryText = "";

    NubiaSearchView.OnQueryTextListener mQueryTextListener = new NubiaSearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String queryText) {
            // The text is stored first because android.widget.Filter filters on a worker thread
            // and publishes on the UI thread, and the rows rebound after publishing highlight
            // whatever mQueryText holds by then.
            mQueryText = queryText;
            mFilter.filter(mQueryText);
            return true;
        }

    };

    NubiaSearchView.OnCloseListener mOnCloseListener = new NubiaSearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            // The query is cleared only when it is non-empty, which avoids a needless reset. The
            // letter strip comes back either way.
            if (!TextUtils.isEmpty(mSearchView.getQuery())) {
                mSearchView.setQuery(null, true);
            }
            setCharacterListViewVisible(true);
            return true;
        }
    };

    /**
     * All views and the adapter are built by updateLayout. mContext is assigned afterwards and is
     * only read from listeners that run later.
     */
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getIntent();

        mFactory = LayoutInflater.from(this);
        updateLayout();

        mContext = this;
    }

    private void updateLayout() {
        setContentView(R.layout.cities_activity);
        mCitiesList = (PinnedHeaderListView) findViewById(R.id.cities_list);
        mCitiesList.setOnScrollListener(this);

        View headerView = mFactory.inflate(R.layout.city_listview_item_header, mCitiesList, false);
        mCitiesList.setPinnedHeader(headerView);

        // The letter strip must be found before CityAdapter is constructed, because the adapter's
        // loadCitiesDataBase writes the section letters into it.
        mCharacterListView = (NubiaCharacterListView) findViewById(R.id.rightCharacterListView);
        mCharacterListView.setVisibility(View.VISIBLE);
        mCharacterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

        // The user's saved cities are loaded before the adapter, which keeps a reference to this
        // same map.
        mUserSelectedCities = WorldclockDbHelper.loadCitiesToMap(this);
        mAdapter = new CityAdapter(this, mUserSelectedCities, mFactory);
        // The filter is cached here so the query listener can reach it without going through the
        // adapter.
        mFilter = mAdapter.getFilter();
        mCitiesList.setAdapter(mAdapter);

        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            initActionBar(mActionBar, R.layout.new_cities_action_bar);
        }
        Window window = getWindow();
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
    }

    /**
     * Installs the custom title bar with a back group and a search icon, and wires their click
     * handlers. cancelSearchMode calls it again to replace the search bar with this layout, so the
     * handlers are re-created each time.
     */
    private void initActionBar(ActionBar actionBar, int resId) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(resId, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(v, layout);
            // The view is read back from the action bar rather than taken from v, so the lookups
            // run against what is actually installed.
            ViewGroup customView = (ViewGroup) actionBar.getCustomView();
            mTitleBackArrow = (ImageView)customView.findViewById(R.id.actionbar_title_back_arrow);
            mActionBarBackGroup = (LinearLayout) customView.findViewById(R.id.action_bar_back_group);
            mActionBarBackGroup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    backToDeskClock();
                }
            });
            mActionBarSearchView = (ImageView) customView.findViewById(R.id.actionbar_search_view);
            // Replacing the custom view with the search bar sets mIsInSearchMode, so back and home
            // then cancel the search instead of finishing. The letter strip, whose positions are
            // those of the full list, is hidden until the search ends.
            mActionBarSearchView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    mIsInSearchMode = true;
                    setCharacterListViewVisible(false);
                    mActionBar.setDisplayShowCustomEnabled(true);
                    mActionBar.setDisplayShowTitleEnabled(false);
                    View searchContainer = View.inflate(mContext, R.layout.agenda_list_search_actionbar, null);
                    mSearchView = (NubiaSearchView) searchContainer.findViewById(R.id.search_view);
                    setupSearchView();
                    mActionBar.setCustomView(searchContainer);
                    mActionBar.setDisplayHomeAsUpEnabled(true);
                    mActionBar.setBackgroundDrawable(mContext.getResources().getDrawable(
                            R.drawable.nubia_action_bar));
                    mSearchView.setClickable(true);
                    mSearchView.requestFocus();
                    openSoftInputWindow();
                }
            });
        }
    }


    /**
     * Receives letters touched on the side strip. It returns true only for a non-null letter,
     * after the list has been scrolled to that letter's section.
     */
    private class LetterListViewListener implements NubiaCharacterListView.OnTouchingLetterChangedListener {
        @Override
        public boolean onTouchingLetterChanged(String s) {
            boolean bRet = false;
            if (s != null) {
                showLetterChangedView(s);
                bRet = true;
            }
            return bRet;
        }
    }

    /**
     * Asks the adapter for the first position of the touched section. The list is left where it is
     * when the lookup gives a negative position, as it does with no indexer.
     */
    private void showLetterChangedView(String s) {
        Log.i(TAG, "showLetterChangedView="+s);
        if (mAdapter != null) {
            int position = mAdapter.getSectionPosition(s);
            Log.i(TAG, "showLetterChangedView=="+position);
            if (position >= 0) {
                mCitiesList.setSelection(position);
            }
        }
    }

    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.set24HoursMode(this);
        }
    }


    /**
     * Persists the user's city map each time the activity leaves the foreground, including after
     * onClick has added a city.
     */
    public void onPause() {
        super.onPause();
        WorldclockDbHelper.updateCitiesWithMap(this, mUserSelectedCities);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                backToDeskClock();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_city_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        mSearchView = (NubiaSearchView) searchItem.getActionView();
        setupSearchView();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each row carries its City as the view tag, set in getView. The picked city's time zone
     * always becomes the home zone. The city is also added to the map unless it is already the
     * home city or already present.
     */
    public void onClick(View v) {
        final City c = (City) v.getTag();
        boolean hasSelected = cityHasSelected(c);
        TimeZoneSettingsActivity.setHomeTZ(mContext, c.mTimeZone);
        // The check keeps a second entry from being added under a key that differs only in letter
        // case.
        if (!hasSelected) {
            mUserSelectedCities.put(c.mCityId, c);
        }
        backToDeskClock();
    }

    /**
     * Shared by the back group, home and the row clicks. In search mode it only restores the
     * normal bar and hides the keyboard; otherwise it closes the screen.
     */
    private void backToDeskClock() {
        if (mIsInSearchMode) {
            cancelSearchMode();
            closeSoftInputWindow();
        } else {
            finish();
        }
    }

    /**
     * The flag is reset first, and the original action bar layout is re-inflated in place of the
     * search bar. The letter strip returns with its current letter reset.
     */
    public void cancelSearchMode() {
        mIsInSearchMode = false;
        initActionBar(mActionBar, R.layout.new_cities_action_bar);
        // Any leftover query is cleared so the search state does not carry over.
        if (!TextUtils.isEmpty(mSearchView.getQuery())) {
            mSearchView.setQuery(null, true);
        }
        setCharacterListViewVisible(true);
    }

    /**
     * A city counts as selected if it is the home city or if its id matches a map key, compared
     * ignoring case. The map lookup is skipped when the home check already succeeded.
     */
    private boolean cityHasSelected(final City c) {
        boolean hasSelected = WorldclockDbHelper.isHomeCity(this, c);
        if (!hasSelected) {
            Iterator<Map.Entry<String, City>> iter = mUserSelectedCities.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, City> entry = iter.next();
                String key = entry.getKey();
                if (c.mCityId.equalsIgnoreCase(key)) {
                    hasSelected = true;
                    break;
                }
            }
        }
        return hasSelected;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing the search item is treated like back. Returning false tells the menu item not
        // to collapse itself.
        backToDeskClock();
        return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return false;
    }

    /**
     * The pinned header is adjusted on every scroll callback, including those caused by
     * setSelection.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
        }
        // The letter strip follows the list only during a user scroll. That way a jump made from
        // the strip is not overwritten by the row it lands on.
        if (mBusy) {
            refreshCharacterListView(firstVisibleItem);
        }
    }

    /**
     * Maps the top visible row to its section name through the adapter's indexer. Nothing changes
     * when there is no indexer or the row has no section.
     */
    private void refreshCharacterListView(int firstVisibleItem) {
        if (firstVisibleItem >= 0) {
            String section = mAdapter
                    .getSectionName(firstVisibleItem);
            if (section != null) {
                mCharacterListView.setCurrentLetter(section);
            }
        }
    }

    /**
     * Hides the strip completely when flag is false. When flag is true it shows the strip and
     * resets its current letter to "#".
     */
    private void setCharacterListViewVisible(boolean flag) {
        if (mCharacterListView != null) {
            if (!flag) {
                mCharacterListView.setVisibility(View.GONE);
            } else {
                mCharacterListView.setVisibility(View.VISIBLE);
                mCharacterListView.setCurrentLetter("#");
            }
        }
    }

    /**
     * Idle clears mBusy. Any other state sets it and moves focus to the list.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mBusy = false;
        } else {
            mCitiesList.requestFocus();
            mBusy = true;

        }
    }

    void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        mSearchView.clearFocus();
    }

    /**
     * Shared by the menu's action view and by the search bar inflated from the search icon, so
     * both get the same hint, listeners and expanded, non-iconified state. Nothing happens while
     * mSearchView is null.
     */
    void setupSearchView() {
        if (mSearchView != null) {
            mSearchView.setIconifiedByDefault(true);
            mSearchView.setQueryHint(getString(R.string.search_city_hint));
            mSearchView.setIconified(false);
            mSearchView.onActionViewExpanded();
            mSearchView.setOnQueryTextListener(mQueryTextListener);
            mSearchView.setOnCloseListener(mOnCloseListener);
            mSearchView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the keyboard using the decor view's window token, so it works whichever view holds
     * focus.
     */
    private void closeSoftInputWindow() {
        if (mSearchView != null) {
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Toggles the keyboard only when some view has focus; the search icon handler requests focus
     * on the search view just before calling this.
     */
    public void openSoftInputWindow() {
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    void hideSearchView() {
        if (mSearchView != null) {
            mSearchView.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter over two arrays. mFilterAllCitiesList is the full loaded list, and mAllTheCitiesList
     * is what is shown, replaced by each filter result. The section indexer is built once from the
     * full list, while the row titles and pinned header compare neighbouring rows of the displayed
     * array.
     */
    private class CityAdapter extends BaseAdapter
            implements PinnedHeaderListView.PinnedHeaderAdapter {
        private final LinkedHashMap<String, City> mSelectedCitiesList;
        private final LayoutInflater mInflater;
        private boolean mIs24HoursMode;
        private SectionIndexer mIndexer;
        private Object[] mSectionHeaders;
        private Object[] mSectionPositions;

        private static final String DELETED_ENTRY = "C0";

        /**
         * Rows currently displayed. It starts as the full list and is replaced in publishResults.
         */
        private Object[] mAllTheCitiesList;
        /**
         * Full city list that filtering always starts from.
         */
        private Object[] mFilterAllCitiesList;
        private Filter filter;
        /**
         * Loads the cities before anything else, which needs the activity's letter strip to exist
         * already. It also sets the activity's shared mCalendar to the current time.
         */
        public CityAdapter(Context context,
                           LinkedHashMap<String, City> selectedList,
                           LayoutInflater factory) {
            loadCitiesDataBase(context);
            mSelectedCitiesList = selectedList; // the user's current list
            mInflater = factory;
            mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            set24HoursMode(context);
        }

        /**
         * Turns a list position into its section label through the indexer. For example, with
         * sections {A, B} and B covering position 5, getSectionName(5) returns "B". It returns
         * null without an indexer or for a negative section index.
         */
        public String getSectionName(int position) {
            String section = null;
            if (mIndexer != null) {
                int sectionIndex = mIndexer.getSectionForPosition(position);
                if (sectionIndex >= 0) {
                    section = (String) mIndexer.getSections()[sectionIndex];
                }
            }
            return section;
        }

        /**
         * Returns the first position of a section label, or -1 when no indexer is set. The cast
         * relies on loadCitiesDataBase having set a CitySectionIndexer.
         */
        public int getSectionPosition(String section) {
            if (mIndexer != null) {
                CitySectionIndexer cityIndexer = (CitySectionIndexer) mIndexer;
                return cityIndexer.getPositionForSection(section);
            }
            return -1;
        }

        public void setIndexer(SectionIndexer indexer) {
            mIndexer = indexer;
        }

        public int getCount() {
            return mAllTheCitiesList != null ? mAllTheCitiesList.length : 0;
        }

        public Object getItem(int position) {
            return ((mAllTheCitiesList != null) && (position >= 0) && (position < mAllTheCitiesList.length)) ?
                    mAllTheCitiesList[position] : null;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return (mAllTheCitiesList != null)
                    && ((City) mAllTheCitiesList[position]).mCityId != null;
        }

        /**
         * Returns null for a position outside the displayed array. The row is tagged with its City
         * and uses the activity as its click listener, which is how onClick knows which city was
         * picked.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;

            if ((mAllTheCitiesList == null)
                    || (position < 0) || (position >= mAllTheCitiesList.length)) {
                return null;
            }

            City c = (City) mAllTheCitiesList[position];
            // A recycled view is reused only when it has a city_name child; otherwise a fresh
            // city_list_item is inflated.
            if ((convertView == null) || (convertView.findViewById(R.id.city_name) == null)) {
                v = mInflater.inflate(R.layout.city_list_item, parent, false);
            } else {
                v = convertView;
            }
            v.setTag(c);
            v.setOnClickListener(NewCitiesActivity.this);
            TextView name = (TextView) v.findViewById(R.id.city_name);
            TextView tz = (TextView) v.findViewById(R.id.city_time);
            TextView countryName = (TextView)v.findViewById(R.id.country_name);
            LinearLayout linearLetter = (LinearLayout)v.findViewById(R.id.linear_letter);
            ImageView listDivider = (ImageView) v.findViewById(R.id.city_list_divider);
            TextView letter = (TextView)v.findViewById(R.id.city_letter);
            tz.setVisibility(View.VISIBLE);
            Log.i(TAG, "getView="+position+":"+c.mCityName);
            String cityname = c.mCityName;
            String countryname = c.mCountryName;

            // Section letter shown above the first city of each section
            if (needTitle(position)) {
                linearLetter.setVisibility(View.VISIBLE);
                linearLetter.setEnabled(false);
                letter.setText(c.mCityLetter);
                listDivider.setVisibility(View.VISIBLE);
            } else {
                listDivider.setVisibility(View.GONE);
                linearLetter.setVisibility(View.GONE);
            }

            // Highlights the first case-insensitive occurrence of the query anywhere in the city
            // name. For example, the name "San Jose" with the query "jo" gives start 4 and end 6,
            // and those two characters take the focus colour. With no occurrence, the plain name
            // is shown.
            if (!TextUtils.isEmpty(mQueryText)) {
                SpannableStringBuilder style = new SpannableStringBuilder(cityname);
                int start = cityname.toLowerCase(Locale.US).indexOf(mQueryText.toLowerCase(Locale.US));
                int end = start + mQueryText.length();

                if (start != -1) {
                    style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tab_focus_font)),
                            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    name.setText(style);
                } else {
                    name.setText(cityname);
                }
            } else {
                name.setText(cityname);
            }

            // The same highlighting is applied to the country name, because the filter also keeps
            // cities whose country matches.
            if (!TextUtils.isEmpty(mQueryText)) {
                SpannableStringBuilder style = new SpannableStringBuilder(countryname);
                int start = countryname.toLowerCase(Locale.US).indexOf(mQueryText.toLowerCase(Locale.US));
                int end = start + mQueryText.length();

                if (start != -1) {
                    style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tab_focus_font)),
                            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    countryName.setText(style);
                } else {
                    countryName.setText(countryname);
                }
            } else {
                countryName.setText(countryname);
            }
            mCalendar.setTimeZone(TimeZone.getTimeZone(c.mTimeZone));
            TimeZone timeZone = TimeZone.getTimeZone(c.mTimeZone);
            // Uses the standard-time short name, since the daylight flag is false. The text is
            // wrapped in parentheses, and the field is cleared when the name is empty.
            String tzName = timeZone.getDisplayName(false, TimeZone.SHORT);
            if (!TextUtils.isEmpty(tzName)) {
                tz.setText("(" + tzName + ")");
            } else {
                tz.setText("");
            }
            return v;
        }

        public void set24HoursMode(Context c) {
        }

        /**
         * Keeps every loaded city except the DELETED_ENTRY id, in load order. Both the section
         * indexer and the neighbour-based titles depend on that order. Nothing is set when the
         * helper returns null, leaving the arrays null and the count zero.
         */
        private void loadCitiesDataBase(Context context) {
            City[] tempList = WorldclockDbHelper.loadAllSupportedCities(context);

            if (tempList != null) {
                ArrayList<City> normal = new ArrayList<City>();
                ArrayList<City> noAlphabet = new ArrayList<City>();

                ArrayList<City> items = new ArrayList<City>();

                int j = 0;
                for (int i = 0; i < tempList.length; i++) {
                    City city = tempList[i];
                    if (city.mCityId.equals(DELETED_ENTRY)) {
                        continue;
                    }
                    items.add(city);
                    j++;
                }
                // The indexer is set before the strip is updated, because the next line reads its
                // sections.
                setIndexer(CitySectionIndexer.buildFromSortKeys(items));
                // The strip highlights only the letters that actually have cities.
                mCharacterListView.setHighLightCharacterList((String[])mIndexer.getSections());
                // The two arrays are built separately, so replacing the displayed array leaves the
                // filter's source untouched.
                mAllTheCitiesList = items.toArray();
                mFilterAllCitiesList = items.toArray();
            }
        }

        /**
         * Creates the filter once, on first request, and returns the same instance afterwards.
         */
        public Filter getFilter() {
            if (filter == null) {
                filter = new ManageCityFilter();
            }
            return filter;
        }

        // 0: header gone, 1: header visible, 2: header pushed up
        public int getPinnedHeaderState(int position){
            // An empty list or a negative position gives no header. A row whose next row starts a
            // new section gives the pushed-up state, so the next title can push this one off; any
            // other row keeps the header visible.
            if (getCount() == 0 || position < 0){
                Log.i(TAG, "PinnedHeaderAdapter.PINNED_HEADER_GONE");
                return PINNED_HEADER_GONE;
            } else if(isMove(position)){
                Log.i(TAG, "PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP");
                return PINNED_HEADER_PUSHED_UP;
            } else{
                Log.i(TAG, "PinnedHeaderAdapter.PINNED_HEADER_VISIBLE");
                return PINNED_HEADER_VISIBLE;
            }
        }

        /**
         * True when the next row's letter differs, meaning this row ends its section. For letters
         * A, A, B at positions 0 to 2, isMove(1) is true and isMove(0) is false. The last row has
         * no next item, so it gives false.
         */
        private boolean isMove(int position) {
            boolean isMoveTo = false;
            City currentEntity = (City)getItem(position);
            City nextEntity = (City)getItem(position +1);
            if (currentEntity != null && nextEntity != null) {
                String currentTitle = currentEntity.mCityLetter;
                String nextTitle = nextEntity.mCityLetter;

                if (currentTitle != null && nextTitle != null) {
                    if (!currentTitle.equals(nextTitle)) {
                        isMoveTo = true;
                    }
                }
            }
            return isMoveTo;
        }

        /**
         * Row 0 always gets a title. Any later row gets one only when its letter differs from the
         * row before it, so letters A, A, B give titles at 0 and 2. A missing neighbour or letter
         * gives no title.
         */
        private boolean needTitle(int position) {
            boolean flag = true;
            if (position == 0) {
                return flag;
            } else if (position < 0) {
                flag = false;
            } else {
                City currentEntity = (City)getItem(position);
                City prevEntity = (City)getItem(position -1);
                if (currentEntity != null && prevEntity != null) {
                    String currentTitle = currentEntity.mCityLetter;
                    String prevTitle = prevEntity.mCityLetter;

                    if (prevTitle != null && currentTitle != null) {
                        flag = !currentTitle.equals(prevTitle);
                    } else {
                        flag = false;
                    }
                } else {
                    flag = false;
                }
            }
            return flag;
        }

        /**
         * Writes the letter of the row at the top into the pinned header view. It leaves the text
         * unchanged when there is no row or the letter is empty.
         */
        public void configurePinnedHeader(View v, int position, int alpha){
            City itemEntity = (City) getItem(position);
            if(itemEntity == null)
                return;

            if(itemEntity != null && itemEntity.mCityLetter != null){
                String headerValue = itemEntity.mCityLetter;
                Log.e(TAG,"header = "+headerValue);
                if(!TextUtils.isEmpty(headerValue)){
                    TextView headerTextView = (TextView) v.findViewById(R.id.header);
                    headerTextView.setText(headerValue);
                }
            }
        }

        /**
         * Matches lowercased queries as prefixes of city names, then of country names. Cities
         * matched by name come first, and a city matched both ways appears once.
         */
        private class ManageCityFilter extends Filter {

            /**
             * The query is lowercased with Locale.US, and each name is lowercased the same way, so
             * matching ignores case. For example, "PAR" becomes "par" and matches the city
             * "Paris", then any other city whose country starts with "par". An empty query returns
             * the full list.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                synchronized (this) {
                    constraint = constraint.toString().toLowerCase(Locale.US);
                    FilterResults result = new FilterResults();
                    if (constraint != null && constraint.toString().length() > 0) {


                        ArrayList<Object> filt = new ArrayList<Object>();

                        Object[] lItems = mFilterAllCitiesList.clone();
                        int size = lItems.length;
                        for (int i = 0; i < size; i++) {
                            City c = (City) lItems[i];
                            if (c.mCityName.toLowerCase(Locale.US)
                                    .startsWith(constraint.toString())) {
                                filt.add(c);
                            }
                        }
                        // The second pass appends country matches after all name matches, skipping
                        // cities already collected.
                        for (int i = 0; i < size; i++) {
                            City c = (City) lItems[i];
                            if (c.mCountryName.toLowerCase(Locale.US)
                                    .startsWith(constraint.toString())) {
                                if (!filt.contains(c)) {
                                    filt.add(c);
                                }
                            }
                        }
                        Object[] filtarray = filt.toArray();
                        result.count = filtarray.length;
                        result.values = filtarray;
                    } else {
                        result.count = mFilterAllCitiesList.length;
                        result.values = mFilterAllCitiesList;
                    }
                    return result;
                }
            }

            /**
             * Runs on the UI thread. It shows a copy of the results and passes the match count to
             * the search view. It then redraws the list and jumps back to the top, because old
             * positions no longer match the new rows.
             */
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                Object[] filtered = (Object[]) results.values;
                mAllTheCitiesList = filtered.clone();
                mSearchView
                        .setTotalTextHint(
                                (mAllTheCitiesList == null) ? 0 : mAllTheCitiesList.length);
                notifyDataSetChanged();
                // Scrolling to row 0 also makes the pinned header re-read the first result's
                // letter.
                mCitiesList.setSelection(0);
            }
        }
    }


}
