package cn.dradaria.calendar.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.calendar.preset.R;
import cn.dradaria.commonui.app.AlertDialog;

/**
 * Dialog that inflates its own calendar_alert_dialog layout. The setters only record values,
 * except setMyView, which adds its view at once. show() then calls apply() to fill in the title,
 * content and buttons and hands the layout to the base class. apply() runs again on every show().
 */
public class CalendarAlertDialog extends AlertDialog {

    private static final int MSG_DISMISS_DIALOG = 1;
    private boolean mPositiveFlag = false;
    private boolean mNegativeFlag = false;
    private CharSequence mButtonNegativeText;
    private CharSequence mButtonPositiveText;
    private CharSequence mButtonNeutralText;
    private DialogInterface.OnClickListener mNegativeButtonListener;
    private DialogInterface.OnClickListener mPositiveButtonListener;
    private DialogInterface.OnClickListener mNeutralButtonListener;
    private DialogInterface.OnClickListener mOnClickListener;
    private DialogInterface.OnCancelListener mOnCancelListener;

    /**
     * context.
     */
    final Context mContext;

    private ListView mListView;
    private int mIconId = 0;
    private Drawable mIcon;
    private CharSequence mTitleCharSequence;
    private CharSequence mMessageCharSequence;
    private View mCustomTitleView;
    private ListAdapter mAdapter;
    private CharSequence[] mItems;
    private LinearLayout mButtonLayout;
    private LayoutInflater mInflater;
    private int mSingleChoiceItemLayout;
    private int mListItemLayout;
    private int mListLayout;
    private boolean mIsSetView = false;
    private boolean mIsMultiChoice = false;// setMultiChoiceItems
    private boolean mIsSingleChoice = false;// setSingleChoiceItems
    private boolean mDismissOnItemClick = false;
    private int mCheckedItem = -1; // set Item checked
    private View mView;
    private LinearLayout mTopPanel; // root layout

    // title layout
    private LinearLayout mTitleTemplate;
    private ImageView mIconView;
    private TextView mTitleView;

    // message layout
    private LinearLayout mContentPanel;
    private TextView mMessageView;

    // custom content's Panel
    private FrameLayout mCustomPanel;
    private FrameLayout mCustomView;

    // Button such as OK Cancel;
    private Button mButtonPositive;
    private Button mButtonNegative;
    private Button mButtonNeutral;

    // for only date Picker
    private DateAndTimePickerView mDateAndTimePickerView;

    /** for only date Picker.
     * return DatePickerView for set others
     * @return DateAndTimePickerView
     */
    public DateAndTimePickerView getDateAndTimePickerView() {
        return mDateAndTimePickerView;
    }

    /**
     * Button clicks are posted to this Handler instead of running the listener inside the View
     * click, so the listener runs on a later pass of the looper. The no-argument Handler binds to
     * the looper of the thread that constructs the dialog. The button "what" values are the
     * platform's negative constants, so MSG_DISMISS_DIALOG at 1 cannot collide with them.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DialogInterface.BUTTON_POSITIVE:
            case DialogInterface.BUTTON_NEGATIVE:
            case DialogInterface.BUTTON_NEUTRAL:
                DialogInterface.OnClickListener click = (DialogInterface.OnClickListener) msg.obj;
                if (click != null) {
                    // A button click never dismisses the dialog here, so the listener has to call
                    // dismiss() itself. A null listener turns the click into a no-op.
                    click.onClick(CalendarAlertDialog.this, msg.what);
                }
                break;
            case MSG_DISMISS_DIALOG:
                dismiss();
                break;
            default:
                break;
            }
        }

    };

    private final View.OnClickListener mButtonHandler = new View.OnClickListener() {
        public void onClick(View v) {
            Message m = null;
            if (v == mButtonPositive) {
                m = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, mPositiveButtonListener);
            } else if (v == mButtonNegative) {
                m = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, mNegativeButtonListener);
            } else if (v == mButtonNeutral) {
                m = mHandler.obtainMessage(DialogInterface.BUTTON_NEUTRAL, mNeutralButtonListener);
            }
            if (m != null) {
                m.sendToTarget();
            }
        }
    };

    /**
     * @param context createBy context
     */
    public CalendarAlertDialog(Context context) {
        super(context);

        // Only assigns layout resource ids, so it can run before mContext is set.
        resetNubiaAlertDialogLayout();

        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's layout_ attributes from the XML are not
        // applied.
        mView = mInflater.inflate(R.layout.calendar_alert_dialog, null, false);
        mTopPanel = (LinearLayout) mView.findViewById(R.id.topPanel);
        mTitleTemplate = (LinearLayout) mView.findViewById(R.id.title_template);
        mIconView = (ImageView) mView.findViewById(R.id.icon);
        mTitleView = (TextView) mView.findViewById(R.id.alertTitle);
        mContentPanel = (LinearLayout) mView.findViewById(R.id.contentPanel);
        mMessageView = (TextView) mView.findViewById(R.id.message);
        mCustomPanel = (FrameLayout) mView.findViewById(R.id.customPanel);
        mCustomView = (FrameLayout) mView.findViewById(R.id.custom);
        mButtonLayout = (LinearLayout) mView.findViewById(R.id.buttonPanel);
        mButtonPositive = (Button) mView.findViewById(R.id.button1);
        mButtonNegative = (Button) mView.findViewById(R.id.button2);
        mButtonNeutral = (Button) mView.findViewById(R.id.button3);
        // findViewById gives null when the layout has no view with this id, and
        // getDateAndTimePickerView then returns null.
        mDateAndTimePickerView = (DateAndTimePickerView) mView.findViewById(R.id.calendar_dateAndTimePickerView);
    }

