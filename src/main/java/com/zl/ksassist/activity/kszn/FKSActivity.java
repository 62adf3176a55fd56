/*
 * Runs a timed exam screen on top of KSActivity: the paper for the examId extra is read from a
 * cached XML file, or downloaded and saved under fileName() first, and question ids and single
 * questions are then parsed from that file on demand. Answers are kept in one SharedPreferences
 * file per exam, keyed by question id, and each saved answer is also uploaded as it is made. A
 * fixed-rate timer posts device details to the examRoomIn endpoint every 10 seconds, screen state
 * is posted on resume and when the app goes to background, and a one-shot timer submits the paper
 * when the remaining time runs out. Replies come back through callback, which tells the request
 * kinds apart by the timestamp each request was created with.
 */
package com.zl.ksassist.activity.kszn;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.question.Question;
import com.zl.ksassist.activity.question.QuestionDetail;
import com.zl.ksassist.activity.question.QuestionType;
import com.zl.ksassist.activity.question.impl.ChooseItem;
import com.zl.ksassist.activity.question.impl.QuestionBlank;
import com.zl.ksassist.activity.question.impl.QuestionCheck;
import com.zl.ksassist.activity.question.impl.QuestionChoose;
import com.zl.ksassist.activity.question.impl.QuestionRadio;
import com.zl.ksassist.activity.question.impl.QuestionText;
import com.zl.ksassist.network.http.HttpRequest;
import com.zl.ksassist.network.http.ResponseCallback;
import com.zl.ksassist.util.EmotionUtil;
import com.zl.ksassist.util.FileUtil;
import com.zl.ksassist.util.Loger;
import com.zl.ksassist.util.StringUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Acts as its own ResponseCallback for the download, screen-status, timer and submission requests;
 * the cached-answer upload passes null as its callback.
 */
