/*
 * Shows fired calendar alerts in a bottom-anchored window that can appear over the lock screen,
 * and rings and optionally vibrates for up to 2 minutes or until dismissed. onCreate sets up the
 * window, the list, the mHallSensor listener, a timed wake lock and three broadcast receivers,
 * then a worker thread posts a message to mHandler, which on the main thread plays the ringtone,
 * vibrates if enabled and schedules the stop message. onResume queries CalendarAlerts rows in the
 * fired state through QueryHandler, whose onQueryComplete binds the cursor to the list and enables
 * the dismiss-all button. The dismiss paths (the button, an item click, the sensor and the
 * receivers) cancel all notifications, mark every fired alert dismissed and finish. onDestroy then
 * releases the cursor, sensor, wake lock, sound, vibration and receivers.
 */
package cn.dradaria.calendar.alerts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.CalendarContract.CalendarAlerts;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.dradaria.calendar.AsyncQueryService;
import cn.dradaria.calendar.CalendarSettingsActivity;
import cn.dradaria.calendar.EventInfoActivity;
import cn.dradaria.calendar.preset.R;

/**
 * 日程提醒弹出的activity
 */
public class AlertActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "AlertActivity";

    // column indexes for the projection
    public static final int INDEX_ROW_ID = 0;
    public static final int INDEX_TITLE = 1;
    public static final int INDEX_EVENT_LOCATION = 2;
    public static final int INDEX_ALL_DAY = 3;
    public static final int INDEX_BEGIN = 4;
    public static final int INDEX_END = 5;
    public static final int INDEX_EVENT_ID = 6;
    public static final int INDEX_COLOR = 7;
    public static final int INDEX_RRULE = 8;
    public static final int INDEX_HAS_ALARM = 9;
    public static final int INDEX_STATE = 10;
    public static final int INDEX_ALARM_TIME = 11;
    public static final int INDEX_DESCRIPTION = 12;

    /**
     * Column order here must match the INDEX_ constants, since cursors are read by index;
     * dismissFiredAlarms and dismissAlarm also take the state column name as
     * PROJECTION[INDEX_STATE].
     */
    private static final String[] PROJECTION = new String[] {
        CalendarAlerts._ID,             // 0  INDEX_ROW_ID
        CalendarAlerts.TITLE,           // 1  INDEX_TITLE
        CalendarAlerts.EVENT_LOCATION,  // 2  INDEX_EVENT_LOCATION
        CalendarAlerts.ALL_DAY,         // 3  INDEX_ALL_DAY
        CalendarAlerts.BEGIN,           // 4  INDEX_BEGIN
        CalendarAlerts.END,             // 5  INDEX_END
        CalendarAlerts.EVENT_ID,        // 6  INDEX_EVENT_ID
        CalendarAlerts.CALENDAR_COLOR,  // 7  INDEX_COLOR
        CalendarAlerts.RRULE,           // 8  INDEX_RRULE
        CalendarAlerts.HAS_ALARM,       // 9  INDEX_HAS_ALARM
        CalendarAlerts.STATE,           // 10 INDEX_STATE
        CalendarAlerts.ALARM_TIME,      // 11 INDEX_ALARM_TIME
        CalendarAlerts.DESCRIPTION,      // 12 INDEX_DESCRIPTION
    };

    /**
     * Restricts the alert query in onResume to rows still in the fired state, with the state value
     * passed as a string argument.
     */
    private static final String SELECTION = CalendarAlerts.STATE + "=?";
    private static final String[] SELECTIONARG = new String[] {
        Integer.toString(CalendarAlerts.STATE_FIRED)
    };


    /**
     * Values are in milliseconds: ALARM_TIME is 2 × 60000 = 120000 ms, used both as the wake-lock
     * timeout and as the delay before the stop message.
     */
    private static final int DEFAULT_ALARM_TIME = 60 * 1000;//默认提醒时长1min
    private static final int ALARM_TIME = 2 * DEFAULT_ALARM_TIME;//闹钟响铃时间:2min
    private static final int DEFAULT_ALARM_TIMEOUT = 2;


    /**
     * Dim-screen wake lock taken with a 120000 ms timeout; every release site checks isHeld first
     * and swallows exceptions, since the timeout or another path may already have released it.
     */
    private PowerManager.WakeLock mWakeLock;

    private AlertAdapter mAdapter;
    private QueryHandler mQueryHandler;
    private LinearLayout mLinearLayout;
    private Button mDismissAllButton;
    private ListView mListView;
    /**
     * Cursor handed over by onQueryComplete and shared with mAdapter; it is deactivated in onStop,
     * requeried in onResume and closed in onDestroy.
     */
    private Cursor mCursor;

    private SensorManager mSensorManager;
    private Sensor mHallSensor;

    /**
     * Created anew by each playRing call and released and nulled by stopRing; a playing player
     * makes onNewIntent return early.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Fetched in onCreate and nulled by stopVibrator, so the receivers' hasVibrator test can only
     * pass before the first stop.
     */
    private Vibrator mVibrator;
    private AudioManager mAudioManager;
    private Boolean mPlayFinish = false;
    /**
     * With repeat index 0 the vibrator waits 500 ms, vibrates 500 ms and repeats from the start
     * until cancel is called.
     */
    private static final long[] VIBRATE_PATTERN = new long[] { 500, 500 };

    /**
     * Preference keys read in playRing: the stored ringtone URI string and a flag that swaps that
     * URI for null.
     */
    private static final String KEY_MUSIC_RINGTONE = "preferences_music_ringtone";
    private static final String KEY_MUSIC_SILENT = "preferences_music_silent";

    private static final String SCREEN_OFF_TIMEOUT = "screen_off_timeout";

    /**
     * Action strings for receivers registered in onCreate; the second is the platform phone-state
     * broadcast.
     */
    private static final String CLOSE_ALERT_DIALOG_ACTION = "CLOSE_ALERT_DIALOG_ACTION";
    private static final String ACTION_CALL_STATE_CHANGED = "android.intent.action.PHONE_STATE";

    /**
     * Message codes for mHandler: the first only forwards to the play step, and the play step
     * schedules the stop step 120000 ms later.
     */
    private static final int EVENT_REFINE_NOTE_DATA = 0;
    private static final int EVENT_PLAY_RINGTONE_AND_VIBRATOR = 1;
    private static final int EVENT_STOP_RINGTONE_AND_VIBRATOR = 2;

    /**
     * Opening one alert marks it dismissed, starts the event screen with its parent activities
     * beneath it, then clears the lock-screen flags, cancels every notification and dismisses all
     * remaining fired alerts before finishing.
     */
    private final AdapterView.OnItemClickListener mViewListener = new AdapterView.OnItemClickListener() {
        @SuppressWarnings("unchecked")
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            AlertActivity activity = AlertActivity.this;
            Cursor cursor = activity.getItemForView(view);
            // Only this one alert, by its row id, is dismissed before the event opens.
            activity.dismissAlarm(cursor.getLong(INDEX_ROW_ID));

            // The event id is read with getInt and widened to long; begin and end are the instance
            // times passed into the view intent.
            long eventId = cursor.getInt(INDEX_EVENT_ID);
            long start = cursor.getLong(INDEX_BEGIN);
            long end = cursor.getLong(INDEX_END);
            Intent eventIntent = AlertUtils.buildEventViewIntent(AlertActivity.this,
                    eventId, start, end);
            // addParentStack places the manifest parents of EventInfoActivity under the event
            // intent, so backing out of the event lands in the app rather than in this alert.
            TaskStackBuilder.create(AlertActivity.this)
                    .addParentStack(EventInfoActivity.class)
                    .addNextIntent(eventIntent)
                    .startActivities();

            // Clearing these flags means this window no longer shows over the lock screen or
            // dismisses the keyguard while the event activities start.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

            NotificationManager nm =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();

            // Beyond the clicked row, every other fired alert is dismissed too, so none stays
            // pending once the list closes.
            dismissFiredAlarms();
            activity.finish();         
        }
    };

    /**
     * Async provider helper: query results feed the list, update results are ignored, and a
     * successful insert may schedule a new alarm.
     */
    private class QueryHandler extends AsyncQueryService {
        public QueryHandler(Context context) {
            super(context);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // When the activity is already finishing the cursor has no owner, so it is closed here
            // instead of being bound.
            if (!isFinishing()) {
                mCursor = cursor;
                mAdapter.changeCursor(cursor);
                // Scrolls to the last row, the latest by the begin ASC, title ASC order; with 3
                // rows that is position 2.
                mListView.setSelection(cursor.getCount() - 1);
                // The dismiss-all button stays disabled from onCreate until this first result
                // arrives.
                mDismissAllButton.setEnabled(true);
            } else {
                cursor.close();
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            if (uri != null) {
                // The cookie is read as a Long alarm time; a value of 0 means nothing is
                // scheduled.
                Long alarmTime = (Long) cookie;
                if (alarmTime != 0) {
                    AlertUtils.scheduleAlarm(AlertActivity.this, null, alarmTime);
                }
            }
        }
    }

    private final SensorEventListener mHallSensorListener = new SensorEventListener() {

        public void onSensorChanged(SensorEvent event) {
            // Only an exact first value of 1.0f closes the alert; any other reading is ignored.
            if (event.values[0] == 1.0f) {
                NotificationManager nm =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancelAll();
                dismissFiredAlarms();
                finish();
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Built during activity construction on the main thread, so messages posted from
     * TaskForGetNoteData's worker thread run their ringtone and vibration work on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()  {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_REFINE_NOTE_DATA:
                    mHandler.sendMessage(mHandler.obtainMessage(EVENT_PLAY_RINGTONE_AND_VIBRATOR));
                    break;
                case EVENT_PLAY_RINGTONE_AND_VIBRATOR:
                    playRing();
                    // Vibration runs only when preferences_alerts_vibrate is true (default false),
                    // and is decided independently of playRing's ringer-mode check.
                    boolean vibrate = CalendarSettingsActivity.getSharedPreferences(getApplicationContext()).getBoolean(
                            "preferences_alerts_vibrate",false);
                    if (vibrate) {
                        vibrator();
                    }
                    // Every play schedules its own stop, so a second play from onNewIntent adds a
                    // second delayed stop message rather than replacing the first.
                    stopPlayAfterCustomTime();
                    break;
                case EVENT_STOP_RINGTONE_AND_VIBRATOR:
                    mPlayFinish = true;
                    // Ends the alert after 120000 ms: the wake lock is released if still held,
                    // then sound and vibration stop, while the window stays open until dismissed.
                    if (mWakeLock != null) {
                        if (mWakeLock.isHeld()) {
                            try {
                                Log.v("jdoe", "EVENT_STOP_RINGTONE_AND_VIBRATOR--release-");
                                mWakeLock.release();
                            } catch (Exception e) {
                            }
                        }
                    }
                    stopRing();
                    stopVibrator();
                    break;
            }
        }    	
    };

    /**
     * 接收关闭警告提示框Action.当接收到Action时关闭Alert对话框.
     */
    private final BroadcastReceiver mCloseAlertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Hides the panel first, then clears the lock-screen flags, cancels notifications and
            // dismisses every fired alert; the ringing itself is stopped by onDestroy after
            // finish.
            if (CLOSE_ALERT_DIALOG_ACTION.equals(action)) {
                dismiss();

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

                NotificationManager nm =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancelAll();
                dismissFiredAlarms();
                finish();
            }
        }
    };

    /**
     * 接收关闭屏幕时发出的广播
     */
    private final BroadcastReceiver mCloseScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Lock-screen flags are cleared on every screen-off broadcast, whether or not the
            // alert is closed below.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);//键盘管理器对象
            // Closes only when the screen goes off while the keyguard restricts input and either
            // sound is playing or a vibrator object with hardware is still held; once stopVibrator
            // has nulled mVibrator, only a playing player qualifies.
            if (Intent.ACTION_SCREEN_OFF.equals(action) && keyguardManager.inKeyguardRestrictedInputMode()) {
                if ((mMediaPlayer != null && mMediaPlayer.isPlaying())
                        || (mVibrator != null && mVibrator.hasVibrator())) {
                    stopRing();
                    stopVibrator();
                    if (mWakeLock != null) {
                        if (mWakeLock.isHeld()) {
                            try {
                                Log.v("jdoe", "ACTION_SCREEN_OFF--release-");
                                mWakeLock.release();
                            } catch (Exception e) {
                            }
                        }
                    }
                    NotificationManager nm =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancelAll();
                    dismissFiredAlarms();
                    finish();
                }
            }

            // Runs on every screen-off broadcast, so the wake lock is dropped even when the alert
            // stays open.
            if (mWakeLock != null) {
                if (mWakeLock.isHeld()) {
                    try {
                        Log.v("jdoe", "ACTION_SCREEN_OFF222222--release-");
                        mWakeLock.release();
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    /**
     * 接收电话状态广播
     */
    private final BroadcastReceiver mCallStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Lock-screen flags are cleared on every broadcast this receiver gets.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);//键盘管理器对象
            // Any phone-state change closes the alert under the same sound-or-vibrator test as the
            // screen-off receiver, but without the keyguard condition.
            if (ACTION_CALL_STATE_CHANGED.equals(action)) {//当电话状态改变时
                if ((mMediaPlayer != null && mMediaPlayer.isPlaying())
                        || (mVibrator != null && mVibrator.hasVibrator())) {
                    stopRing();
                    stopVibrator();
                    if (mWakeLock != null) {
                        if (mWakeLock.isHeld()) {
                            try {
                                mWakeLock.release();
                            } catch (Exception e) {
                            }
                        }
                    }
                    NotificationManager nm =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancelAll();
                    dismissFiredAlarms();
                    finish();
                }
            }
            // As with screen off, the wake lock is released on every phone-state broadcast,
            // whether the alert closed or not.
            if (mWakeLock != null) {
                if (mWakeLock.isHeld()) {
                    try {
                        Log.v("jdoe", "ACTION_SCREEN_OFF222222--release-");
                        mWakeLock.release();
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    /**
     * Marks every alert row in the fired state as dismissed in one asynchronous update, not just
     * the rows shown; the state value is built into the selection string, so no selection
     * arguments are passed.
     */
    private void dismissFiredAlarms() {
        ContentValues values = new ContentValues(1);
        values.put(PROJECTION[INDEX_STATE], CalendarAlerts.STATE_DISMISSED);
        String selection = CalendarAlerts.STATE + "=" + CalendarAlerts.STATE_FIRED;
        mQueryHandler.startUpdate(0, null, CalendarAlerts.CONTENT_URI, values, selection, null, 0);
    }

    /**
     * Dismisses the alert row with this _ID.
     */
    private void dismissAlarm(long alertId) {
        ContentValues values = new ContentValues(1);
        values.put(PROJECTION[INDEX_STATE], CalendarAlerts.STATE_DISMISSED);
        // Selects by _ID alone, so at most the one matching row changes, whatever its current
        // state.
        String selection = CalendarAlerts._ID + "=" + alertId;
        mQueryHandler.startUpdate(0, null, CalendarAlerts.CONTENT_URI, values, selection, null, 0);
    }

    /**
     * Only hides the container view; it neither finishes the activity nor changes any alert rows.
     */
    public void dismiss() {
        if (mLinearLayout != null) {
            mLinearLayout.setVisibility(View.GONE);
        }

    }

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Flags, the no-title feature and the content view are set in this order because
        // requestWindowFeature must come before setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_activity);
        // Full width, content height, anchored at the bottom, so the alert shows as a bottom
        // panel.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        mQueryHandler = new QueryHandler(this);
        mAdapter = new AlertAdapter(this, R.layout.alert_item);

        mLinearLayout = (LinearLayout) findViewById(R.id.alertactivity_container);
        mListView = (ListView) findViewById(R.id.alert_container);
        mListView.setItemsCanFocus(true);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mViewListener);

        mDismissAllButton = (Button) findViewById(R.id.dismiss_all);
        mDismissAllButton.setOnClickListener(this);
        mDismissAllButton.setEnabled(false);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The listener is registered only when the device returns a default sensor for this type;
        // otherwise the sensor dismiss path never fires.
        mHallSensor = mSensorManager.getDefaultSensor(22);//霍尔传感器
        if (mHallSensor != null) {
            mSensorManager.registerListener(mHallSensorListener, mHallSensor, SensorManager.SENSOR_DELAY_UI);
        }

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the alert appears; the 120000 ms timeout
        // matches the ringing length, so the lock ends on its own if no release runs.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        Log.v("jdoe", "oncreate--acquire-");
        mWakeLock.acquire(ALARM_TIME);//唤醒锁最长持有ALARM_TIME,在onDestroy中手动释放

        setFinishOnTouchOutside(false);//禁止外部触碰关闭界面
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Each of the three receivers registered here is unregistered in onDestroy, so they live
        // as long as the activity.
        IntentFilter closeAlertFilter = new IntentFilter();
        closeAlertFilter.addAction(CLOSE_ALERT_DIALOG_ACTION);
        registerReceiver(mCloseAlertReceiver, closeAlertFilter);

        IntentFilter closeScreenFilter = new IntentFilter();
        closeScreenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mCloseScreenReceiver, closeScreenFilter);

        IntentFilter callStateChangedFilter = new IntentFilter();
        callStateChangedFilter.addAction(ACTION_CALL_STATE_CHANGED);
        registerReceiver(mCallStateChangedReceiver, callStateChangedFilter);

        // Playback starts by posting through a worker thread to mHandler rather than by calling
        // playRing directly.
        new Thread(new TaskForGetNoteData(this)).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An alert that is still ringing is left as is; the new intent neither rebuilds the window
        // nor starts another play.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            return;
        }
        final Window window = getWindow();
        // If any call here throws, the remaining window setup is skipped and the stack trace is
        // printed; the wake-lock and play steps below still run.
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.alert_activity);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.BOTTOM);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reacquires the timed lock only when it has been released, by timeout or by one of the
        // release paths.
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            Log.v("jdoe", "onNewIntent--acquire-");
            mWakeLock.acquire(ALARM_TIME);//唤醒锁最长持有ALARM_TIME,在onDestroy中手动释放
        }
        new Thread(new TaskForGetNoteData(this)).start();
    }

    protected void onResume() {
        super.onResume();

        // The first resume starts the fired-alert query; later resumes requery the existing
        // cursor, and if that fails the cursor is closed and nulled so the next resume queries
        // afresh.
        if (mCursor == null) {
            Uri uri = CalendarAlerts.CONTENT_URI_BY_INSTANCE;
            mQueryHandler.startQuery(0, null, uri, PROJECTION, SELECTION, SELECTIONARG,
                    "begin ASC,title ASC");
        } else if (!mCursor.requery()) {
            mCursor.close();
            mCursor = null;
        }
    }

    protected void onStop() {
        super.onStop();
        if (mCursor != null) {
            // Deactivated rather than closed, so onResume can bring it back with requery.
            mCursor.deactivate();
        }
    }

    protected void onDestroy() {
        // Cleanup runs cursor, sensor listener, wake lock, sound and vibration, then the three
        // receivers, with super.onDestroy last.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mHallSensorListener, mHallSensor);
            mSensorManager = null;
            mHallSensor  = null;
        }
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                try {
                    Log.v("jdoe", "onDestroy--release-");
                    mWakeLock.release();
                } catch (Exception e) {
                }
            }
        }
        stopRing();
        stopVibrator();
        if (mCloseAlertReceiver != null) {
            unregisterReceiver(mCloseAlertReceiver);
        }

        if (mCloseScreenReceiver != null) {
            unregisterReceiver(mCloseScreenReceiver);
        }

        if (mCallStateChangedReceiver != null) {
            unregisterReceiver(mCallStateChangedReceiver);
        }

        super.onDestroy();
    }

    public void onClick(View v) {
        // Only the dismiss-all button is handled; sound and vibration stop before the alert rows
        // are dismissed and the activity finishes.
        if (v == mDismissAllButton) {
            stopRing();
            stopVibrator();
            NotificationManager nm =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
            dismissFiredAlarms();
            finish();
            // Called right after finish so the close animation replaces the default exit
            // transition.
            overridePendingTransition(R.anim.activity_close, 0);
        }
    }

    public boolean isEmpty() {
        // True when no query has returned yet or the fired-alert query found 0 rows.
        return mCursor == null || mCursor.getCount() == 0;
    }

    public Cursor getItemForView(View view) {
        int index = mListView.getPositionForView(view);
        // A negative position means the view is not in the list, and the caller then gets null.
        if (index < 0) {
            return null;
        }
        return (Cursor) mListView.getAdapter().getItem(index);
    }

    public void onBackPressed() {
        // Back is consumed, so the alert closes only through the dismiss paths.
        return;
    }

    /**
     *播放提示音.
     */
    private void playRing() {
        int ringMode = mAudioManager.getRingerMode();
        // In silent or vibrate ringer mode no player is created; vibration is still decided
        // separately by the handler.
        if (ringMode==AudioManager.RINGER_MODE_SILENT||AudioManager.RINGER_MODE_VIBRATE==ringMode) {
            return;
        }
        try {
            // The system alarm ringtone URI is the fallback used when no ringtone preference is
            // stored.
            String defaultRingtone = RingtoneManager.getActualDefaultRingtoneUri(this,RingtoneManager.TYPE_ALARM).toString();
            String ringtone = CalendarSettingsActivity.getSharedPreferences(this).getString(KEY_MUSIC_RINGTONE, defaultRingtone);
            boolean silent = CalendarSettingsActivity.getSharedPreferences(this).getBoolean(KEY_MUSIC_SILENT, false);
            Uri alertUri;
            // A true silent preference hands the player a null URI instead of the stored ringtone.
            if (silent) {
                alertUri = null;
            } else {
                alertUri = Uri.parse(ringtone);
            }
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(this,alertUri);
            // Alarm stream and looping, so volume follows the alarm setting and playback repeats
            // until stopRing; prepare runs synchronously on the handler's thread.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            // A failure in lookup or player setup is printed and the alert goes on without sound.
            e.printStackTrace();
        }
    }

    /**
     * Worker-thread task whose only work is posting the play message to mHandler.
     */
    private class TaskForGetNoteData implements Runnable {
        private Context mContext;

        public TaskForGetNoteData(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            mHandler.sendMessage(mHandler.obtainMessage(EVENT_PLAY_RINGTONE_AND_VIBRATOR));
        }

    }

    /**
     *停止提示音.
     */
    private void stopRing() {
        if (mMediaPlayer != null) {
            try {
                // Only a playing player is stopped; every player is released.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                // Nulling lets playRing build a fresh player and makes later isPlaying checks see
                // no player.
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *警铃响起时,手机震动
     */
    private void vibrator() {
        try {
            // Refetched because stopVibrator nulls the field after cancelling.
            if (mVibrator == null) {
                mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            }
            mVibrator.vibrate(VIBRATE_PATTERN, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *停止手机震动.
     */
    private void stopVibrator() {
        try {
            if (mVibrator != null) {
                mVibrator.cancel();
                // After this null the receivers' vibrator test fails, so a later screen-off or
                // phone-state broadcast closes the alert only if the player is still playing.
                mVibrator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *设置警铃停止播放指定的时间
     */
    private void stopPlayAfterCustomTime() {
        // Posts the stop message 120000 ms after the play step; the handler then stops sound,
        // vibration and the wake lock.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_STOP_RINGTONE_AND_VIBRATOR),
                ALARM_TIME);
    }

    /**
     * No pause work: playback, vibration and the wake lock keep running while the activity is
     * paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
}
