/*
 * Shows a pop-up screen that switches between a web page and a text message, as directed by
 * broadcasts from outside. onCreate sets up both views and registers PopUpReceiver for the motion
 * pop action. The receiver acts only when the stored blanking mode is the dialog mode. It then
 * builds a new MotionPopUpEntity from the intent extras and posts RECEIVE_ACTION to mHandler,
 * which calls receiveAction. receiveAction either finishes the activity, hides the page, or shows
 * it with an optional timed hide. onDestroy unregisters the receiver.
 */
package com.honeywell.tools.honeywelllauncher.motioncontrol;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.honeywell.tools.honeywelllauncher.R;

/**
 * Activity used for showing MotionControl pop up dialogs.
 *
 */
public class MotionPopUpActivity extends Activity {

    /**
     * Message code sent by PopUpReceiver; mHandler matches it to run receiveAction.
     */
    private static final int RECEIVE_ACTION = 1;

    private WebView wv_main;
    private TextView tv_msg;
    /**
     * Replaced by each accepted broadcast, so showContent and dismissContent always act on the
     * latest request.
     */
    private MotionPopUpEntity mEntity;

    private PopUpReceiver mPopupReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.motion_pop_up_activity);
        wv_main = (WebView) findViewById(R.id.wv_main);
        tv_msg = (TextView) findViewById(R.id.tv_msg);

        wv_main.getSettings().setJavaScriptEnabled(true);
        // Returning true after loadUrl keeps every followed link inside this same WebView.
        wv_main.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even a stale one, and goes to the network
        // only when nothing is cached.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv_main.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        mPopupReceiver = new PopUpReceiver();
        IntentFilter intentFilter = new IntentFilter(MotionConstants.ACTION_MOTION_POP);
        // The receiver is registered here and unregistered in onDestroy, so requests only arrive
        // while the activity exists.
        registerReceiver(mPopupReceiver, intentFilter);
    }

    /**
     * Decides what action will be taken on by the received request
     */
    private void receiveAction() {
        // Request types other than these three fall through and change nothing.
        switch (mEntity.getRequestType()) {
            case MotionConstants.REQUEST_TYPE_OFF: // dismiss the dialogs
                finish();
                break;
            case MotionConstants.REQUEST_TYPE_DISMISS: // display free
                dismissContent();
                break;
            case MotionConstants.REQUEST_TYPE_SHOW: // display restricted
                // With empty content nothing new is loaded, but the timer below is still reset and
                // started.
                if (!TextUtils.isEmpty(mEntity.getContent()))
                    showContent();

                mHandler.removeCallbacksAndMessages(null); // an earlier request's timer must not hide this one
                // timeToDisplay is in seconds: for example, 5 gives a 5000 ms delay. A value of 0
                // keeps the content shown until the next request.
                if (mEntity.getTimeToDisplay() != 0)
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissContent();
                        }
                    }, mEntity.getTimeToDisplay() * 1000);
                break;
        }
    }

    private void showContent() {
        if (mEntity != null) {
            // The content string is loaded as a URL.
            wv_main.loadUrl(mEntity.getContent());
            tv_msg.setVisibility(View.GONE);
            wv_main.setVisibility(View.VISIBLE);
        }
    }

    private void dismissContent() {
        if (mEntity != null) {
            // Hiding only swaps which view is visible; the page stays loaded in the WebView.
            tv_msg.setVisibility(View.VISIBLE);
            wv_main.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mPopupReceiver != null) {
            unregisterReceiver(mPopupReceiver);
            mPopupReceiver = null;
        }
    }

    /**
     * BroadcastReceiver for receiving messages from outside.
     *
     */
    private class PopUpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) return;

            String action = intent.getAction();
            if (action == null) return;

            SharedPreferences pref = context.getSharedPreferences("launcher", Context.MODE_PRIVATE);
            // Without a stored value the default mode applies, and only BLANK_MODE_DIALOG lets a
            // request through.
            int blankingMode = pref.getInt("key_blanking_mode", MotionConstants.BLANK_MODE_DEFAULT);

            if (MotionConstants.ACTION_MOTION_POP.equals(action) && blankingMode == MotionConstants.BLANK_MODE_DIALOG){
                mEntity = new MotionPopUpEntity();
                // Missing extras give request type 0, null content and a display time of 0.
                mEntity.setRequestType(intent.getIntExtra("requestType", 0));
                mEntity.setContent(intent.getStringExtra("content"));
                mEntity.setTimeToDisplay(intent.getIntExtra("timeToDisplay", 0));

                // receiveAction runs later from the handler's queue, after onReceive has returned.
                mHandler.sendEmptyMessage(RECEIVE_ACTION);
            }
        }

    }

    /**
     * Bound to the looper of the thread that builds the activity. Messages other than
     * RECEIVE_ACTION are dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECEIVE_ACTION:
                    receiveAction();
                    break;
                default:
                    break;
            }
        }
    };
}