    private void resetShowWindowAttributes(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    private void resetNubiaAlertDialogLayout() {
        mListLayout = R.layout.calendar_select_dialog_holo;
        mSingleChoiceItemLayout = R.layout.calendar_select_dialog_singlechoice_holo;
        mListItemLayout = R.layout.calendar_select_dialog_item_holo;
    }

    /***
     * get the Button
     * 
     * @param whichButton button id
     * @return Button object
     */
    @Override
    public Button getButton(int whichButton) {
        // Returns the buttons even when they are hidden. Any other value gives null.
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return mButtonPositive;
            case DialogInterface.BUTTON_NEGATIVE:
                return this.mButtonNegative;
            case DialogInterface.BUTTON_NEUTRAL:
                return this.mButtonNeutral;
            default:
                break;
        }
        return null;
    }

    /***
     * @param v custom title view
     * @return this object
     */
    public CalendarAlertDialog setMyCustomTitle(View v) {
        mCustomTitleView = v;
        return this;
    }

    /***
     * @param iconId custom icon id
     * @return this object
     */
    public CalendarAlertDialog setMyIcon(int iconId) {
        mIconId = iconId;
        return this;
    }

    /***
     * @param icon custom icon
     * @return this object
     */
    public CalendarAlertDialog setMyIcon(Drawable icon) {
        mIcon = icon;
        return this;
    }

    /***
     * @param titleId custom title id
     * @return this object
     */
    public CalendarAlertDialog setMyTitle(int titleId) {
        // Resolved at call time through mContext. A missing id throws Resources.NotFoundException.
        mTitleCharSequence = mContext.getText(titleId);
        return this;
    }

    /**
     * @param title custom title's content
     * @return this object
     */
    public CalendarAlertDialog setMyTitle(CharSequence title) {
        mTitleCharSequence = title;
        return this;
    }

    /**
     * @param messageId custom Message id
     * @return this object
     */
    public CalendarAlertDialog setMyMessage(int messageId) {
        mMessageCharSequence = mContext.getText(messageId);
        return this;
    }

    /***
     * @param message custom Message content
     * @return this object
     */
    public CalendarAlertDialog setMyMessage(CharSequence message) {
        mMessageCharSequence = message;
        return this;
    }

    /**
     * @param v custom view
     * @return this object
     */
    public CalendarAlertDialog setMyView(View v) {
        mIsSetView = true;

        // The view is added now, not at show(). Each call adds another child to the same
        // FrameLayout. A view that already has a parent makes addView throw IllegalStateException.
        mCustomView.addView(v);
        return this;
    }

