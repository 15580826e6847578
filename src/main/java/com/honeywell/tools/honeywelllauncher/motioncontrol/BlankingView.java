/*
 * Shows a full-screen blanking panel whose look depends on the "key_blanking_mode" value in the
 * "launcher" preferences. The default mode uses the built-in dock background, image mode uses a
 * user image scaled to the display, app mode leaves the inflated layout as it is, and dialog mode
 * starts a popup activity. Every key and touch event is consumed, so nothing under the panel gets
 * input. Once the service marks the panel as waiting, the next input broadcasts a removal request
 * back to the service. recycle releases the decoded image.
 */
package com.honeywell.tools.honeywelllauncher.motioncontrol;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.util.Utils;

import java.io.File;

public class BlankingView extends RelativeLayout {

    public static final String TAG = BlankingView.class.getSimpleName();

    /**
     * Image files this size or larger (5 MiB) are not decoded; the built-in background is used
     * instead.
     */
    private static final long MAX_IMAGE_FILE_SIZE = 5242880; // 5 M


    private Context mContext;
    private TextView mText;
    private View mView;
    private ImageView mDockImage;
    private SharedPreferences mPref;

    /**
     * Set by the service. While it is false, input is swallowed but blanking does not end.
     */
    private boolean mBeWaitingEvent = false;

    /**
     * Non-null only after an image-mode decode, so that recycle can free the bitmap memory.
     */
    private Bitmap mImageBackgroud = null;

    public BlankingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initStatus(context);
    }


    public BlankingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlankingView(Context context) {
        this(context, null, 0);
    }

    public void setBeWaiting(boolean bWaiting) {
        mBeWaitingEvent = bWaiting;
    }

    public boolean getBeWaiting() {
        return mBeWaitingEvent;
    }

    public void recycle() {
        if (mImageBackgroud != null) {
            mImageBackgroud.recycle();
            mImageBackgroud = null;
        }
    }

    /**
     * The mode is read only here, at construction, so a changed preference applies only to a newly
     * created panel.
     */
    private void initStatus(Context context) {
        mContext = context;
        mPref = mContext.getSharedPreferences("launcher", Context.MODE_PRIVATE);

        int blankingMode = mPref.getInt("key_blanking_mode",
                MotionConstants.BLANK_MODE_DEFAULT);

        mView = RelativeLayout.inflate(context, R.layout.dock_mode, null);

        mText = (TextView) mView.findViewById(R.id.dock_message);

        switch (blankingMode) {
            case MotionConstants.BLANK_MODE_DEFAULT:
                mView.setBackground(getResources().getDrawable(R.drawable.dock_bg));
                break;

            case MotionConstants.BLANK_MODE_IMAGE:
                String path = mPref.getString("image_path", null);
                Log.d(TAG, "XXXXXXXXXXXXXXXXXXXX path:" + path);
                // With no saved path the built-in background is used. Image mode hides the message
                // text in every branch.
                if (path != null) {
                    File file = new File(path);
                    // This compares the file size on disk, not the decoded pixel size;
                    // getBitmapFromPath handles scaling separately.
                    if (file.length() < MAX_IMAGE_FILE_SIZE) {
                        mImageBackgroud = getBitmapFromPath(path);
                        mView.setBackground(new BitmapDrawable(context.getResources(), mImageBackgroud));
                    } else {
                        mView.setBackground(getResources().getDrawable(R.drawable.dock_bg));
                        Toast.makeText(context, "Load image failed, file too large",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mView.setBackground(getResources().getDrawable(R.drawable.dock_bg));
                }
                mText.setVisibility(View.INVISIBLE);
                break;

            case MotionConstants.BLANK_MODE_APP:
                mText.setVisibility(View.INVISIBLE);
                break;
            // The popup is started with FLAG_ACTIVITY_NEW_TASK because the service creates this
            // view with a service context, not an activity.
            case MotionConstants.BLANK_MODE_DIALOG:
                //add dialog message
                mText.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(context, MotionPopUpActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            default:
                Log.e(TAG, "Wrong blanking mode:" + blankingMode );
                break;
        }
        addView(mView);
    }

    /**
     * Returning true consumes every key event whether or not the panel is waiting. Only the
     * waiting state also requests removal.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent keyevent) {

        if (mBeWaitingEvent) {
            removeBlankingView();
        }
        return true;
    }

    /**
     * Touches are consumed in the same way, and the method is final so a subclass cannot let
     * touches through.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionevent) {
        if (mBeWaitingEvent) {
            removeBlankingView();
        }
        return true;
    }

    /**
     * This repeats the key handling for keys delivered through onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mBeWaitingEvent) {
            removeBlankingView();
        }
        return true;
    }


    /**
     * Sends show=false with userAction=true, which the service's receiver answers by removing the
     * overlay window. The view never detaches itself.
     */
    private void removeBlankingView() {
        Intent indicatorIntent = new Intent(
                BlankingViewService.SHOW_INDICATOR_ACTION);
        indicatorIntent.putExtra(BlankingViewService.INDICATOR_BROADCAST_EXTRA_SHOW,
                false);
        indicatorIntent.putExtra(BlankingViewService.INDICATOR_BROADCAST_EXTRA_USER_ACTION,
                true);
        Utils.sendExplicitBroadcast(mContext, indicatorIntent);
    }

    /**
     * Decodes in two passes. The bounds-only pass fills outWidth and outHeight, the sample size is
     * then computed against the display size, and the second pass decodes the reduced bitmap.
     */
    private Bitmap getBitmapFromPath(String path) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options,
                mContext.getResources().getDisplayMetrics().widthPixels,
                mContext.getResources().getDisplayMetrics().heightPixels);
        options.inJustDecodeBounds = false;
        Log.d(TAG, options.toString());

        return BitmapFactory.decodeFile(path, options);
    }


    /**
     * Doubles the sample size while both halved dimensions, divided by it, stay above the
     * requested ones. Example: a 4320x7680 image on a 1080x1920 display gives halves 2160 and
     * 3840. At 1 both exceed the display, so the size becomes 2. At 2, 3840/2 = 1920 is not above
     * 1920, so it returns 2 and the image decodes at 2160x3840. An image no larger than the
     * display keeps 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfH = height / 2;
            final int halfW = width / 2;

            while ((halfH / inSampleSize) > reqHeight
                    && (halfW / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
 }