public class FKSActivity extends KSActivity implements ResponseCallback {
    /**
     * Each timestamp doubles as a request id: it is set just before its request is built and
     * compared in callback to route the reply to the matching handler.
     */
    private long postStatusTimestamp = 0l;
    private long postTaskTimestamp = 0l;
    private long postKsTimestamp = 0l;
    /**
     * timer fires postTimerTask every 10 s on its own thread; autoPostTimer fires once when the
     * remaining exam time has passed. Both are cancelled in onDestroy.
     */
    private Timer timer;
    private Timer autoPostTimer;
    /**
     * remainMs travels as the "dur" extra and decides when the paper is auto-submitted; ab travels
     * as the "ab" extra and picks the navigation mode used in setLastNextShow.
     */
    public static void actionLaunch(final Activity context, String examId,String ab, long remainMs){
        context.startActivity(new Intent(context.getBaseContext(),FKSActivity.class).putExtra("examId",examId).putExtra("ab",ab).putExtra("dur",remainMs));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These controls stay hidden for the whole exam; updateView hides note and collect again
        // after every redraw.
        errorCorrection.setVisibility(View.INVISIBLE);
        note.setVisibility(View.INVISIBLE);
        collect.setVisibility(View.INVISIBLE);
        // Timers start here rather than in onResume, so they run once per activity instance and
        // stop only in onDestroy.
        startTimer();
        findViewById(R.id.btn_refresh).setVisibility(View.VISIBLE);
        // Refresh redraws the current question through updateView, which also resets every
        // detail's userStatus.
        findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateView();
            }
        });

    }

    private void startTimer() {
        timer = new Timer();
        // First post after 200 ms, then every 10000 ms at a fixed rate; TimerTask runs off the UI
        // thread, and postTimerTask only builds and queues a request.
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                //post task
                postTimerTask();
            }
        },200l,10000l);
        long delay = getIntent().getLongExtra("dur",0l);
        // Auto-submit is armed only when at least 60000 ms remain; for example a dur of 59999, or
        // a missing extra read as 0, schedules no automatic submission at all.
        if(delay >= 60000){
            autoPostTimer = new Timer();
            autoPostTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // doKsAnalysis shows a progress dialog, so the Timer thread hands it to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doKsAnalysis();
                        }
                    });
                }
            },delay);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling both timers stops further timer posts and keeps an auto-submit from firing
        // after the screen is gone.
        super.onDestroy();
        if(timer !=null){
            System.out.println("CANCEL TIMER");
            timer.cancel();
            timer = null;
        }
        cancelAutoPost();
    }

    private void cancelAutoPost() {
        // Called from onDestroy and at the start of doKsAnalysis, so a manual submit disarms the
        // pending automatic one; resetting to null makes repeated calls harmless.
        try {
            if(autoPostTimer != null){
                autoPostTimer.cancel();
                autoPostTimer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void updateView() {
        // Every detail's userStatus is forced to "0" before the parent redraw, replacing whatever
        // the userStatus tag set in parseQuestion.
        if(question != null){
            for(int i=0;i<question.getDetails().size();i++){
                question.getDetails().get(i).setUserStatus("0");
            }
        }
        super.updateView();
        note.setVisibility(View.INVISIBLE);
        collect.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void addKsAction(IntentFilter filt) {
        // Also listens for the image-download broadcast; handleOtherAction reposts updater when it
        // arrives so the current question is redrawn.
        filt.addAction(EmotionUtil.ACTION_DOWNLOAD_IMAGE);
        super.addKsAction(filt);
    }

    @Override
    protected void handleOtherAction(Intent intent) {
        if(intent.getAction().equals(EmotionUtil.ACTION_DOWNLOAD_IMAGE)){
            handler.post(updater);
        }
    }

    /**
     * load or download question data
     */
    @Override
    protected void initData() {
        // mark is set to "fexam", then the paper on disk is reused if present, otherwise it is
        // downloaded.
        mark = "fexam";
        // With the file present, ids are rebuilt from it and the position resumes from answers
        // saved in sp(); updater is posted after 200 ms.
        if(FileUtil.exist(fileName())){
            parseQuestionIds();
            updateQuestion();
            handler.postDelayed(updater, 200l);
        }else{
            showProgress("正在下载试卷...");
            // The download's timestamp matches none of the three stored ones, so callback handles
            // its reply in the generic branch that saves the XML.
            String userId = MainApplication.getInstance().getFUserid();
            String requestUrl="http://"+ MainApplication.domain()+"/apiApp/examInfo.php";
            StringBuffer paramsUrl=new StringBuffer();
            paramsUrl.append("?");
            paramsUrl.append("userId="+userId);
            paramsUrl.append("&exId="+getIntent().getStringExtra("examId"));
            // key is the MD5 of the fixed prefix followed by userId; the cached-answer upload
            // appends exId as well, while the download and submission do not.
            paramsUrl.append("&key="+StringUtil.getMd5Password("YOUR_API_SALT"+userId));
            HttpRequest request = new HttpRequest(System.currentTimeMillis(),requestUrl+paramsUrl.toString(),this);
            getApp().getChannel().request(request);
        }
    }

    /**
     * get current question by current position
     */
    @Override
    public void updateQuestion() {
        // Out-of-range positions leave question as it was, so an empty id list keeps the previous
        // question or null.
        if(curPosition >= 0 && curPosition < questionIds.size()){
            question = parseQuestion(questionIds.get(curPosition));
        }
    }

    @Override
    protected void onResumeImpl() {
        // isBack true is encoded by postStatus as screen=2; onStop sends screen=1.
        postStatus(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reported only while not on the last question (with 20 ids, curPosition 0 to 18), and
        // only when the whole process is at background importance, not when another activity of
        // the app covers this one.
        if(curPosition < questionIds.size() - 1){
            if(isBackground(getBaseContext())){
                postStatus(false);
            }
        }
    }

    /**
     * Looks for the running process whose name equals the package name and returns true only for
     * IMPORTANCE_BACKGROUND; any other importance, or no matching entry, gives false.
     */
    public static boolean isBackground(Context context) {
        boolean isBackground = false;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.processName.equals(context.getPackageName())) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    isBackground = true;
                    Log.i("后台", processInfo.processName);
                } else {
                    isBackground = false;
                    Log.i("前台", processInfo.processName);
                }
                // Only the first matching process entry is considered.
                break;
            }
        }
        return isBackground;

    }
    private void postStatus(boolean isBack){
        // Sends a GET with exam id, user, device id, IP and model; the reply is only logged by
        // handlePostStatusResponse.
        Log.i(getClass().getName(),"postStatus"+isBack);
        String userId = MainApplication.getInstance().getFUserid();
        String requestUrl="http://" + MainApplication.domain() + "/apiApp/examRoomScreen.php";
        StringBuffer paramsUrl=new StringBuffer();
        paramsUrl.append("?");
        paramsUrl.append("examId="+getIntent().getStringExtra("examId"));
        paramsUrl.append("&userId="+userId);
        paramsUrl.append("&mobiType=1");
        paramsUrl.append("&codeId="+MainApplication.getInstance().getImei());
        paramsUrl.append("&ip="+MainApplication.getInstance().getHostIP());
        paramsUrl.append("&mobiName="+android.os.Build.MODEL);
        paramsUrl.append("&screen="+(isBack?"2":"1"));
        // Stored before the request is queued so callback can recognise the reply.
        postStatusTimestamp = System.currentTimeMillis();
        HttpRequest request = new HttpRequest(postStatusTimestamp,requestUrl+paramsUrl.toString(),this);
        getApp().getChannel().request(request);
    }
    private void postTimerTask(){
        // Same device fields as postStatus plus the app version; runs on the Timer thread every 10
        // s.
        String userId = MainApplication.getInstance().getFUserid();
        String requestUrl="http://"+ MainApplication.domain()+"/apiApp/examRoomIn.php";
        StringBuffer paramsUrl=new StringBuffer();
        paramsUrl.append("?");
        paramsUrl.append("examId="+getIntent().getStringExtra("examId"));
        paramsUrl.append("&userId="+userId);
        paramsUrl.append("&mobiType=1");
        paramsUrl.append("&codeId="+MainApplication.getInstance().getImei());
        paramsUrl.append("&ip="+MainApplication.getInstance().getHostIP());
        paramsUrl.append("&mobiName="+Build.MODEL);
        paramsUrl.append("&ver="+MainApplication.versionName());
        postTaskTimestamp = System.currentTimeMillis();
        HttpRequest request = new HttpRequest(postTaskTimestamp,requestUrl+paramsUrl.toString(),this);
        getApp().getChannel().request(request);
    }
    private SharedPreferences sp(){
        // One preference file per exam, named exam_ plus examId; keys are question ids as strings
        // and values are the raw answer strings. The static answers() reads the same file.
        return getSharedPreferences("exam_"+getIntent().getStringExtra("examId"), MODE_PRIVATE);
    }
    /**
     * Last answer reported through handleAnswer, kept until tempHandleAnswer stores it; a queId of
     * 0 or an empty answer means nothing is pending.
     */
    private int tempQueId;
    private String tempAnswer;
    @Override
    protected void handleAnswer(Intent data) {
        // Cases: with fn set the answer is saved at once; on the last question it is saved without
        // moving; with question null elsewhere nothing is saved; otherwise A4 and X answers call
        // doNext, which saves and advances, and other types stay pending until the next doNext.
        tempQueId =  data.getIntExtra("queId",0);
        tempAnswer =  data.getStringExtra("ans");
        boolean fromNext = data.getBooleanExtra("fn",false);
        if(fromNext){
            tempHandleAnswer();
        }
        if(fromNext || curPosition >= questionIds.size() -1 || question == null){
            if(curPosition == questionIds.size() - 1){
                tempHandleAnswer();
            }
            return;
        }
        if(question.getQuestionType() == QuestionType.A4 || question.getQuestionType() == QuestionType.X) {
            doNext();
        }
    }

    @Override
    protected void doNext(){
        // Every forward move first stores the pending answer, so the last reported answer is
        // written before the parent changes position.
        tempHandleAnswer();
        super.doNext();
    }

    private void tempHandleAnswer(){
        // Nothing is stored when no question id or answer is pending.
        if(tempQueId ==0 || TextUtils.isEmpty(tempAnswer)){
            return;
        }
        // commit writes synchronously before the upload starts, so the answer is on disk even if
        // the upload fails.
        sp().edit().putString(String.valueOf(tempQueId),tempAnswer).commit();
        postAnswerTmp(tempQueId,tempAnswer);
    }
    private void postAnswerTmp(final int queId, final String ans){
        // POSTs user, exam, key, question id and answer as form fields; with a null callback the
        // reply is not routed through callback.
        String userId = MainApplication.getInstance().getFUserid();
        String requestUrl="http://" + MainApplication.domain() + "/apiApp/cacheAnswer.php";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        String exId = getIntent().getStringExtra("examId");
        params.add(new BasicNameValuePair("exId", exId));
        params.add(new BasicNameValuePair("key", StringUtil.getMd5Password("YOUR_API_SALT" + userId +exId)));
        params.add(new BasicNameValuePair("queId", String.valueOf(queId)));
        params.add(new BasicNameValuePair("answer", ans));
        HttpRequest request = new HttpRequest(System.currentTimeMillis(), requestUrl, false, params, null);
        getApp().getChannel().request(request);
    }

    /**
     * is this question the last or first
     */
    @Override
    protected void setLastNextShow() {
        // Mode comes from the ab extra: "C" titles the screen by question type and hides back only
        // in the cases below, while any other value hides back except in "A" mode past the first
        // question.
        if("C".equals(ab())){
            if(question != null) {
                switch(question.getQuestionType()) {
                    case QuestionType.A1:
                        tvTitle.setText("单选题");
                        break;
                    case QuestionType.A2:
                        tvTitle.setText("单选题");
                        break;
                    case QuestionType.A3:
                        tvTitle.setText("公用题干单选题");
                        break;
                    case QuestionType.A4:
                        tvTitle.setText("公用题干多选题");
                        break;
                    case QuestionType.X:
                        tvTitle.setText("多选题");
                        break;
                    case QuestionType.B1:
                        tvTitle.setText("单选题");
                        break;
                    case QuestionType.TK:
                        tvTitle.setText("填空题");
                        break;
                    case QuestionType.YN:
                        tvTitle.setText("是非题");
                        break;
                    case QuestionType.JD:
                        tvTitle.setText("简答题");
                        break;
                    case QuestionType.AL:
                        tvTitle.setText("案例填空题");
                        break;
                    case QuestionType.WD:
                    case QuestionType.MCJS:
                        tvTitle.setText("问答题");
                        break;
                    default:
                        tvTitle.setText("");
                        break;
                }
                // Back is hidden on the first question, and for an A4 question whose previous id
                // in questionIds parses to the same question id.
                if(curPosition == 0 ){
                    back.setVisibility(View.INVISIBLE);
                }else if (question.getQuestionType() == QuestionType.A4){
                    Question lastQue = parseQuestion(questionIds.get(curPosition-1));
                    if(lastQue.getQuestionId() == question.getQuestionId()){
                        back.setVisibility(View.INVISIBLE);
                    }
                }
                // The submit button shows only on the last question, where forward is hidden
                // instead.
                btnKs.setVisibility(View.GONE);
                if(curPosition == questionIds.size() - 1){
                    forward.setVisibility(View.INVISIBLE);
                    btnKs.setVisibility(View.VISIBLE);
                }
            }
        }else {
            // Outside "C" mode back starts hidden and forward and submit swap on the last index,
            // so with 10 ids index 9 shows submit and 0 to 8 show forward.
            back.setVisibility(View.INVISIBLE);

            if(curPosition == questionIds.size() - 1){
                forward.setVisibility(View.INVISIBLE);
                btnKs.setVisibility(View.VISIBLE);
            }else{
                forward.setVisibility(View.VISIBLE);
                btnKs.setVisibility(View.GONE);
            }
            // Only "A" mode gets a back button, and not on the first question; a null or other ab
            // never shows it.
            if(curPosition >0 && "A".equals(ab())){
                back.setVisibility(View.VISIBLE);
            }
        }
    }
/**
 * Read from the launch intent on each call; null when the extra is missing, which takes the
 * non-"C", non-"A" path.
 */
private String ab(){
    return getIntent().getStringExtra("ab");
}

    @Override
    public void doKsAnalysis() {
        cancelAutoPost();
        // examData holds one {queid, useranswer} object per id in questionIds with a non-empty
        // saved answer, in paper order; 50 ids with 48 answers give 48 entries.
        JSONArray arr = new JSONArray();
        for(int i=0;i<questionIds.size();i++){
            String id = String.valueOf(questionIds.get(i));
            String ans = sp().getString(id,"");
            if(TextUtils.isEmpty(ans)){
                continue;
            }
            JSONObject o = new JSONObject();
            try {
                o.put("queid",id);
                o.put("useranswer",ans);
            } catch (JSONException e) {
                e.printStackTrace();
                // A put failure drops only that entry; the rest of the array is still sent.
                o = null;
            }
            if(o != null) {
                arr.put(o);
            }
        }
        showProgress("正在交卷...");
        String userId = MainApplication.getInstance().getFUserid();
        String requestUrl="http://"+ MainApplication.domain()+"/apiApp/doExam.php";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId",userId));
        params.add(new BasicNameValuePair("exId",getIntent().getStringExtra("examId")));
        params.add(new BasicNameValuePair("key",StringUtil.getMd5Password("YOUR_API_SALT"+userId)));
        params.add(new BasicNameValuePair("examData",arr.toString()));
        // This timestamp routes the reply to handlePostKsResponse.
        postKsTimestamp = System.currentTimeMillis();
        HttpRequest request = new HttpRequest(postKsTimestamp,requestUrl,false,params,this);
        getApp().getChannel().request(request);
    }
    private void handlePostStatusResponse(long timestamp,byte[] resposne, int netStatus){
        // Only logs the body on HTTP 200 with a non-empty body; every other outcome is ignored.
        if(netStatus == HttpURLConnection.HTTP_OK && resposne != null && resposne.length != 0) {
            System.out.println("post status:"+new String(resposne));
        }
    }
    private void handlePostTaskResponse(long timestamp,byte[] resposne, int netStatus){
        // Only logs the body on HTTP 200 with a non-empty body; every other outcome is ignored.
        if(netStatus == HttpURLConnection.HTTP_OK && resposne != null && resposne.length != 0) {
            System.out.println("post task:"+new String(resposne));
        }
    }
    private void handlePostKsResponse(long timestamp,byte[] resposne, int netStatus){
        // Expects JSON with status: 0 shows the score from data, any other value toasts msg.
        // Non-200, an empty body or bad JSON each toast a failure, and saved answers stay in place
        // so a retry sends them again.
        if(netStatus == HttpURLConnection.HTTP_OK && resposne != null && resposne.length != 0) {
            try {
                JSONObject o = new JSONObject(new String(resposne));
                int status = o.getInt("status");
                if(status ==0) {
                    showAlertDialog("考试结果", "你的得分为：" + o.getInt("data"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // On confirming, answers are archived as JSON, the preferences cleared
                            // and the paper renamed with the same timestamp; for examId 12 this
                            // gives exam12.xml<ts>ans and exam12.xml<ts>, so a later launch finds
                            // no exam12.xml and downloads a fresh paper.
                            Map map = sp().getAll();
                            long sTimestamp = System.currentTimeMillis();
                            storeFile(new Gson().toJson(map,Map.class),fileName()+sTimestamp+"ans");
                            sp().edit().clear().apply();
                            FileUtil.renameFile(fileName(),fileName()+sTimestamp);
                            finish();
                        }
                    });
                }else{
                    Toast.makeText(getBaseContext(),o.getString("msg"),Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getBaseContext(),"交卷失败！！！",Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(getBaseContext(),"交卷失败，请检查网络!",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the same per-exam preferences as sp() without an activity and returns them as a JSON
     * object string; an exam with no saved answers gives {}.
     */
    public static  String answers(Context context, String examId){
        Map map = context.getSharedPreferences("exam_"+examId, MODE_PRIVATE).getAll();
        return new Gson().toJson(map,Map.class);
    }
    @Override
    public void callback(long timestamp, byte[] resposne, int netStatus) {
        // Runs for every reply, including status and timer replies that showed no progress dialog.
        dismissProgress();
        if(timestamp == postKsTimestamp){
            handlePostKsResponse(timestamp,resposne,netStatus);
            return;
        }else if(timestamp == postStatusTimestamp){
            handlePostStatusResponse(timestamp,resposne,netStatus);
            return;
        }else if(timestamp == postTaskTimestamp){
            handlePostTaskResponse(timestamp,resposne,netStatus);
            return;
        }
        // Any other reply is taken as the paper download: a body without <root> is read as JSON
        // and its msg toasted, otherwise it is saved to fileName() and parsed.
        if(netStatus == HttpURLConnection.HTTP_OK && resposne != null && resposne.length != 0){
            String rsp = new String(resposne);
            System.out.println(rsp);
            if(!rsp.contains("<root>")){//not xml
                try {
                    JSONObject o = new JSONObject(rsp);
                    Toast.makeText(getBaseContext(),o.getString("msg"),Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            // Cleared first because parseQuestionIds appends to the list.
            questionIds.clear();
            storeFile(rsp,fileName());
            parseQuestionIds();
            updateQuestion();
            handler.post(updater);
        }
    }

    protected void parseQuestionIds(){
        // Streams the saved XML and appends each queId text to questionIds in document order,
        // leaving curPosition on the last id that has an answer in sp().
        curPosition = -1;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            FileInputStream input = new FileInputStream(FileUtil.getFileByName(fileName()));
            parser.setInput(input, "UTF-8");
            int event = parser.getEventType();
            while(event != XmlPullParser.END_DOCUMENT){
                switch(event){
                    case XmlPullParser.START_TAG:
                        if("queId".equals(parser.getName())){
                            String queIdStr = parser.nextText();
                            questionIds.add(Integer.valueOf(queIdStr));
                            //get current position by cache answer
                            if(!TextUtils.isEmpty(sp().getString(queIdStr,""))){
                                curPosition = questionIds.size() -1;
                            }
                        }else if("userAnswer".equals(parser.getName())){
                            String anw = parser.nextText();
                            if(TextUtils.isEmpty(anw)){

                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = parser.next();
            }
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No saved answers gives 0; otherwise one past the last answered index, capped at the last
        // index. With 10 ids and answers up to index 3 the position is 4; answers up to index 9
        // keep it at 9.
        if(curPosition == -1){//set current position to 0
            curPosition = 0;
        }else if(curPosition < questionIds.size() - 1){
            curPosition++;
        }
    }
    /**
     * For examId 12 this is exam12.xml; the same name is used for the existence check, reading,
     * writing and renaming.
     */
    private String fileName(){
        return "exam"+getIntent().getStringExtra("examId")+".xml";
    }
    private Question parseQuestion(int queId){
        // Rescans the whole file on each call, keeping the latest QuestionList category, queTypeId
        // and PublicQuestion text as context; when a queId equals the wanted id the question is
        // built, and the tags that follow fill its single detail until a Question end tag returns
        // it.
        Question question = null;
        String publicQuestionText = null;
        int queTypeId = 0;
        int categoryId = 0;
        QuestionDetail questionDetail = null;
        ChooseItem chooseItem = null;
        FileInputStream input = null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            input = new FileInputStream(FileUtil.getFileByName(fileName()));
            parser.setInput(input, "UTF-8");
            int event = parser.getEventType();
            while(event != XmlPullParser.END_DOCUMENT){
                switch(event) {
                    case XmlPullParser.START_TAG:
                        if("QuestionList".equals(parser.getName())){
                            // The category is the first attribute of QuestionList, parsed as an
                            // int.
                            categoryId = Integer.parseInt(parser.getAttributeValue(0));
                        }else if("queTypeId".equals(parser.getName())){
                            queTypeId = Integer.parseInt(parser.nextText());
                        }else if("PublicQuestion".equals(parser.getName())){
                            publicQuestionText = parser.getAttributeValue(null,"PublicQueText");
                        }else if("queId".equals(parser.getName())){
                            int queId2 = Integer.valueOf(parser.nextText());
                            if(queId2 == queId){
                                question = new Question();
                                question.setQuestionId(queId2);
                                question.setCategoryId(categoryId);
                                question.setQuestionType(queTypeId);
                                question.setQuestionDesc(publicQuestionText);
                                // The number is curPosition+1 whichever id is being parsed,
                                // including the previous-question lookup in setLastNextShow.
                                question.setQuestionNo(curPosition+1);
                                // getDeatailByType gives null for unknown types; then none of the
                                // tags below are recorded and the question has no details.
                                questionDetail = getDeatailByType(question);
                                if(questionDetail != null) {
                                    question.getDetails().add(questionDetail);
                                    questionDetail.setQuestionNo(1);
                                    questionDetail.setQuestionDeatilId(queId2);
                                    questionDetail.setQuestion(question);
                                }
                            }
                        }else if("queText".equals(parser.getName())){
                            if(questionDetail != null) {
                                questionDetail.setQuestionDetailDesc(parser.nextText());
                            }
                        }else if("userStatus".equals(parser.getName())){
                            if(questionDetail != null) {
                                questionDetail.setUserStatus(parser.nextText());
                            }
                        }else if("userAnswer".equals(parser.getName())){
                            if(questionDetail != null) {
                                questionDetail.setUserAnswer(parser.nextText());
                            }
                        }else if("RightAnswer".equals(parser.getName())){
                            if(questionDetail != null) {
                                questionDetail.setQuestionAnswer(parser.nextText());
                            }
                        }else if("prompt".equals(parser.getName())){
                            if(questionDetail != null) {
                                questionDetail.setQuestionDetailPrompt(parser.nextText());
                            }
                        }else if("option".equals(parser.getName())){
                            if(questionDetail != null) {
                                // An option tag is handled only by casting the detail to
                                // QuestionChoose.
                                chooseItem = new ChooseItem();
                                ((QuestionChoose) questionDetail).getChooses().add(chooseItem);
                            }
                        }else if("optionName".equals(parser.getName())){
                            if(chooseItem != null) {
                                chooseItem.setKey(parser.nextText());
                                // The answer saved in sp() wins over the XML userAnswer, and an
                                // option is selected when the answer contains its key, so "AC"
                                // selects keys A and C.
                                String ans = questionDetail.getUserAnswer();
                                String tempAns  = sp().getString("" + questionDetail.getQuestionDeatilId(), "");
                                if (!TextUtils.isEmpty(tempAns)) {
                                    ans = tempAns;
                                }
                                if (!TextUtils.isEmpty(ans)) {
                                    if (ans.contains(chooseItem.getKey())) {
                                        chooseItem.setSelected(true);
                                    }
                                }
                            }
                        }else if("optionValue".equals(parser.getName())){
                            if(chooseItem != null) {
                                chooseItem.setValue(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        // Returns at the first Question end tag after a match; with no match the
                        // whole file is read and null is returned.
                        if("Question".equals(parser.getName()) && question != null){
                            return question;
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(input != null){
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return question;
    }

    private QuestionDetail getDeatailByType(Question question){
        // A1, A2, A3, B1 and YN give radio details, A4 and X check details, TK, JD and AL blank
        // details, and MCJS and WD text details; any other type gives null.
        QuestionDetail questionDetail = null;
        switch(question.getQuestionType()){
            case QuestionType.A1:
            case QuestionType.A2:
            case QuestionType.A3:
            case QuestionType.B1:
                questionDetail = new QuestionRadio(question);
                break;
            case QuestionType.A4:
                questionDetail = new QuestionCheck(question);
                break;
            case QuestionType.X:
                questionDetail = new QuestionCheck(question);
                break;
            case QuestionType.MCJS:
                questionDetail = new QuestionText(question);
                break;
            case QuestionType.YN:
                questionDetail = new QuestionRadio(question);
                break;
            case QuestionType.TK:
                questionDetail = new QuestionBlank(question);
                break;
            case QuestionType.JD:
                questionDetail = new QuestionBlank(question);
                break;
            case QuestionType.AL:
                questionDetail = new QuestionBlank(question);
                break;
            case QuestionType.WD:
                questionDetail = new QuestionText(question);
                break;
            default:
                break;
        }
        return questionDetail;
    }

    private void storeFile( String ret ,String fileName) {
        // Creates or overwrites the named file through FileUtil.newFileByName; write and close
        // errors are logged and not rethrown.
        byte[] bytes = ret.getBytes();
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(FileUtil.newFileByName(fileName));
            output.write(bytes,0,bytes.length);
        } catch (Exception e) {
            Loger.print(e.getMessage(), Loger.Level.ERROR, getClass().getName());
        } finally {
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } catch (IOException e) {
                Loger.print(e.getMessage(), Loger.Level.ERROR, getClass().getName());
            }
        }
    }
}
