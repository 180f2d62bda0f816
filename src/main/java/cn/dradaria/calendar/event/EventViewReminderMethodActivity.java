/*
 * Shows labels from the launching intent on a fixed set of radio buttons and returns the one the
 * user picks as an activity result. onCreate sets up the action bar and the layout. onBindView
 * then reveals one button per label in the "methodName" list, checks the button chosen by
 * REMINDER_METHOD_VALUE, and installs a listener. Each check change stores the chosen label and
 * its index in a result intent with RESULT_OK. The caller receives the result last set, once the
 * activity finishes.
 */
package cn.dradaria.calendar.event;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.dradaria.calendar.preset.R;
import cn.dradaria.commonui.actionbar.app.ActionBar;
import cn.dradaria.commonui.actionbar.app.ActionBarActivity;

import java.util.ArrayList;

public class EventViewReminderMethodActivity extends ActionBarActivity {
    private ActionBar mActionBar;
    private Context mContext;

    /**
     * REMINDER_METHOD_VALUE is read from the incoming intent as the index to pre-check;
     * REMINDER_METHOD_NAME and REMINDER_METHOD_INDEX are the keys put into the returned intent.
     */
    public static final String REMINDER_METHOD_NAME = "reminder_method_name";
    public static final String REMINDER_METHOD_VALUE = "reminder_method_value";
    public static final String REMINDER_METHOD_INDEX = "reminder_method_index";

    private RadioGroup mRadioGroup;

