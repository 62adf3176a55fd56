/*
 * Shows the questions of one category one at a time and lets the user page through them, collect
 * them, add notes, change the text size and report errors. A worker thread started from onCreate
 * fills questionIds, picks curPosition and loads question. It then posts updater to the main
 * thread, which builds the question text and one DetailWrapper per detail. Paging with the buttons
 * runs doNext or doLast, which record history, move curPosition and reload on a worker thread
 * before redrawing on the UI thread. curPosition, question and questionIds are shared between
 * those threads.
 */
package com.zl.ksassist.activity.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.activity.question.wrapper.DetailWrapper;
import com.zl.ksassist.db.HistoryTable;
import com.zl.ksassist.db.QuestionTable;
import com.zl.ksassist.util.EmotionUtil;

import java.util.ArrayList;
import java.util.List;

public class QuestionActivity extends SecondaryBaseActivity {
    /**
     * Index into questionIds of the question on screen; worker threads change it in initData,
     * doNext and doLast while the UI thread reads it.
     */
    protected int curPosition = 0;
    /**
     * Color resource id applied to the root layout in onCreate; if it can't be resolved, textColor
     * falls back to the parchment color.
     */
    private int background = MainApplication.getBackground();
    private LinearLayout whole;
    /**
     * Color value handed straight to setTextColor for the question title.
     */
    private int textColor = MainApplication.getTextColor();
    private LinearLayout lineDetails;
    /**
     * Wrappers for the details currently on screen; updateView releases and clears them before
     * building new ones, so it holds only the current question's details.
     */
    private List<DetailWrapper> detailsWrapper = new ArrayList<DetailWrapper>();
    /**
     * Question ids of the category in stored order; the entry at position i is loaded with
     * question number i + 1.
     */
    protected List<Integer> questionIds = new ArrayList<Integer>();
    /**
     * Null until a load succeeds; while it is null updateView draws nothing and the note, collect
     * and error-correction buttons only show a toast.
     */
    protected Question question = null;

    protected View back;
    protected View forward;
    protected ImageButton collect;
    protected ImageButton note;
    protected ImageButton add;
    protected ImageButton delete;
    protected Button errorCorrection;

    // 题目标题
    private TextView tvQuestionDesc;

    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    protected Handler handler = new Handler();

    // 题目标记，从记录进入时为Record
    protected String mark = "Question";
    protected int count = 0;

    // 题目加载完成后刷新界面
    protected Runnable updater = new Runnable() {
        // Runs on the UI thread after initData's first load, so views are touched only there.
        public void run() {
            // Opens CategoryTypeActivity for the first question's type, except in the hospital
            // version or when nothing loaded.
            if (question != null && !MainApplication.isHospitalVersion()) {
                CategoryTypeActivity.actionLaunch(QuestionActivity.this,
                        question.getQuestionType());
            }
            updateView();
        }
    };

