/*
 * Shows a swipeable series of text articles passed in by intent, one fragment per item, and lets
 * the user read the current one aloud, resize text, copy, share, print or return to its source
 * page. onCreate builds the pager from the intent's list and wires the toolbar and navigation
 * buttons to shared listeners. A BarControl instance is handed to the adapter so pages can hide or
 * show the top and bottom bars. The speech engine is created in onStart and released in onStop,
 * and mIsTTSInitialized gates every start or stop of speech until the engine reports success. Font
 * size is kept in private shared preferences and pushed to the adapter on each change and on
 * resume.
 */
package com.artifex.mupdfdemo.texttospeech;

import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.artifex.mupdfdemo.R;

import java.util.ArrayList;
import java.util.Locale;

public class InteractiveTextToSpeechActivity extends FragmentActivity {
    /**
     * Created in onStart and set to null in onStop, so it exists only while the activity is
     * started.
     */
    private TextToSpeech mTextToSpeech;
    /**
     * Set only after onInit reports SUCCESS; startTTS and stopTTS return early while false, which
     * covers the gap between building the engine and its asynchronous init.
     */
    private boolean mIsTTSInitialized = false;

    private ViewPager mPager;
    private TsoFragmentAdapter mAdapter;
    /**
     * Same instance the adapter receives in onCreate, so fragments and this activity share one
     * visibility flag.
     */
    BarControl mBarControl;
    private SharedPreferences mSharedPrefs;

    /**
     * Played forward to slide a bar away and reversed to bring it back; BarControl acts on the two
     * animators only as a pair.
     */
    private ValueAnimator mTopBarSlideAnim;
    private ValueAnimator mBottomBarSlideAnim;

    public class BarControl {
        /**
         * Starts true because the bars are on screen when the layout first appears.
         */
        private boolean mBarsVisible = true;

        public boolean barsVisible() {
            return mBarsVisible;
        }

        /**
         * Does nothing unless both animators exist and neither is running, so a request during a
         * slide is dropped instead of restarting it; the flag changes only when the slide actually
         * starts.
         */
        public void hideBars() {
            if (mBottomBarSlideAnim != null
                && mTopBarSlideAnim != null
                && !mBottomBarSlideAnim.isRunning()
                && !mTopBarSlideAnim.isRunning())
            {
                mBottomBarSlideAnim.start();
                mTopBarSlideAnim.start();

                mBarsVisible = false;
            }
        }

        /**
         * Mirror of hideBars: reversing the same animators returns the bars to their starting
         * position, under the same both-present, both-idle guard.
         */
        public void showBars() {
            if (mBottomBarSlideAnim != null
                && mTopBarSlideAnim != null
                && !mBottomBarSlideAnim.isRunning()
                && !mTopBarSlideAnim.isRunning())
            {
                mBottomBarSlideAnim.reverse();
                mTopBarSlideAnim.reverse();

                mBarsVisible = true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.tts_speech_activity);

        final BarControl barControl = mBarControl = new BarControl();

        // The article list and starting index come from the launching intent under these keys.
        ArrayList<TextSpeechObject> tsoList = getIntent().getParcelableArrayListExtra("textspeechobject_lst");

        mAdapter = new TsoFragmentAdapter(getSupportFragmentManager(), tsoList, barControl);

        mSharedPrefs = getSharedPreferences("FontSize_Storage", Context.MODE_PRIVATE);

        mPager = (ViewPager)findViewById(R.id.vpPager);

        // Defaults to the first article when no index is passed.
        final int articleIdx = getIntent().getIntExtra("textspeechobject_idx", 0);

        mPager.setAdapter(mAdapter);
        // Passing false jumps straight to the article without a scroll animation.
        mPager.setCurrentItem(articleIdx, false);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            // Switching pages reveals hidden bars and halts speech from the previous article, so
            // audio does not carry over to a different page.
            public void onPageSelected(int i) {
                if(!barControl.barsVisible())
                    barControl.showBars();

                if(mTextToSpeech.isSpeaking())
                    stopTTS();
            }
        });

