/*
 * Shows one picture, loaded from the path in the "source_picture" extra, in a dimmed window sized
 * to the event-info dialog dimensions. The user can drag it, pinch-zoom it and toggle zoom with a
 * double tap. All movement lives in mMatrix. A drag or pinch snapshots the current matrix into
 * mCurrentMatrix and rebuilds mMatrix from that snapshot on each move, so offsets and scales are
 * measured from the gesture start. After every touch event checkImageBounds limits pinch zoom and
 * moveToCenter centres the picture or pulls its edges back into the viewport.
 */
package cn.dradaria.event;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.dradaria.calendar.preset.R;
import cn.dradaria.calendar.util.PictureUtils;

public class PictureBrowserActivity extends Activity implements View.OnTouchListener {

    private static int DIALOG_TOP_MARGIN = 8;
    /**
     * These static defaults are replaced in onCreate from resources before the window and fit
     * scale use them; being static, the values are shared by every instance.
     */
    private static int mDialogWidth = 500;
    private static int mDialogHeight = 600;

    private Bitmap mBitmap;
    private int mX = -1;
    private int mY = -1;
    private int mMinTop;
    private ImageView mImageView;
    private Matrix mMatrix;
    /**
     * Matrix captured when a drag or pinch starts; move events apply their offset or scale to a
     * copy of it.
     */
    private Matrix mCurrentMatrix;
    private PointF mMidPoint;
    private DisplayMetrics mDisplayMetrics;
    private float mStartDis;
    private float mEndDis;
    /**
     * Scale that fits the whole bitmap in the dialog. It is above 1 for pictures smaller than the
     * dialog, so those are enlarged.
     */
    private float mMinScale;
    private float mMaxScale = 5.0f;
    private int mMode;
    private static final int DEFAULT = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private PointF mStartPoint = new PointF();
    /**
     * Pixel distance below which two pointers are not treated as a pinch, which keeps the divisor
     * in mEndDis / mStartDis away from zero.
     */
    private static final float MIN_DISTANCE_TWO_POINTER = 10f;
    private GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.picture_browser);

        // The dialog size must be read before applyDialogParams and minZoom, which both depend on
        // it.
        mDialogWidth = getResources().getInteger(cn.dradaria.calendarcommon.R.integer.event_info_dialog_width);
        mDialogHeight = getResources().getInteger(cn.dradaria.calendarcommon.R.integer.event_info_dialog_height);

        applyDialogParams();

        mGestureDetector = new GestureDetector(new ImageSimpleGesture());
        mImageView = (ImageView)findViewById(R.id.pic_browser);
        String picturePath = getIntent().getStringExtra("source_picture");
        mBitmap = PictureUtils.getBitmapByPath(picturePath);
        mImageView.setImageBitmap(mBitmap);
        mMatrix = new Matrix();
        mCurrentMatrix = new Matrix();
        mMidPoint = new PointF();
        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        minZoom();
        // setScale replaces whatever minZoom posted, so the starting matrix is exactly the fit
        // scale with no translation before centring.
        mMatrix.setScale(mMinScale, mMinScale);
        moveToCenter(true, true);
        mImageView.setImageMatrix(mMatrix);
        mImageView.setOnTouchListener(this);
    }

    private final class ImageSimpleGesture extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float[]matrixValue = new float[9];
            mMatrix.getValues(matrixValue);
            // Toggles zoom. If the image is above the fit scale it resets; otherwise it zooms by
            // mMaxScale around the tap, reaching mMinScale * 5 but not past mMaxScale; a picture
            // whose fit scale is already past mMaxScale is left as it is.
            if (matrixValue[Matrix.MSCALE_X] > mMinScale) {
                mMatrix.setScale(mMinScale, mMinScale);
                mImageView.setImageMatrix(mMatrix);
            } else {
                float zoom = Math.max(1f, Math.min(mMaxScale, mMaxScale / matrixValue[Matrix.MSCALE_X]));
                mMatrix.postScale(zoom, zoom, e.getX(), e.getY());
                mImageView.setImageMatrix(mMatrix);
            }
            return true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event first, so double taps are recognised alongside the drag
        // and pinch handling below.
        mGestureDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //单点双点触屏
            case MotionEvent.ACTION_DOWN:
                // One finger down starts a drag from this point, measured against a snapshot of
                // the displayed matrix.
                mMode = DRAG;
                mCurrentMatrix.set(mImageView.getImageMatrix());
                mStartPoint.set(event.getX(), event.getY());
                break;
            // ACTION_UP shares the pinch test. spacing returns 0 when the second pointer cannot be
            // read, which is below the threshold, so the mode is left unchanged.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                mStartDis = spacing(event);
                if (mStartDis > MIN_DISTANCE_TWO_POINTER) {
                    mid(event);
                    mCurrentMatrix.set(mImageView.getImageMatrix());
                    mMode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == DRAG) {
                    float dx = event.getX() - mStartPoint.x;
                    float dy = event.getY() - mStartPoint.y;
                    mMatrix.set(mCurrentMatrix);
                    mMatrix.postTranslate(dx, dy);
                } else if (mMode == ZOOM) {
                    mEndDis = spacing(event);
                    if (mEndDis > MIN_DISTANCE_TWO_POINTER) {
                        // The scale is relative to the pinch start: fingers 100 px apart that
                        // spread to 150 px give 1.5, applied to the snapshot around the midpoint.
                        float scale = mEndDis / mStartDis;
                        mMatrix.set(mCurrentMatrix);
                        mMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the gesture; the remaining finger does not drag
                // until a new ACTION_DOWN.
                mMode = DEFAULT;
                break;
        }
        mImageView.setImageMatrix(mMatrix);
        checkImageBounds();
        return true;
    }

    /**
     * During a pinch, a scale under mMinScale resets to the fit scale and drops the translation,
     * and one over mMaxScale reverts to the pinch-start matrix. Both tests use the scale read
     * before any reset. In every mode the picture is then recentred or its edges pulled in.
     */
    public void checkImageBounds() {
        float[] matrixValue = new float[9];
        mMatrix.getValues(matrixValue);
        if ((mMode == ZOOM) && (matrixValue[Matrix.MSCALE_X] < mMinScale)) {
            mMatrix.setScale(mMinScale, mMinScale);
        }
        if ((mMode == ZOOM) && (matrixValue[Matrix.MSCALE_X] > mMaxScale)) {
            mMatrix.set(mCurrentMatrix);
        }
        moveToCenter(true, true);
    }

    /**
     * 初始化缩放大小
     */
    private void minZoom() {
        // The fit scale is the smaller of the two ratios: a 1000x800 bitmap in a 500x600 dialog
        // gives min(0.5, 0.75) = 0.5, so here the width limits it.
        mMinScale = Math.min(
                (float) mDialogWidth / (float) mBitmap.getWidth(),
                (float) mDialogHeight / (float) mBitmap.getHeight());
        if (mMinScale < 1.0) {
            mMatrix.postScale(mMinScale, mMinScale);
        }
    }

    /**
     * 移动到屏幕中央
     *
     * @param horizontal 水平移动
     * @param vertical 垂直移动
     */
    private void moveToCenter(boolean horizontal, boolean vertical) {
        // Maps the bitmap bounds through a copy of mMatrix to get the on-screen rectangle. The
        // viewport on each axis is the smaller of the screen size and the dialog size. A picture
        // smaller than the viewport is centred; a larger one has any gap at its top/left, or else
        // at its bottom/right, closed.
        Matrix m = new Matrix();
        m.set(mMatrix);
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        m.mapRect(rect);
        /**
         * 获取图片缩放显示正常条件
         */
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0, deltaY = 0;
        if (vertical) {
            int screenHeight = Math.min(mDisplayMetrics.heightPixels, mDialogHeight);
            if (height < screenHeight) {
                // For example, with a viewport of 600 and a picture 400 tall whose top is at 50:
                // deltaY = (600 - 400) / 2 - 50 = 50, moving the top to 100.
                deltaY = (screenHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < screenHeight) {
                deltaY = screenHeight - rect.bottom;
            }
        }
        if (horizontal) {
            int screenWidth = Math.min(mDisplayMetrics.widthPixels, mDialogWidth);
            if (width < screenWidth) {
                deltaX = (screenWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < screenWidth) {
                deltaX = screenWidth - rect.right;
            }
        }
        mMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * 触屏点距离
     */
    public float spacing(MotionEvent event) {
        // Distance between pointers 0 and 1. If reading a pointer throws, the deltas stay 0 and
        // the result is 0.
        float delX = 0;
        float delY = 0;
        try {
            delX = event.getX(1) - event.getX(0);
            delY = event.getY(1) - event.getY(0);
            /**
             * 计算触屏两点间距离
             */
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FloatMath.sqrt(delX * delX + delY * delY);
    }

    /**
     * 触屏点的中值
     */
    public void mid(MotionEvent event) {
        // Stores the halfway point of the two pointers, used as the pivot for pinch scaling in
        // onTouch.
        float midX = event.getX(1) + event.getX(0);
        float midY = event.getY(1) + event.getY(0);
        mMidPoint.set(midX / 2, midY / 2);
    }

    private void applyDialogParams() {
        Window window = getWindow();
        // Dims what is behind the window to 40% and sizes the window to the dialog dimensions; it
        // is repositioned only when mX or mY differs from -1.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.4f;
        lp.width = mDialogWidth;
        lp.height = mDialogHeight;
        if (mX != -1 || mY != -1) {
            lp.x = mX - mDialogWidth / 2;
            lp.y = mY - mDialogHeight / 2;
            if (lp.y < mMinTop) {
                lp.y = mMinTop + DIALOG_TOP_MARGIN;
            }
            lp.gravity = Gravity.TOP | Gravity.LEFT;
        }
        window.setAttributes(lp);
    }
}
