/*
 * Draws a filled circle in a custom view, using one anti-aliased paint whose color callers set
 * through setPaintColor and which onDraw reads on each draw.
 */
package cn.dradaria.calendar.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CalendarRoundView extends View {
	Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public CalendarRoundView(Context context, AttributeSet attrs,
                               int defStyle,int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public CalendarRoundView(Context context, AttributeSet attrs, 
				int defStyle) {
		super(context, attrs, defStyle);
	}

	public CalendarRoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CalendarRoundView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
	    Log.d("dlc:","onDraw ");
		// Both center coordinates and the radius come from the width alone, so a 100-pixel-wide
		// view gets a circle centered at (50, 50) with radius 50.
		canvas.drawCircle(getWidth()/2f, getWidth()/2f, getWidth()/2f, mPaint);
	}

	public void setPaintColor(int color){
		Log.d("dlc:","setBackgroundColor color+"+color);
		mPaint.setColor(color);
	}

}