    /**
     * Routes to the matching setMy*Button method.
     * 
     * @param which button id
     * @param text button text
     * @param listener button listener
     */
    @Override
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        // Only stores the text and listener; a null or empty text hides that button at show(). Any
        // value other than the three platform button constants throws.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                setMyPositiveButton(text, listener);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                setMyNegativeButton(text, listener);
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                setMyNeutralButton(text, listener);
                break;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * @param text custom button text
     * @param listener custom button listener
     * @return this object
     */
    public CalendarAlertDialog setMyNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mNegativeFlag = true;
        mNegativeButtonListener = listener;
        mButtonNegativeText = text;
        // Shows the button panel at once. setupButtons later hides each button whose text is
        // empty, but never the panel.
        mButtonLayout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * @param textId custom button text id
     * @param listener custom button listener
     * @return this object
     */
    public CalendarAlertDialog setMyNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        mNegativeFlag = true;
        mNegativeButtonListener = listener;
        mButtonNegativeText = mContext.getText(textId);
        mButtonLayout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * @param text custom button text
     * @param listener custom button listener
     * @return this object
     */
    public CalendarAlertDialog setMyPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mPositiveFlag = true;
        mPositiveButtonListener = listener;
        mButtonPositiveText = text;
        mButtonLayout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * @param textId custom button text id
     * @param listener custom button listener
     * @return this object
     */
    public CalendarAlertDialog setMyPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        mPositiveFlag = true;
        mPositiveButtonListener = listener;
        mButtonPositiveText = mContext.getText(textId);
        mButtonLayout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * @param text custom button text
     * @param listener custom button listener
     * @return this object
     */
    public CalendarAlertDialog setMyNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mNeutralButtonListener = listener;
        mButtonNeutralText = text;
        mButtonLayout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * @param textId custom button text id
     * @param listener custom button listener
     * @return this object
     */
    public CalendarAlertDialog setMyNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        mNeutralButtonListener = listener;
        mButtonNeutralText = mContext.getText(textId);
        mButtonLayout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Single-choice
     * 
     * @param itemsId The resource id of an array i.e. R.array.foo
     * @param checkedItem Specifies which item is checked.
     * @param listener Notified when an item on the list is clicked. The dialog is only dismissed
     *            on item click if {@link #setDismissItemClick(boolean)} was set to true.
     * @return this object to allow for chaining of calls to set methods
     */
    public CalendarAlertDialog setMySingleChoiceItems(int itemsId, int checkedItem,
            DialogInterface.OnClickListener listener) {
        mIsSingleChoice = true;
        mOnClickListener = listener;
        mItems = mContext.getResources().getTextArray(itemsId);
        mCheckedItem = checkedItem;
        return this;
    }

    /**
     * Single-choice
     * 
     * @param items the items to be displayed.
     * @param checkedItem Specifies which item is checked.
     * @param listener Notified when an item on the list is clicked.
     * @return this object to allow for chaining of calls to set methods
     */
    public CalendarAlertDialog setMySingleChoiceItems(CharSequence[] items, int checkedItem,
            DialogInterface.OnClickListener listener) {
        mIsSingleChoice = true;
        mOnClickListener = listener;
        mItems = items;
        mCheckedItem = checkedItem;
        return this;
    }

    private void createListView(CharSequence[] items) {
        mListView = (ListView) mInflater.inflate(mListLayout, null);
        // ArrayAdapter writes each item into the TextView with id text1, so both row layouts must
        // contain it.
        int layout = mIsSingleChoice ? mSingleChoiceItemLayout : mListItemLayout;
        ListAdapter adapter = new CheckItemAdapter(mContext, layout, R.id.text1, items);

        mAdapter = adapter;
        mListView.setAdapter(adapter);
        // With a null listener no item listener is attached, so item clicks do nothing and
        // setDismissItemClick has no effect.
        if (mOnClickListener != null) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    mOnClickListener.onClick(CalendarAlertDialog.this, position);
                    // Read at click time, so setDismissItemClick still takes effect when called
                    // after show().
                    if (mDismissOnItemClick) {
                        dismiss();
                    }
                }
            });
        }

        // Single choice wins when both the single and multi flags are set. Plain items get no
        // choice mode.
        if (mIsSingleChoice) {
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else if (mIsMultiChoice) {
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }

        if (mIsSingleChoice) {
            // mCheckedItem is a row index into items. setSelection also scrolls that row into
            // view.
            mListView.setItemChecked(mCheckedItem, true);
            mListView.setSelection(mCheckedItem);
        }
    }

    /**
     * Multi-choice. The checked items and the listener are not used.
     * 
     * @param itemsId The resource id of an array i.e. R.array.foo
     * @param checkedItems ignored
     * @param listener ignored
     * @return this object to allow for chaining of calls to set methods
     */
    public CalendarAlertDialog setMyMultiChoiceItems(int itemsId, boolean[] checkedItems,
            DialogInterface.OnMultiChoiceClickListener listener) {
        mItems = mContext.getResources().getTextArray(itemsId);
        // Does not clear mIsSingleChoice, and single choice takes precedence in createListView.
        mIsMultiChoice = true;
        return this;
    }

    /**
     * Multi-choice. The checked items and the listener are not used.
     * 
     * @param items the items to be displayed.
     * @param checkedItems ignored
     * @param listener ignored
     * @return this object to allow for chaining of calls to set methods
     */
    public CalendarAlertDialog setMyMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
            DialogInterface.OnMultiChoiceClickListener listener) {
        mItems = items;
        mIsMultiChoice = true;
        return this;
    }

    /**
     * Simple item
     * 
     * @param itemsId The resource id of an array i.e. R.array.foo
     * @param listener Notified when an item on the list is clicked.
     * @return this object to allow for chaining of calls to set methods
     */
    public CalendarAlertDialog setMyItems(int itemsId, DialogInterface.OnClickListener listener) {
        // Clears single choice only. A multi-choice flag left by an earlier setMyMultiChoiceItems
        // call stays set.
        mIsSingleChoice = false;
        mOnClickListener = listener;
        mItems = mContext.getResources().getTextArray(itemsId);

        return this;
    }

    /**
     * Simple item
     * 
     * @param items the items to be displayed.
     * @return this object to allow for chaining of calls to set methods
     */
    public CalendarAlertDialog setMyItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        mIsSingleChoice = false;
        mOnClickListener = listener;
        mItems = items;

        return this;
    }

    /**
     * Set Item Click Dismiss the dialog
     * 
     * @param clickDismiss true or false
     * @return this object to allow for chaining of calls to set methods
     */
    public CalendarAlertDialog setDismissItemClick(boolean clickDismiss) {
        this.mDismissOnItemClick = clickDismiss;
        return this;
    }

    /**
     * Sets whether the dialog is cancelable or not.
     * 
     * @param cancelable
     * @return this object
     */
    public CalendarAlertDialog setMyCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    /**
     * Sets the callback that will be called if the dialog is canceled.
     * 
     * <p>
     * Even in a cancelable dialog, the dialog may be dismissed for reasons other than being
     * canceled or one of the supplied choices being selected. If you are interested in listening
     * for all cases where the dialog is dismissed and not just when it is canceled, see
     * {@link #setOnDismissListener(android.content.DialogInterface.OnDismissListener)
     * setOnDismissListener}.
     * </p>
     * 
     * @return this object
     * @see #setCancelable(boolean)
     * @see #setOnDismissListener(android.content.DialogInterface.OnDismissListener)
     */
    public CalendarAlertDialog setMyOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.mOnCancelListener = onCancelListener;
        // The base class does the actual calling on cancel.
        super.setOnCancelListener(this.mOnCancelListener);
        return this;
    }

    /**
     * Returns this dialog.
     * <p>
     * Calling this method does not display the dialog.
     * </p>
     */
    public CalendarAlertDialog mycreate() {
        // Nothing is built or shown here; all content is applied in show().
        return this;
    }

    @Override
    public void show() {
        // The layout is filled and set before the base class shows the window.
        apply();
        super.show();
        // Runs after super.show() so these attributes are the last ones written: full width,
        // height wrapped to content, anchored to the bottom.
        resetShowWindowAttributes(getWindow());
    }

    private class CheckItemAdapter extends ArrayAdapter<CharSequence> {
        public CheckItemAdapter(Context context, int layout, int id, CharSequence[] elements) {
            super(context, layout, id, elements);
        }

        /**
         * Ids equal positions and are stable, which ListView needs in order to report checked item
         * ids.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    };

    private boolean setupTitle() {
        boolean hasTitle = true;

        if (mCustomTitleView != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Index 0 places the custom title above everything else in the top panel, and the
            // standard title row is hidden. A title added by an earlier show() is taken out first.
            mTopPanel.removeView(mCustomTitleView);
            mTopPanel.addView(mCustomTitleView, 0, lp);
            mTitleTemplate.setVisibility(View.GONE);
        } else {
            // A title counts only when non-empty. An icon resource id wins over a drawable, and
            // without either icon the title takes over the icon's padding.
            final boolean hasTextTitle = !TextUtils.isEmpty(mTitleCharSequence);
            if (hasTextTitle) {
                mTitleView.setText(mTitleCharSequence);
                if (mIconId != 0) {
                    mIconView.setImageResource(mIconId);
                } else if (mIcon != null) {
                    mIconView.setImageDrawable(mIcon);
                } else {
                    mTitleView.setPadding(mIconView.getPaddingLeft(), mIconView.getPaddingTop(),
                            mIconView.getPaddingRight(), mIconView.getPaddingBottom());
                    mIconView.setVisibility(View.GONE);

                }
            } else {
                // With no custom title and no text, the whole top panel is hidden.
                mTitleTemplate.setVisibility(View.GONE);
                mIconView.setVisibility(View.GONE);
                mTopPanel.setVisibility(View.GONE);
                hasTitle = false;
            }
        }
        return hasTitle;
    }

    private boolean setupButtons() {
        // One bit per shown button, e.g. positive plus neutral gives 1 | 4 = 5.
        int BIT_BUTTON_POSITIVE = 1;
        int BIT_BUTTON_NEGATIVE = 2;
        int BIT_BUTTON_NEUTRAL = 4;
        int whichButtons = 0;

        // Null and empty text both hide a button. A button set with "" therefore stays hidden even
        // though its setter made the button panel visible, and the panel itself is never hidden
        // here.
        if (TextUtils.isEmpty(mButtonPositiveText)) {
            mButtonPositive.setVisibility(View.GONE);
        } else {
            mButtonPositive.setText(mButtonPositiveText);
            mButtonPositive.setVisibility(View.VISIBLE);
            mButtonPositive.setOnClickListener(mButtonHandler);
            whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
        }

        if (TextUtils.isEmpty(mButtonNegativeText)) {
            mButtonNegative.setVisibility(View.GONE);
        } else {
            mButtonNegative.setText(mButtonNegativeText);
            mButtonNegative.setVisibility(View.VISIBLE);
            mButtonNegative.setOnClickListener(mButtonHandler);
            whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
        }

        if (TextUtils.isEmpty(mButtonNeutralText)) {
            mButtonNeutral.setVisibility(View.GONE);
        } else {
            mButtonNeutral.setText(mButtonNeutralText);
            mButtonNeutral.setVisibility(View.VISIBLE);
            mButtonNeutral.setOnClickListener(mButtonHandler);
            whichButtons = whichButtons | BIT_BUTTON_NEUTRAL;
        }

        /*
         * If we only have 1 button it should be centered on the layout and expand to fill 50% of
         * the available space.
         */
        if (shouldCenterSingleButton(mContext)) {
            // Only a mask equal to a single bit means exactly one button. Masks 3, 5, 6 and 7
            // leave the layout unchanged.
            if (whichButtons == BIT_BUTTON_POSITIVE) {
                centerButton(mButtonPositive);
            } else if (whichButtons == BIT_BUTTON_NEGATIVE) {
                centerButton(mButtonNegative);
            } else if (whichButtons == BIT_BUTTON_NEUTRAL) {
                centerButton(mButtonNeutral);
            }
        }

        // True when at least one button has non-empty text.
        return whichButtons != 0;
    }

    /**
     * Whether the theme asks for a single button to be centered.
     */
    private static boolean shouldCenterSingleButton(Context context) {
        // If the theme does not define the attribute, data stays 0 and no centering happens.
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(cn.dradaria.commonui.R.attr.alertDialogCenterButtons,
                outValue, true);
        return outValue.data != 0;
    }

    private void centerButton(Button button) {
        // The cast requires the button's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.weight = 0.5f;
        button.setLayoutParams(params);
    }

    private void setupContent() {
        // message layout
        if (mMessageCharSequence != null) {
            // Only null hides the message. An empty string still shows the message panel, unlike
            // the title, which is checked for emptiness.
            Log.d("AlertChen", "setupContent 1");
            mMessageView.setText(mMessageCharSequence);
        } else {
            Log.d("AlertChen", "setupContent 2");
            mMessageView.setVisibility(View.GONE);
            mContentPanel.setVisibility(View.GONE);
        }

        // other content items
        if (mItems != null) {
            // The list and any setMyView view both go into mCustomView and are shown together. The
            // custom panel is hidden only when there are neither items nor a view. The list of an
            // earlier show() is replaced.
            mCustomView.removeView(mListView);
            createListView(mItems);
            mCustomView.addView(mListView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        } else if (!mIsSetView) {
            mCustomPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Title, content and buttons are filled first; only then does the layout reach the base class.
     */
    private void apply() {
        setupTitle();
        setupContent();
        setupButtons();
        if (mView != null) {
            super.setView(mView);
        }
    }
}