    // 每个subitem的滚动实现
    private ScrollView scroll;
    /**
     * Minimum horizontal travel, in pixels, for a fling to count as a page turn.
     */
    private static final int FLING_MIN_DISTANCE = 120;
    /**
     * Minimum horizontal speed, in pixels per second, for a fling to count.
     */
    private static final int FLING_MIN_VELOCITY = 200;
    private GestureDetector.SimpleOnGestureListener mySimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // A leftward fling, e.g. from x 400 to x 250 (150 px, over 120) at 300 px/s, moves
            // forward unless already on the last question.
            if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                // 滑向左侧
                if (curPosition < questionIds.size() - 1) {
                    // 如果还不是最后一道题目
                    doNext();
                }
            }
            // The mirror case moves back, but not from the first question nor in the hospital
            // version.
            if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                // 滑向右侧
                if (curPosition > 0 && !MainApplication.isHospitalVersion()) {
                    // 如果还不是第一道题目
                    doLast();
                }
            }
            // Returning false leaves the fling unconsumed.
            return false;
        }
    };

    /**
     * Without a type extra, initData looks up initMedicalID in questionIds to choose the starting
     * question; 0 starts at the first.
     */
    public static void actionLaunch(Activity context, int categoryId,
                                    String categoryName, int initMedicalID) {
        context.startActivity(new Intent(context.getBaseContext(),
                QuestionActivity.class).putExtra("categoryId", categoryId)
                .putExtra("categoryName", categoryName)
                .putExtra("initMedicalID", initMedicalID)
                .putExtra("tk", true));

    }

    /**
     * With type "record" (any case), count is the 1-based position to resume, so count 5 opens the
     * fifth question; other types start at the first.
     */
    public static void actionLaunch(Activity context, int categoryId,
                                    String categoryName, int initMedicalID, int count, String type) {
        context.startActivity(new Intent(context.getBaseContext(),
                QuestionActivity.class)
                .putExtra("categoryId", categoryId)
                .putExtra("categoryName", categoryName)
                .putExtra("initMedicalID", initMedicalID)
                .putExtra("count", count).putExtra("type", type)
                .putExtra("tk", true));
    }

    /**
     * tikuValidate results 1 and 2 each show a long toast saying only ten questions can be tried;
     * any other result shows nothing.
     */
    public void validateToast() {
        int validateResult = MainApplication.getInstance().tikuValidate();
        if (validateResult == 1) {
            Toast.makeText(getBaseContext(), "由于您没有激活，只能试用十题！",
                    Toast.LENGTH_LONG).show();
        } else if (validateResult == 2) {
            Toast.makeText(getBaseContext(), "由于您的题库已过期，只能试用十题！",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        validateToast();

        // The load runs on its own thread; updater reaches the views only through handler, and
        // that post cannot run on the main thread until onCreate has returned and the layout is
        // set.
        initData();
        if (curPosition < 0) {
            curPosition = 0;
        }
        if (isNightOn()) {
            setContentView(R.layout.activity_question_night);
        } else {
            setContentView(R.layout.activity_question);
        }
        whole = (LinearLayout) findViewById(R.id.whole);
        // If the background id can't be resolved, the stack trace is printed and the title text
        // falls back to the parchment color.
        try {
            whole.setBackgroundColor(getResources().getColor(
                    background));
        } catch (Exception e) {
            e.printStackTrace();
            textColor = getResources().getColor(R.color.text_parchment);
        }

        initTitleBar(getIntent().getStringExtra("categoryName"));

        scroll = (ScrollView) findViewById(R.id.scroll);
        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any touch in the scroll area; returning false lets the
                // ScrollView still scroll.
                hideSoftKeyboard();
                return false;
            }
        });

        back = findViewById(R.id.btn_last);
        back.setOnClickListener(this);
        forward = findViewById(R.id.btn_next);
        forward.setOnClickListener(this);

        tvQuestionDesc = (TextView) findViewById(R.id.tv_question_desc);
        // A size of 0 keeps the layout's size; otherwise the stored size is treated as sp and
        // converted to pixels.
        if (getTextSize() != 0) {
            tvQuestionDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    sp2px(getTextSize()));
        }
        tvQuestionDesc.setTextColor(textColor);
        // Alpha ranges 0 to 255, so 100 leaves the title background about 39% opaque.
        tvQuestionDesc.getBackground().setAlpha(100);

        lineDetails = (LinearLayout) findViewById(R.id.line_details);

        collect = (ImageButton) findViewById(R.id.btn_collect);
        collect.setOnClickListener(this);

        note = (ImageButton) findViewById(R.id.btn_note);
        note.setOnClickListener(this);

        add = (ImageButton) findViewById(R.id.btn_text_add);
        add.setOnClickListener(this);
        delete = (ImageButton) findViewById(R.id.btn_text_delete);
        delete.setOnClickListener(this);

        errorCorrection = (Button) findViewById(R.id.error_correction);
        if (getTextSize() != 0) {
            errorCorrection.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    sp2px(getTextSize()));
        }
        errorCorrection.setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Loads off the UI thread: initDataImpl fills questionIds, the starting position is chosen,
     * the question is read, then updater redraws on the UI thread.
     */
    protected void initData() {
        new Thread(new Runnable() {

            public void run() {
                initDataImpl();

                // 初始化获取当前题目下标
                if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
                    // Any non-empty type other than "record" leaves curPosition at its initial 0.
                    if (getIntent().getStringExtra("type").equalsIgnoreCase(
                            "record")) {
                        // A count of 0 or a missing count also starts at the first question.
                        if (getIntent().getIntExtra("count", 0) != 0) {
                            curPosition = getIntent()
                                    .getIntExtra("count", 0) - 1;
                        } else {
                            curPosition = 0;
                        }
                    }
                } else {
                    setCurPosition(getIntent().getIntExtra(
                            "initMedicalID", 0));
                }

                // With no ids, question stays null and updateView returns without drawing.
                if (questionIds.size() > 0) {
                    updateQuestion();
                }
                handler.post(updater);

            }
        }).start();
    }

    /**
     * Subclasses can override this to fill questionIds another way; here ids come from
     * QuestionTable for the categoryId extra, default 0.
     */
    protected void initDataImpl() {
        if (getIntent().getStringExtra("type") != null
                && getIntent().getStringExtra("type").equalsIgnoreCase(
                "record")) {
            // In record mode this value is passed to every DetailWrapper and makes updateQuestion
            // pass true as the last argument of getQuestionByQuestionId.
            mark = "Record";
        }
        QuestionTable.getQuestionIdsByCategory(MainApplication.getDb(),
                getIntent().getIntExtra("categoryId", 0), questionIds);
    }

    protected void setCurPosition(int initMedicalID) {
        // 0, or an id not in the list, leaves curPosition unchanged; otherwise the first match
        // wins.
        if (initMedicalID != 0) {
            // 获取当前题号下标
            for (int i = 0; i < questionIds.size(); i++) {
                // The Integer is unboxed here, so ids are compared by value, not by reference.
                if (questionIds.get(i) == initMedicalID) {
                    curPosition = i;
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the whole screen from question: title, buttons, one inflated item and DetailWrapper
     * per detail, collect and note icons, and scroll position.
     */
    public void updateView() {
        if (question == null)
            return;

        String content = getString(R.string.question_no,
                question.getQuestionNo(), question.getQuestionDesc());
        tvQuestionDesc.setMovementMethod(LinkMovementMethod.getInstance());
        tvQuestionDesc.setText(EmotionUtil.createRichText(content));
        if (getTextSize() != 0) {
            tvQuestionDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    sp2px(getTextSize()));
            errorCorrection.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    sp2px(getTextSize()));
        } else {
            // With no size stored, the title's current size from TextView.getTextSize, which is in
            // pixels, is saved under ts in the config preferences.
            getSharedPreferences("config", Activity.MODE_PRIVATE).edit()
                    .putInt("ts", (int) tvQuestionDesc.getTextSize()).commit();
        }

        // All four buttons are shown first because setLastNextShow only hides; without this, back
        // or forward would stay hidden after leaving an end.
        back.setVisibility(View.VISIBLE);
        forward.setVisibility(View.VISIBLE);
        collect.setVisibility(View.VISIBLE);
        note.setVisibility(View.VISIBLE);
        setLastNextShow();

        // Old wrappers are released before new ones are made; without releaseDetails,
        // detailsWrapper would keep growing across questions.
        lineDetails.removeAllViews();
        releaseDetails();
        for (int i = 0; i < question.getDetails().size(); i++) {
            QuestionDetail detail = question.getDetails().get(i);
            View itemDeatil = LayoutInflater.from(getBaseContext()).inflate(
                    isNightOn() ? R.layout.item_detail_night
                            : R.layout.item_detail, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each item fills the width, wraps its height and gets a top margin of
            // activity_vertical_margin.
            params.topMargin = getResources().getDimensionPixelSize(
                    R.dimen.activity_vertical_margin);
            lineDetails.addView(itemDeatil, params);

            if (question.getQuestionType() == QuestionType.A3
                    || question.getQuestionType() == QuestionType.A4
                    || question.getQuestionType() == QuestionType.B1
                    || question.getQuestionType() == QuestionType.AL) {
                // The text size argument is 0 when none is stored, else the stored sp size in
                // pixels.
                detailsWrapper.add(new DetailWrapper(mark, itemDeatil, detail,
                        getBaseContext(), 0, scroll, getTextSize() == 0 ? 0
                        : sp2px(getTextSize()), isNightOn()));
            } else {
                detailsWrapper.add(new DetailWrapper(mark, itemDeatil, detail,
                        getBaseContext(), 0, scroll, getTextSize() == 0 ? 0
                        : sp2px(getTextSize()), isNightOn()));
            }

            // The collect and note icons reflect the first detail, the one their buttons act on.
            if (!MainApplication.isHospitalVersion()) {
                if (HistoryTable.instance.isCollect(MainApplication.getDb(),
                        question.getDetails().get(0).getQuestionDeatilId())) {
                    collect.setImageResource(R.drawable.ic_collect_has);
                } else {
                    collect.setImageResource(R.drawable.ic_collect);
                }
                if (!TextUtils.isEmpty(HistoryTable.instance.getNote(
                        MainApplication.getDb(), question.getDetails().get(0).getQuestionDeatilId()))) {
                    note.setImageResource(R.drawable.ic_note_has);
                } else {
                    note.setImageResource(R.drawable.ic_note);
                }
            }
        }
        // Scrolls to the top so a new question starts at its title.
        scroll.fullScroll(ScrollView.FOCUS_UP);
    }

    @Override
    public void finish() {
        // Records the current question in history before the activity closes.
        record();
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeImpl();
    }

    /**
     * Runs on every resume, including the first; with a question loaded it records it and redraws,
     * which refreshes the collect and note icons after returning from another screen.
     */
    protected void onResumeImpl() {
        if (question != null) {
            record();
            updateView();
        }
        FrameLayout.LayoutParams tp = (FrameLayout.LayoutParams) tvTitle
                .getLayoutParams();
        // The title gets 64 dp side margins, converted with dp2px.
        tp.setMargins(dp2px(64), 0, dp2px(64), 0);
        tvTitle.setLayoutParams(tp);
    }

    /**
     * Saves the first detail id, question id, category id and question number through
     * HistoryTable; does nothing with no question or no details. It is called from the worker
     * threads in doNext and doLast as well as from the UI thread.
     */
    protected void record() {
        if (question != null) {
            List<QuestionDetail> details = question.getDetails();

            if (details.size() > 0) {
                HistoryTable.instance.record(MainApplication.getDb(),
                        question.getDetails().get(0).getQuestionDeatilId(),
                        question.getQuestionId(), getIntent().getIntExtra(
                                "categoryId", 0), question.getQuestionNo());
            }
        }

    }

    protected void setLastNextShow() {
        // With a single question both conditions hold and both buttons are hidden.
        if (curPosition == 0) {
            back.setVisibility(View.INVISIBLE);
        }
        if (curPosition == questionIds.size() - 1) {
            forward.setVisibility(View.INVISIBLE);
        }
    }

    // 是否在加载题目
    boolean loadingQuestion = false;

    /**
     * Each wrapper is released before the list is cleared.
     */
    private void releaseDetails() {
        for (int i = 0; i < detailsWrapper.size(); i++) {
            detailsWrapper.get(i).release();
        }
        detailsWrapper.clear();
    }

    /**
     * record runs before curPosition-- so history gets the question being left; the new question
     * is drawn only if one was loaded.
     */
    private void doLast() {
        showProgress("正在加载题目……");

        new Thread(new Runnable() {
            public void run() {
                record();
                curPosition--;
                updateQuestion();

                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgress();
                        if (question != null)
                            updateView();
                        loadingQuestion = false;
                    }
                });
            }
        }).start();
    }

    /**
     * Out-of-range positions leave question as it was. Question numbers are 1-based, so position 0
     * loads number 1.
     */
    public void updateQuestion() {
        if (curPosition >= 0 && curPosition < questionIds.size()) {
            question = QuestionTable.getQuestionByQuestionId(
                    MainApplication.getDb(), questionIds.get(curPosition),
                    curPosition + 1, mark.equals("Record"));
        }

    }

    protected void doNext() {
        showProgress("正在加载题目……");

        // 只有一个小题时，翻页前先提交作答
        if (detailsWrapper.size() == 1) {
            detailsWrapper.get(0).doAnswer();
        }

        new Thread(new Runnable() {
            public void run() {
                record();
                // The previous question is kept so the UI step can compare it with the new one.
                final Question preQuestion = question;
                curPosition++;
                updateQuestion();

                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgress();
                        // CategoryTypeActivity opens only when both the id and the type change,
                        // e.g. when paging from the last question of one type into the first of
                        // another.
                        if (question != null && preQuestion != null
                                && question.getQuestionId() != preQuestion.getQuestionId()
                                && question.getQuestionType() != preQuestion.getQuestionType()
                                && !MainApplication.isHospitalVersion()) {
                            CategoryTypeActivity.actionLaunch(QuestionActivity.this, question.getQuestionType());
                        }
                        updateView();
                        loadingQuestion = false;
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Empties the id list as the activity is destroyed.
        questionIds.clear();
        super.onDestroy();
    }

    /**
     * Handles paging, note, collect, text size and error-correction clicks, then passes the view
     * to the base class.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_last) {
            if (loadingQuestion)
                return;
            // Back and next start a load only when a neighbor exists; loadingQuestion is set
            // before the thread starts and cleared on the UI thread when it ends, so a quick
            // second tap is dropped.
            if (curPosition > 0) {
                loadingQuestion = true;
                doLast();
            }
        } else if (v.getId() == R.id.btn_next) {
            if (loadingQuestion)
                return;
            if (curPosition < questionIds.size() - 1) {
                loadingQuestion = true;
                doNext();
            }
        } else if (v.getId() == R.id.btn_note) {
            if (question == null) {
                Toast.makeText(getBaseContext(), "没有符合条件的题目！",
                        Toast.LENGTH_LONG).show();
                return;
            }
            List<QuestionDetail> details = question.getDetails();
            // A question with no details opens no note screen.
            if (details != null && details.size() <= 0)
                return;

            NoteActivity.actionLaunch(this, details.get(0)
                    .getQuestionDeatilId(), question.getQuestionId());
        } else if (v.getId() == R.id.btn_collect) {
            if (question == null) {
                Toast.makeText(getBaseContext(), "没有符合条件的题目！",
                        Toast.LENGTH_LONG).show();
                return;
            }
            List<QuestionDetail> details = question.getDetails();
            if (details.size() <= 0)
                return;

            // Toggles the first detail's collected state: the icon changes first, then
            // HistoryTable is told the new state.
            if (HistoryTable.instance.isCollect(MainApplication.getDb(),
                    details.get(0).getQuestionDeatilId())) {
                collect.setImageResource(R.drawable.ic_collect);
                HistoryTable.instance.collect(MainApplication.getDb(),
                        question.getQuestionId(), details.get(0)
                                .getQuestionDeatilId(), false);
            } else {
                collect.setImageResource(R.drawable.ic_collect_has);
                HistoryTable.instance.collect(MainApplication.getDb(),
                        question.getQuestionId(), details.get(0)
                                .getQuestionDeatilId(), true);
            }
        } else if (v.getId() == R.id.btn_text_add) {// 加号，增加字体
            // The text size steps by one and is saved under ts; e.g. 16 becomes 17, and updateView
            // applies it as sp converted to pixels.
            int textsize = getTextSize() + 1;
            getSharedPreferences("config", Activity.MODE_PRIVATE).edit()
                    .putInt("ts", textsize).commit();
            updateView();
        } else if (v.getId() == R.id.btn_text_delete) {// 减号，减小字体
            int textsize = getTextSize() - 1;
            getSharedPreferences("config", Activity.MODE_PRIVATE).edit()
                    .putInt("ts", textsize).commit();
            updateView();
        } else if (v.getId() == R.id.error_correction) {// 纠错按钮
            if (question == null) {
                Toast.makeText(getBaseContext(), "没有符合条件的题目！",
                        Toast.LENGTH_LONG).show();
                return;
            }
            List<QuestionDetail> details = question.getDetails();
            // An error report needs a detail id, so an empty detail list shows the same toast as
            // no question.
            if (details != null && details.size() <= 0) {
                Toast.makeText(getBaseContext(), "没有符合条件的题目！",
                        Toast.LENGTH_LONG).show();
                return;
            }
            ErrorCorrectionActivity.actionLaunch(this, String.valueOf(details
                    .get(0).getQuestionDeatilId()));
        }
        // The early returns above skip this call.
        super.onClick(v);
    }

}
