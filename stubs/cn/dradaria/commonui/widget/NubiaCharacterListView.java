/*
 * Stand-in for the maker's UI library (not served anywhere): a vertical strip of the letters A-Z
 * and "#". Letters in the highlight list are drawn dark, the others grey, the current letter in
 * blue; touching the strip makes the letter under the finger current and reports it.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

public class NubiaCharacterListView extends View {

    public interface OnTouchingLetterChangedListener {
        boolean onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
    };

    private OnTouchingLetterChangedListener mListener;
    private String[] mHighLight = new String[0];
    private String mCurrentLetter;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NubiaCharacterListView(Context context) {
        this(context, null);
    }

    public NubiaCharacterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    public void setHighLightCharacterList(String[] letters) {
        mHighLight = letters == null ? new String[0] : letters;
        invalidate();
    }

    public void setCurrentLetter(String letter) {
        mCurrentLetter = letter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getHeight() / LETTERS.length;
        mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            String letter = LETTERS[i];
            if (letter.equals(mCurrentLetter)) {
                mPaint.setColor(Color.BLUE);
            } else if (Arrays.asList(mHighLight).contains(letter)) {
                mPaint.setColor(Color.DKGRAY);
            } else {
                mPaint.setColor(Color.LTGRAY);
            }
            canvas.drawText(letter, getWidth() / 2f, cell * (i + 1) - cell * 0.2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            return true;
        }
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        String letter = LETTERS[index];
        if (action == MotionEvent.ACTION_DOWN || !letter.equals(mCurrentLetter)) {
            setCurrentLetter(letter);
            if (mListener != null) {
                mListener.onTouchingLetterChanged(letter);
            }
        }
        return true;
    }
}