    /**
     * Order matters here: setContentView must run before any findViewById, and onBindView needs
     * mRadioGroup already found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar = getSupportActionBar();
        mContext = this;
        // The null check lets the screen still load without an action bar; only the title and
        // styling are skipped then.
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE);
            mActionBar.setDisplayShowHomeEnabled(false);

            mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.nubia_action_bar));

            mActionBar.setTitle(getResources().getText(cn.dradaria.calendarcommon.R.string.accessibility_repeats));

            mActionBar.show();
        }

        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.reminder_method);
        mRadioGroup = (RadioGroup) findViewById(R.id.reminder_default_time_radio_group);
        onBindView();

    }

    /**
     * Only delegates to the superclass, so it adds no behavior.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * The blocks below run in order while number counts up from 1. Block n shows button n and its
     * divider line only when the list holds at least n labels. For example, a list of 3 labels
     * reveals buttons 1 to 3 and leaves the rest as the layout set them. The list must not be
     * null, since size() is called on it directly.
     */
    private void onBindView() {

        Intent intent = getIntent();

        // The key "methodName" is a literal here and again in the listener, so the caller must put
        // the list under exactly this key.
        ArrayList<String> methodName = intent.getStringArrayListExtra("methodName");
        // number is 1-based, so the test number <= size() asks whether index number - 1 exists.
        int number = 1;
        RadioButton radioButton1 = (RadioButton) findViewById(R.id.radiobutton1);
        View radioButton1LineView = findViewById(R.id.radiobutton1LineView);
        if (number <= methodName.size()) {
            radioButton1.setVisibility(View.VISIBLE);
            radioButton1LineView.setVisibility(View.VISIBLE);
            // A label with an ASCII bracket pair gets the bracketed part recolored. For example,
            // "Alert (5 min)" has "(" at 6 and ")" at 12, so the span covers 6 to 13 with the end
            // exclusive, both brackets included. The first ")" must not come before the first "(",
            // since setSpan rejects an end before its start.
            if (methodName.get(0).contains("(") && methodName.get(0).contains(")")) {
                int pos1 = methodName.get(0).indexOf("(");
                int pos2 = methodName.get(0).indexOf(")");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(0));
                // ForegroundColorSpan takes an ARGB int. SPAN_EXCLUSIVE_EXCLUSIVE keeps text later
                // inserted at either edge outside the colored part.
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton1.setText(style1);
            } else if (methodName.get(0).contains("（") && methodName.get(0).contains("）")) {
                int pos1 = methodName.get(0).indexOf("（");
                int pos2 = methodName.get(0).indexOf("）");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(0));
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton1.setText(style1);

            } else {
                // Plain text is used when no complete pair of either kind is found.
                radioButton1.setText(methodName.get(0));
            }
        }
        // number goes up whether or not the button was shown, so block n always reads list index n
        // - 1.
        number++;
        RadioButton radioButton2 = (RadioButton) findViewById(R.id.radiobutton2);
        View radioButton2LineView = findViewById(R.id.radiobutton2LineView);
        // The second label is at index 1; a list with one label leaves this button and its divider
        // as the layout set them.
        if (number <= methodName.size()) {
            radioButton2.setVisibility(View.VISIBLE);
            radioButton2LineView.setVisibility(View.VISIBLE);
            if (methodName.get(1).contains("(") && methodName.get(1).contains(")")) {
                int pos1 = methodName.get(1).indexOf("(");
                int pos2 = methodName.get(1).indexOf(")");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(1));
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton2.setText(style1);
            } else if (methodName.get(1).contains("（") && methodName.get(1).contains("）")) {
                int pos1 = methodName.get(1).indexOf("（");
                int pos2 = methodName.get(1).indexOf("）");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(1));
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton2.setText(style1);

            } else {
                radioButton2.setText(methodName.get(1));
            }
        }
        number++;

        RadioButton radioButton3 = (RadioButton) findViewById(R.id.radiobutton3);
        View radioButton3LineView = findViewById(R.id.radiobutton3LineView);
        if (number <= methodName.size()) {
            radioButton3.setVisibility(View.VISIBLE);
            radioButton3LineView.setVisibility(View.VISIBLE);
            // indexOf finds the first occurrence of each bracket. For example, "Ring (x) (y)" gets
            // "(" at 5 and ")" at 7, so only "(x)", span 5 to 8, is recolored and "(y)" stays
            // plain.
            if (methodName.get(2).contains("(") && methodName.get(2).contains(")")) {
                int pos1 = methodName.get(2).indexOf("(");
                int pos2 = methodName.get(2).indexOf(")");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(2));
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton3.setText(style1);
            } else if (methodName.get(2).contains("（") && methodName.get(2).contains("）")) {
                // Fullwidth example: "Alarm（1）" has "（" at 5 and "）" at 7, so the span runs 5 to 8
                // and covers the number with its brackets.
                int pos1 = methodName.get(2).indexOf("（");
                int pos2 = methodName.get(2).indexOf("）");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(2));
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton3.setText(style1);

            } else {
                radioButton3.setText(methodName.get(2));
            }
        }
        number++;

        RadioButton radioButton4 = (RadioButton) findViewById(R.id.radiobutton4);
        View radioButton4LineView = findViewById(R.id.radiobutton4LineView);
        if (number <= methodName.size()) {
            radioButton4.setVisibility(View.VISIBLE);
            radioButton4LineView.setVisibility(View.VISIBLE);
            // Each block is a copy with only the button, the divider and the list index changed,
            // so a change to the styling must be repeated in every block to keep labels
            // consistent.
            if (methodName.get(3).contains("(") && methodName.get(3).contains(")")) {
                int pos1 = methodName.get(3).indexOf("(");
                int pos2 = methodName.get(3).indexOf(")");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(3));
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton4.setText(style1);
            } else if (methodName.get(3).contains("（") && methodName.get(3).contains("）")) {
                int pos1 = methodName.get(3).indexOf("（");
                int pos2 = methodName.get(3).indexOf("）");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(3));
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton4.setText(style1);
            } else {
                radioButton4.setText(methodName.get(3));
            }
        }
        number++;

        RadioButton radioButton5 = (RadioButton) findViewById(R.id.radiobutton5);
        View radioButton5LineView = findViewById(R.id.radiobutton5LineView);
        // A list with 4 labels stops revealing buttons here, since number is 5 and size() is 4.
        if (number <= methodName.size()) {
            radioButton5.setVisibility(View.VISIBLE);
            radioButton5LineView.setVisibility(View.VISIBLE);
            if (methodName.get(4).contains("(") && methodName.get(4).contains(")")) {
                int pos1 = methodName.get(4).indexOf("(");
                int pos2 = methodName.get(4).indexOf(")");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(4));
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton5.setText(style1);
            } else if (methodName.get(4).contains("（") && methodName.get(4).contains("）")) {
                int pos1 = methodName.get(4).indexOf("（");
                int pos2 = methodName.get(4).indexOf("）");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(4));
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton5.setText(style1);

            } else {
                radioButton5.setText(methodName.get(4));
            }
        }
        number++;

        RadioButton radioButton6 = (RadioButton) findViewById(R.id.radiobutton6);
        View radioButton6LineView = findViewById(R.id.radiobutton6LineView);
        if (number <= methodName.size()) {
            radioButton6.setVisibility(View.VISIBLE);
            radioButton6LineView.setVisibility(View.VISIBLE);
            // A label holding just "()" still gets a span: "(" at 0 and ")" at 1 give span 0 to 2.
            if (methodName.get(5).contains("(") && methodName.get(5).contains(")")) {
                int pos1 = methodName.get(5).indexOf("(");
                int pos2 = methodName.get(5).indexOf(")");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(5));
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton6.setText(style1);
            } else if (methodName.get(5).contains("（") && methodName.get(5).contains("）")) {
                int pos1 = methodName.get(5).indexOf("（");
                int pos2 = methodName.get(5).indexOf("）");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(5));
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton6.setText(style1);

            } else {
                radioButton6.setText(methodName.get(5));
            }
        }
        number++;

        RadioButton radioButton7 = (RadioButton) findViewById(R.id.radiobutton7);
        View radioButton7LineView = findViewById(R.id.radiobutton7LineView);
        if (number <= methodName.size()) {
            radioButton7.setVisibility(View.VISIBLE);
            radioButton7LineView.setVisibility(View.VISIBLE);
            // Only the presence of both brackets is tested, not their order, so a pair such as
            // ")(" in one label reaches setSpan with an end before its start.
            if (methodName.get(6).contains("(") && methodName.get(6).contains(")")) {
                int pos1 = methodName.get(6).indexOf("(");
                int pos2 = methodName.get(6).indexOf(")");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(6));
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton7.setText(style1);
            } else if (methodName.get(6).contains("（") && methodName.get(6).contains("）")) {
                int pos1 = methodName.get(6).indexOf("（");
                int pos2 = methodName.get(6).indexOf("）");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(6));
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton7.setText(style1);

            } else {
                radioButton7.setText(methodName.get(6));
            }
        }
        number++;

        RadioButton radioButton8 = (RadioButton) findViewById(R.id.radiobutton8);
        View radioButton8LineView = findViewById(R.id.radiobutton8LineView);
        if (number <= methodName.size()) {
            radioButton8.setVisibility(View.VISIBLE);
            radioButton8LineView.setVisibility(View.VISIBLE);
            // Button 8 shows index 7; its divider is revealed together with it so the two stay in
            // step.
            if (methodName.get(7).contains("(") && methodName.get(7).contains(")")) {
                int pos1 = methodName.get(7).indexOf("(");
                int pos2 = methodName.get(7).indexOf(")");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(7));
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton8.setText(style1);
            } else if (methodName.get(7).contains("（") && methodName.get(7).contains("）")) {
                int pos1 = methodName.get(7).indexOf("（");
                int pos2 = methodName.get(7).indexOf("）");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(7));
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton8.setText(style1);

            } else {
                radioButton8.setText(methodName.get(7));
            }
        }
        number++;

        RadioButton radioButton9 = (RadioButton) findViewById(R.id.radiobutton9);
        View radioButton9LineView = findViewById(R.id.radiobutton9LineView);
        if (number <= methodName.size()) {
            radioButton9.setVisibility(View.VISIBLE);
            radioButton9LineView.setVisibility(View.VISIBLE);
            // Block 9 reads index 8, which getCheckIdByIndex maps back to radiobutton9.
            if (methodName.get(8).contains("(") && methodName.get(8).contains(")")) {
                int pos1 = methodName.get(8).indexOf("(");
                int pos2 = methodName.get(8).indexOf(")");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(8));
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton9.setText(style1);
            } else if (methodName.get(8).contains("（") && methodName.get(8).contains("）")) {
                int pos1 = methodName.get(8).indexOf("（");
                int pos2 = methodName.get(8).indexOf("）");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(8));
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton9.setText(style1);

            } else {
                radioButton9.setText(methodName.get(8));
            }
        }
        number++;

        RadioButton radioButton10 = (RadioButton) findViewById(R.id.radiobutton10);
        View radioButton10LineView = findViewById(R.id.radiobutton10LineView);
        // Index 9 is the last index that getCheckIdByIndex and the listener map to a button id.
        if (number <= methodName.size()) {
            radioButton10.setVisibility(View.VISIBLE);
            radioButton10LineView.setVisibility(View.VISIBLE);
            if (methodName.get(9).contains("(") && methodName.get(9).contains(")")) {
                int pos1 = methodName.get(9).indexOf("(");
                int pos2 = methodName.get(9).indexOf(")");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(9));
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton10.setText(style1);
            } else if (methodName.get(9).contains("（") && methodName.get(9).contains("）")) {
                int pos1 = methodName.get(9).indexOf("（");
                int pos2 = methodName.get(9).indexOf("）");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(9));
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton10.setText(style1);

            } else {
                radioButton10.setText(methodName.get(9));
            }
        }
        number++;

        RadioButton radioButton11 = (RadioButton) findViewById(R.id.radiobutton6);
        View radioButton11LineView = findViewById(R.id.radiobutton1LineView);
        // Runs only when the list holds at least eleven labels, and reads index 10; labels past
        // index 10 are never shown.
        if (number <= methodName.size()) {
            radioButton11.setVisibility(View.VISIBLE);
            radioButton11LineView.setVisibility(View.VISIBLE);
            if (methodName.get(10).contains("(") && methodName.get(10).contains(")")) {
                int pos1 = methodName.get(10).indexOf("(");
                int pos2 = methodName.get(10).indexOf(")");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(10));
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton11.setText(style1);
            } else if (methodName.get(10).contains("（") && methodName.get(10).contains("）")) {
                int pos1 = methodName.get(10).indexOf("（");
                int pos2 = methodName.get(10).indexOf("）");
                SpannableStringBuilder style1 = new SpannableStringBuilder(methodName.get(10));
                style1.setSpan(new ForegroundColorSpan(0x91000000), pos1, pos2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                radioButton11.setText(style1);

            } else {
                radioButton11.setText(methodName.get(10));
            }
        }
        // The default 0 pre-checks button 1 when the caller passes no value; values outside 0 to 9
        // also fall back to button 1 through getCheckIdByIndex.
        int reminderValue = intent.getIntExtra(REMINDER_METHOD_VALUE, 0);
        int id = getCheckIdByIndex(reminderValue);
        // check() runs before the listener is set, so the initial selection does not call
        // setResult. If the user never changes it, the caller gets RESULT_CANCELED with no data.
        mRadioGroup.check(id);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId that no case matches keeps methodIndex at 0, so the first label and
                // index 0 are returned.
                int methodIndex = 0;
                getResources().getTextArray(R.array.reminder_method_labels);
                getResources().getTextArray(cn.dradaria.calendarcommon.R.array.preferences_default_reminder_values);
                switch (checkedId) {
                // Each index equals the button number minus one and must match
                // getCheckIdByIndex.
                case R.id.radiobutton1:
                    methodIndex = 0;
                    break;

                case R.id.radiobutton2:
                    methodIndex = 1;
                    break;
                case R.id.radiobutton3:
                    methodIndex = 2;
                    break;
                case R.id.radiobutton4:
                    methodIndex = 3;
                    break;
                case R.id.radiobutton5:
                    methodIndex = 4;
                    break;
                case R.id.radiobutton6:
                    methodIndex = 5;
                    break;
                case R.id.radiobutton7:
                    methodIndex = 6;
                    break;
                case R.id.radiobutton8:
                    methodIndex = 7;
                    break;
                case R.id.radiobutton9:
                    methodIndex = 8;
                    break;
                case R.id.radiobutton10:
                    methodIndex = 9;
                    break;

                }

                // The label list is read again from the intent on each change rather than kept
                // from onBindView. methodIndex must be below its size, or get throws.
                Intent intent = getIntent();
                ArrayList<String> methodName = intent.getStringArrayListExtra("methodName");
                Intent data = new Intent();
                data.putExtra(REMINDER_METHOD_NAME, methodName.get(methodIndex));
                data.putExtra(REMINDER_METHOD_INDEX, methodIndex);
                // Each change replaces the previous result, and the result in place when the
                // activity finishes is the one delivered.
                setResult(RESULT_OK, data);

            }

        });
    }

    /**
     * Maps a 0-based index to button ids 1 to 10; for example, 3 gives radiobutton4. Any other
     * value, such as -1 or 10, keeps the radiobutton1 default.
     */
    private int getCheckIdByIndex(int index) {
        int checkId = R.id.radiobutton1;
        switch (index) {
        case 0:
            checkId = R.id.radiobutton1;
            break;
        case 1:
            checkId = R.id.radiobutton2;
            break;
        case 2:
            checkId = R.id.radiobutton3;
            break;
        case 3:
            checkId = R.id.radiobutton4;
            break;
        case 4:
            checkId = R.id.radiobutton5;
            break;
        case 5:
            checkId = R.id.radiobutton6;
            break;
        case 6:
            checkId = R.id.radiobutton7;
            break;
        case 7:
            checkId = R.id.radiobutton8;
            break;
        case 8:
            checkId = R.id.radiobutton9;
            break;
        case 9:
            checkId = R.id.radiobutton10;
            break;
        }
        return checkId;

    }

    /**
     * The home or up item finishes the activity, which delivers whatever result the listener last
     * set; other items go to the superclass, and its answer is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

}