        final View btnBack = findViewById(R.id.back_btn);
        final View btnNextArticle = findViewById(R.id.next_article);
        final View btnPrevArticle = findViewById(R.id.prev_article);

        final View.OnClickListener navigationListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves all three buttons by comparing the clicked view; ViewPager
                // clamps the index, so next on the last page or previous on the first leaves the
                // page unchanged.
                if(view == btnBack)
                    InteractiveTextToSpeechActivity.this.finish();
                else if(view == btnNextArticle)
                    mPager.setCurrentItem(mPager.getCurrentItem()+1);
                else if(view == btnPrevArticle)
                    mPager.setCurrentItem(mPager.getCurrentItem()-1);
            }
        };

        btnBack.setOnClickListener(navigationListener);
        btnNextArticle.setOnClickListener(navigationListener);
        btnPrevArticle.setOnClickListener(navigationListener);

        final InteractiveTextToSpeechActivity ctx = this;
        final MoreOptionsTTS.Callbacks moreOptionsCallbacks = new MoreOptionsTTS.Callbacks() {
            @Override
            public void onCopyPressed() {
                TextSpeechObject tso = getCurrentTSO();
                String message = tso.getMessage();
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("Article is copied", message));
                Toast.makeText(ctx, "Article is copied.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onListenPressed() {
                // Acts as a toggle: a press while speaking stops speech rather than restarting it.
                if(mTextToSpeech.isSpeaking())
                    stopTTS();
                else
                    startTTS();
            }

            @Override
            public void onPageviewPressed() {
                TextSpeechObject tso = getCurrentTSO();

                // Hands the article's page number back to the caller under "switchToPage" with
                // RESULT_OK, then closes so the caller can show that page.
                Intent result = new Intent();
                result.putExtra("switchToPage", tso.getPage());
                ctx.setResult(RESULT_OK, result);
                ctx.finish();
            }

            @Override
            public void onSharePressed() {
                TextSpeechObject tso = getCurrentTSO();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Newsdesk Articles");
                // Shares the article's link rather than its text.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, tso.getUrl());
                ctx.startActivity(Intent.createChooser(sharingIntent, "Share link!"));
            }

            @Override
            public void onPrintPressed() {
                TextSpeechObject tso = getCurrentTSO();

                TextSpeechObjectPrintAdapter tsoPrintAdapter = new TextSpeechObjectPrintAdapter(
                        ctx,
                        tso);

                PrintManager pm = (PrintManager) ctx.getSystemService(Context.PRINT_SERVICE);
                // Rendering is delegated to TextSpeechObjectPrintAdapter for the current article;
                // null attributes leave print options to the system print dialog.
                pm.print("Newsdesk Reader", tsoPrintAdapter, null);
            }

            // Reads the article from the adapter item at the pager's current position; the cast
            // requires every item to be a TextSpeechObjectFragment.
            private TextSpeechObject getCurrentTSO() {
                return ((TextSpeechObjectFragment)mAdapter.
                        getItem(
                                mPager.getCurrentItem())).mTso;
            }
        };

        final View btnFontSizeDec = findViewById(R.id.btn_font_dec);
        final View btnFontSizeInc = findViewById(R.id.btn_font_inc);
        final View btnMoreOptions = findViewById(R.id.btn_more_options);
        final View btnTextToSpeech = findViewById(R.id.btn_volume_toggle);

        final View.OnClickListener toolbarBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view == btnFontSizeDec) {
                    mAdapter.setFontSize(changeFontSize(false));
                } else if(view == btnFontSizeInc) {
                    mAdapter.setFontSize(changeFontSize(true));
                } else if(view == btnMoreOptions) {
                    new MoreOptionsTTS(InteractiveTextToSpeechActivity.this,
                            moreOptionsCallbacks
                    ).show();
                } else if(view == btnTextToSpeech) {
                    if(mTextToSpeech.isSpeaking())
                        stopTTS();
                    else
                        startTTS();
                }
            }

            // Reads the stored size (100 when none is saved), steps it by 10, clamps it to 50..500
            // and saves it before returning. Example: 495 plus 10 gives 505, clamped to 500; 55
            // minus 10 gives 45, raised to 50; with nothing stored the first increase yields 110.
            private int changeFontSize(boolean increase) {
                int storedFontSize = mSharedPrefs.getInt("fontsize", 100);

                int newFontSize = storedFontSize + (increase ? 10 : -10);
                newFontSize = Math.min(500, Math.max(50, newFontSize));

                // commit writes synchronously, so the value is saved before the adapter applies
                // it.
                mSharedPrefs
                        .edit()
                        .putInt("fontsize", newFontSize)
                        .commit();

                return newFontSize;
            }
        };

        btnFontSizeDec.setOnClickListener(toolbarBtnClickListener);
        btnFontSizeInc.setOnClickListener(toolbarBtnClickListener);
        btnMoreOptions.setOnClickListener(toolbarBtnClickListener);
        btnTextToSpeech.setOnClickListener(toolbarBtnClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The default of 0 here means no saved size; values under 10 are ignored and the adapter
        // keeps its own size until the first font button press.
        int storedFontSize = mSharedPrefs.getInt("fontsize", 0);
        if(storedFontSize >= 10)
            mAdapter.setFontSize(storedFontSize);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The null check keeps one engine per start cycle; onStop clears the field so the next
        // onStart builds a fresh one.
        if(mTextToSpeech == null) {
            mTextToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // On failure the flag stays false, so the speech buttons do nothing for this
                    // start cycle.
                    if (status != TextToSpeech.SUCCESS) {
                        Toast.makeText(InteractiveTextToSpeechActivity.this, "Text to speech is not available.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    InteractiveTextToSpeechActivity.this.mIsTTSInitialized = true;
                    // Stops anything the engine may already be playing, so speech begins only when
                    // requested.
                    mTextToSpeech.stop();
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The engine is released and the flag reset, so speech calls are ignored until a new
        // engine finishes init.
        mTextToSpeech.stop();
        mTextToSpeech.shutdown();
        mTextToSpeech = null;
        mIsTTSInitialized = false;
    }

    private void startTTS() {
        if(!mIsTTSInitialized) return;

        // Clears the current utterance before the new text is queued.
        mTextToSpeech.stop();

        TextSpeechObjectFragment fragment =
                (TextSpeechObjectFragment)mAdapter.getItem(mPager.getCurrentItem());

        String htmlAsString = fragment.mTso.getMessage();

        String text;

        // The message is HTML and is flattened to plain text so tags are not read aloud; API 24
        // and later need a mode flag, and legacy mode matches the older single-argument call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            text = Html.fromHtml(htmlAsString,Html.FROM_HTML_MODE_LEGACY).toString();
        }else{
            text = Html.fromHtml(htmlAsString).toString();
        }

        mTextToSpeech.setLanguage(Locale.ENGLISH);
        // QUEUE_FLUSH drops anything still queued, so only the current article is spoken.
        mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);

        // The button shows the mute icon while speaking; stopTTS swaps it back to the volume icon.
        ImageView iv = (ImageView)findViewById(R.id.btn_volume_toggle);
        iv.setImageResource(R.drawable.mute);
    }

    private void stopTTS() {
        if(!mIsTTSInitialized) return;

        ImageView iv = (ImageView)findViewById(R.id.btn_volume_toggle);
        iv.setImageResource(R.drawable.volume);

        mTextToSpeech.stop();
    }

    /**
     * Applies margins only when the view's layout params support them, then requests a layout so
     * they take effect; views with other params are left as they are.
     */
    private static void setMargins (View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
