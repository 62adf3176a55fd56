/*
 * Shows a countdown of the passed duration on a progress wheel, then opens the exam screen.
 * actionLaunch packs the exam id, the "ab" string and the duration into the intent. onCreate reads
 * the duration back and starts a CountDownTimer whose ticks turn the wheel and print minutes and
 * seconds. When the timer ends or the enter button is clicked, jumpExam forwards the extras to
 * FKSActivity and closes this screen, and onDestroy cancels the timer.
 */
package com.zl.ksassist.activity.countdown;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.activity.kszn.FKSActivity;
import com.zl.ksassist.widget.ProgressWheel;

import java.util.Locale;

public class CountdownActivity extends SecondaryBaseActivity {

    /**
     * The duration is in milliseconds, since onCreate hands it straight to CountDownTimer.
     */
    public static void actionLaunch(Activity activity,String examId,String back,long duration) {
        activity.startActivity(new Intent(activity.getBaseContext(), CountdownActivity.class)
                .putExtra("examId", examId)
                .putExtra("ab", back)
                .putExtra("dur", duration)
        );
    }

    private ProgressWheel pw;
    private Button btnEnter;
    private long duration;
    private CountDownTimer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countdown);

        initTitleBar("考试倒计时");

        btnEnter=(Button)findViewById(R.id.btn_enter);
        // The enter button starts hidden.
        btnEnter.setVisibility(View.INVISIBLE);
        btnEnter.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpExam();
                    }
                }
        );

        pw=(ProgressWheel)findViewById(R.id.pw);

        duration=getIntent().getLongExtra("dur",0);
        timer = new CountDownTimer(duration, 998) {
            @Override
            public void onTick(long millisUntilFinished) {
                System.out.println("millisUntilFinished:" + millisUntilFinished);
                // The wheel angle is the elapsed share of 360 degrees: with 60000 ms total and
                // 45000 ms left, 15000*360/60000 gives 90.
                pw.setProgress((int) ((duration - millisUntilFinished) * 360 / duration));

                // Both get 500 ms added before dividing so they round to the nearest second.
                int m = (int)(millisUntilFinished+500) / 1000/60;
                int s = (int)(millisUntilFinished+500) / 1000%60;
                // For example, 65400 ms left becomes 65900/1000 = 65 seconds, printed as "01m05s".
                pw.setText(String.format(Locale.getDefault(),"%02dm%02ds", m,s));

            }

            @Override
            public void onFinish() {
                // Sets the full circle and zero text here because the last tick may fire before
                // the time is fully used up.
                pw.setProgress(360);
                pw.setText(String.format(Locale.getDefault(),"%02dm%02ds", 0,0));
                jumpExam();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // A screen left before the end opens no exam.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Both the enter button and onFinish end here; finish() takes the countdown off the back stack
     * so returning from the exam skips it.
     */
    private void jumpExam(){
        FKSActivity.actionLaunch(this,getIntent().getStringExtra("examId")
                ,getIntent().getStringExtra("ab")
                ,getIntent().getIntExtra("dur",0));
        finish();
    }
}
