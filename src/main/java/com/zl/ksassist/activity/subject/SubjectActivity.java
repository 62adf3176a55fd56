/*
 * Lets the user walk a server-side catalogue of exam subjects level by level, then pick a subject
 * whose question bank is downloaded or reused. Each list or version request carries a timestamp
 * token. callback() handles a reply only when its token equals the newest one. A list reply is
 * decoded, written to json.txt, read back by handleList into adapterData, and only then is the
 * requested id pushed on ids. The size of ids at parse time decides the row type: below two it
 * builds Subjects rows that open the next level, and at exactly two it builds Subject rows that
 * lead to downSubject. Back pops ids and requests the parent level again. Choosing a Subject first
 * requests its exam date, then starts a download through DownloadLogic or confirms the local copy,
 * and stores it as the current subject.
 */
package com.zl.ksassist.activity.subject;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;
import com.tencent.bugly.crashreport.BuglyLog;
import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.activity.download.DownloadActivity;
import com.zl.ksassist.activity.download.DownloadLogic;
import com.zl.ksassist.blowfish.Base64;
import com.zl.ksassist.network.http.HttpRequest;
import com.zl.ksassist.network.http.ResponseCallback;
import com.zl.ksassist.util.FileUtil;
import com.zl.ksassist.util.Loger;
import com.zl.ksassist.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择科目界面
 */
public class SubjectActivity extends SecondaryBaseActivity implements
        AdapterView.OnItemClickListener, ResponseCallback {
    /**
     * Holds the ids of the levels already shown, root at the bottom. An id is pushed only after
     * its reply is parsed, so while handleList runs the size counts the levels above the one being
     * parsed. It is empty for the root list and holds one entry for the level below it.
     */
    Stack<Integer> ids=new Stack<Integer>();//用于标记当前的层级

    private ListView lvSubjects;

    private SubjectAdapter adapter;

    /**
     * Category rows, built while ids holds fewer than two entries. Clicking one requests its child
     * level.
     */
    private List<Subjects> subjects = new ArrayList<Subjects>(); // 地区列表

    /**
     * Leaf rows, built when ids holds exactly two entries. Clicking one with a downlink leads to
     * downSubject.
     */
    private List<Subject> subs= new ArrayList<Subject>(); // 科目列表

    /**
     * The list bound to the adapter. handleList refills it, and an Address click replaces its
     * contents in place.
     */
    private List<SubParent> adapterData = new ArrayList<SubParent>();//用于适配显示数据

    /**
     * Timestamp token of the newest list request. callback handles list data only when the reply
     * carries this value. Both tokens are zeroed before each new request, so a late reply to an
     * older request is dropped.
     */
    long listMatch = 0; // 请求匹配

    /**
     * Token of the newest version request, matched the same way as listMatch.
     */
    long versionMatch = 0; // 版本查询匹配

    /**
     * Version text from the last version reply. It is written to the config under "jsonversion"
     * after every list reply, so the stored value is null until a version reply has arrived.
     */
    String curVersion = null; // 当前版本
    
    /**
     * imgType of the last clicked Subjects row. Child category rows with an empty type fall back
     * to it, and every Subject row at the deepest level takes it.
     */
    private String imageType; //记录科目的图标类型：医药等

    /**
     * Id of the list in flight. callback pushes it on ids only after a successful reply.
     */
    private int requestId;

    /**
     * Subject picked in onItemClick. downSubject and its dialog listener read it later.
     */
    private Subject curSubject; // 当前科目
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice);

        initTitleBar(getString(R.string.select_subject));
        lvSubjects = (ListView) findViewById(R.id.lv_practice);
        lvSubjects.setOnItemClickListener(this);

        
        initTitleMenu();
        // The menu button becomes the reload control handled in onClick.
        ibtnMenu.setImageResource(android.R.drawable.ic_popup_sync);

        // 第一次打开科目。直接刷新
        requestList(0);

    }

    /**
     * Shows progress and asks for the version first. handleVersion then loads the root list, so
     * the version it stores belongs to the list that follows.
     */
    private void querySubject() {
        showProgress(getString(R.string.get_subject_ing));

        requestVersion();
    }

    //请求科目列表
    private void requestList(int id) {
        // Remembered so callback can push this id once the reply has been parsed.
        requestId=id;
        // Zeroing both tokens means neither an older list reply nor a pending version reply can
        // match anymore.
        versionMatch = 0;
        listMatch = 0;

        String url = null;

        listMatch = System.currentTimeMillis();

        String mobiUrl = "http://api.subjects.example/mobi/mobiCataData.php?id="
                + id;

        // The request carries the level id, the channel id from MainApplication and the platform;
        // id 0 asks for the root level.
        url = "http://api.subjects.example/courseMenu/cataData.php?id=" + id;
        // 加渠道号id
        url += "&agentId=" + MainApplication.getUnionId();
        // 加平台
        url += "&ct=android";

        // listMatch doubles as the request id, so the shared callback can tell this reply apart
        // from others.
        HttpRequest request = new HttpRequest(listMatch, url, this);
        getApp().getChannel().request(request);
    }

    /**
     * 请求当前版本
     */
    private void requestVersion() {

        // Same reset as in requestList, so a list reply already on its way is ignored once this
        // runs.
        versionMatch = 0;
        listMatch = 0;

        versionMatch = System.currentTimeMillis();

        HttpRequest request = new HttpRequest(versionMatch,
                "http://api.subjects.example/mobi/verDataNum.php?type=android",
                this);
        getApp().getChannel().request(request);
    }

    // 选择科目
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        SubParent info = adapter.getItem(position);
        // For a category row, its imgType becomes the fallback icon for the next level. Its id
        // goes through Integer.parseInt, which throws NumberFormatException for a non-numeric id.
        if (info instanceof Subjects) {
            imageType=info.getImgType();
            tvTitle.setText(info.getName());
            requestList(Integer.parseInt(info.getId()));

        } else if (info instanceof Subject) {
            curSubject = (Subject) info;
            if(curSubject.getDownlink()!=null){
                BuglyLog.i("Select Subject:", curSubject.toString());
                downSubject(info);
            }
        } else if (info instanceof Address && !((Address) info).getSubject().isEmpty()) {
            adapterData.clear();
            adapterData.addAll(((Address) info).getSubject());
            adapter.notifyDataSetChanged();
            tvTitle.setText(info.getName());
        }
    }
    
    @Override
    public void onClick(View v) {
    	// Clearing ids first makes the root reply parse at depth zero, and the stack ends up
    	// holding only 0.
    	if(v.getId() == R.id.ibtn_menu){
    		// the root list is parsed and pushed as on the first start
    		ids.clear();
    		requestList(0);
    	} else {
    		super.onClick(v);
    	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is consumed here so it moves up one level instead of closing the screen at once;
        // other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack(false);
            ret = true;
        } else
            return super.onKeyDown(keyCode, event);
        return ret;
    }

    @Override
    protected void doBack(boolean isFinish) {
        // The top of ids is the level on screen and the entry below it is its parent. With ids [0,
        // 5, 12] showing level 12, the first pop drops 12 and the second takes 5 and requests it,
        // leaving [0]; the reply pushes 5 again, giving [0, 5]. With one entry or none, the base
        // class handles back.
        if (ids.size() > 1) {
            ids.pop();
            requestList(ids.pop());
        } else {
            super.doBack(isFinish);
        }
    }

    @Override
    public void callback(long matcher, byte[] data, int status) {
        // Any other status shows a network-error toast and leaves the lists and ids untouched.
        if (HttpURLConnection.HTTP_OK == status) {
            String ret = null;
            if (matcher == listMatch) {
                // The body is built with the default charset and passed through
                // StringUtil.decodeUnicode before it is saved.
                ret = StringUtil.decodeUnicode(new String(data));
                
                System.out.println("json:"+ret);
                
                //保存为本地文件
                storeFile(ret,"json.txt");
                // handleList reads json.txt back from storage, so storeFile must run first.
                handleList();
                
                // Pushed after handleList, so the parse still sees the depth without this level.
                ids.push(requestId);
                // curVersion is null here when no version reply has arrived yet.
                getApp().getConfig().edit().putString("jsonversion", curVersion)
                        .commit();
            } else if (matcher == versionMatch) {
                // handleVersion starts a list request, which resets both tokens.
                handleVersion(data);
            }
            // Progress is dismissed on every path, and handleList dismisses it as well.
            dismissProgress();
        } else {
            Toast
                    .makeText(getBaseContext(), R.string.get_subject_net_error,
                            Toast.LENGTH_LONG).show();
            dismissProgress();
        }
    }

    /**
     * 处理版本返回
     * 
     * @param data
     */
    private void handleVersion(byte[] data) {
        // The body is kept as text with the default charset, and the root list is requested next.
        curVersion = new String(data);
        requestList(0);
    }

    /**
     * 处理科目列表Json
     */
    private void handleList() {
        // Both lists are emptied before parsing, so after a failure only the entries read before
        // the error remain.
        subjects.clear();
        subs.clear();

        try {
        	
            String jsonName = "json.txt";
            // The expected shape is an object with "status" and "msg". "msg" maps each key to an
            // entry object with id, name, imgType, ver, dir1, dir2 and downlink; the keys are read
            // and discarded.
            JsonReader reader = new JsonReader(new FileReader(FileUtil.getFileByName(jsonName)));
            reader.beginObject();
             String tagName=null;
             Subjects sbjs=null;
             Subject sbj=null;
             
             //读取json
             
            while (reader.hasNext()) {
            	tagName=reader.nextName();

            	if("status".equals(tagName)){
            		// The status value is read only to move past it.
            		reader.nextInt();
            		
            	}else if("msg".equals(tagName)){
            		reader.beginObject();

                    while(reader.hasNext()){
                    	
                    	//此次赋值
                    	sbjs= new Subjects();
                    	sbj=new Subject();
                    	
                    	//对层级以及栈进行操作
                    	if (ids.size() < 2) {

							// At depth 0 or 1 the Subjects object is kept; at depth 2 the Subject
							// object is kept with the remembered icon type. At any deeper level
							// neither is kept and the list shows empty. Adding an object before
							// its fields are read works because the same object is filled below.
							subjects.add(sbjs);

						}else if(ids.size()==2){
							sbj.setImgType(imageType);
							subs.add(sbj);
						}
                    	
                    	//column=id
                    	reader.nextName();
                     
                    	reader.beginObject();
                    	
                    	while(reader.hasNext()){
                    		tagName=reader.nextName();
                    		if("id".equals(tagName)){
                    			if (ids.size() < 2) {
                                    sbjs.setId(reader.nextString());
                    			}else if(ids.size()==2){
                    				sbj.setId(reader.nextString());
                    			}
                    		}else if("name".equals(tagName)){
                    			if (ids.size() < 2) {
                    				sbjs.setName(reader.nextString());
                    			}else if(ids.size()==2){
                    				sbj.setName(reader.nextString());
                    			}
                          
                    		}else if("imgType".equals(tagName)){
                    			// imgType always goes to the Subjects object, even at depth 2
                    			// where that object is discarded. A null or empty value falls back
                    			// to imageType.
                    			sbjs.setImgType(reader.nextString());
                              	
                                //防止某一级图标为空
                                if(sbjs.getImgType()==null||sbjs.getImgType().isEmpty()){
                                	sbjs.setImgType(imageType);
                                }
                                
                    		}else if("ver".equals(tagName)){
                    			// ver, dir1, dir2 and downlink always go to the Subject object,
                    			// which is kept only at depth 2.
                    			sbj.setVer(reader.nextString());
                    		}else if("dir1".equals(tagName)){
                    			sbj.setDir1(reader.nextString());
                    		}else if("dir2".equals(tagName)){
                    			sbj.setDir2(reader.nextString());
                    		}else if("downlink".equals(tagName)){
                    			sbj.setDownlink(reader.nextString());
                    		}else{
                    			// Unknown fields are skipped, so extra server fields do not break
                    			// parsing.
                    			reader.skipValue();
                    		}
                    	}
                    	reader.endObject();
                    }
                    reader.endObject();
             
            			
            		}
			}
           reader.endObject();
           reader.close();
           
           


        } catch (Exception e) {
            // Any failure, such as a missing file or an unexpected JSON shape, is printed and ends
            // parsing. The rows built so far are still shown.
            e.printStackTrace();
        }

        // A new adapter is bound each time instead of notifying the old one.
        adapter = new SubjectAdapter();
        adapterData.clear();

        // Uses the same depth rule as during parsing. At any other depth adapterData stays empty.
        if (ids.size() < 2) {
        	BuglyLog.i("Response", "Subjects");
            adapterData.addAll(subjects);
        }else if(ids.size()==2){
        	BuglyLog.i("Response", "Subject");
        	adapterData.addAll(subs);
        }
        
        int index=0;
        // Writes the downlink of each parsed Subject to the crash-report log.
        for (Subject subject : subs) {
        	BuglyLog.i("Subject", "index "+index+":"+subject.getDownlink());
		}

        lvSubjects.setAdapter(adapter);

        dismissProgress();
    }

    /**
     * 读取地区 中间变量不读取
     * 
     * @throws Exception
     */
    private void readAddress(Subjects subj, JsonReader reader) throws Exception {
        // Expects an array of objects with "DQname" and a "subject" array. Each Address is added
        // to subj before it is filled, and it inherits subj's icon type.
        reader.beginArray();

        while (reader.hasNext()) {
            Address address = new Address();
            subj.getAddress().add(address);

            address.setImgType(subj.getImgType());

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("DQname".equals(name)) {
                    address.setName(reader.nextString());
                } else if ("subject".equals(name)) {
                    readSubject(address, reader, subj.getImgType());
                }
            }
            reader.endObject();
        }

        reader.endArray();
    }

    /**
     * 读取科目
     * 
     * @throws Exception
     */
    private void readSubject(Address address, JsonReader reader, String imgType)
            throws Exception {
        // Each value is read with nextString, which accepts JSON strings and numbers; a JSON
        // boolean would throw IllegalStateException, so isNewDb must arrive as text.
        // Boolean.valueOf gives true only for "true", ignoring case.
        reader.beginArray();
        while (reader.hasNext()) {
            Subject subject = new Subject();
            subject.setImgType(imgType);

            address.getSubject().add(subject);
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                String val = reader.nextString();
                if ("Subname".equals(name)) {
                    subject.setName(val);
                } else if ("ver".equals(name)) {
                    subject.setVer(val);
                } else if ("dir1".equals(name)) {
                    subject.setDir1(val);
                } else if ("dir2".equals(name)) {
                    subject.setDir2(val);
                } else if ("downlink".equals(name)) {
                    subject.setDownlink(val);
                } else if ("kejian".equals(name)) {
                    subject.setKejian(val);
                } else if ("price1".equals(name)) {
                    subject.setPrice1(val);
                } else if ("price3".equals(name)) {
                    subject.setPrice3(val);
                } else if ("price12".equals(name)) {
                    subject.setPrice12(val);
                } else if ("discount".equals(name)) {
                    subject.setDiscount(val);
                } else if ("quantity".equals(name)) {
                    // quantity and register are public fields and are set directly.
                    subject.quantity = val;
                } else if ("register".equals(name)) {
                    subject.register = val;
                } else if ("isNewDb".equals(name)) {
                    subject.setIsNewDb(Boolean.valueOf(val));
                }
            }
            reader.endObject();
        }
        reader.endArray();

    }

    /**
     写入文件
     * @param ret
     * @param filename
     */
    private void storeFile(String ret, String filename) {
        // getBytes uses the platform default charset.
        byte[] data = ret.getBytes();
        FileOutputStream fos = null;
        try {
            File file = FileUtil.newFileByName(filename);
            // A new FileOutputStream truncates the file, so each call replaces the whole content.
            fos = new FileOutputStream(file);
            fos.write(data, 0, data.length);
        } catch (Exception e) {
            // Failures are only logged, and callers get no signal.
            Loger.print(e.getMessage(), Loger.Level.ERROR, getClass()
                    .getName());
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    Loger.print(e.getMessage(), Loger.Level.ERROR, getClass()
                            .getName());
                }
            }
        }

    }

    /**
     * 获取考试日期并保存到本地
     * @param subject
     */
    private void saveDate(Subject subject) {
        // The query is built from dir1 and dir2 without URL encoding.
        String route = "http://api.subjects.example/mobi/getExamDate.php?dir1="
                + subject.getDir1() + "&dir2=" + subject.getDir2();

        // This request uses its own callback, so its reply never reaches callback() and does not
        // touch the list tokens.
        HttpRequest request = new HttpRequest(System.currentTimeMillis(),
                route, new ResponseCallback() {
                    @Override
                    public void callback(long matcher, byte[] data, int status) {
                        if (status == HttpURLConnection.HTTP_OK) {
                            try {
                                // Any exception from saving is printed and dropped.
                                getApp().saveDate(new String(data));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 保存数据失败，置空缓存文件
                            getApp().saveDate(null);
                        }
                    }
                });

        MainApplication.getInstance().getChannel().request(request);

    }

    /**
     * Title: readSubject
     * Description: 读取科目信息
     * @param name
     * @return
     * @throws Exception
     * Subject
     */
    private Subject readSubject(String name) throws Exception {
        // Returned even on failure, holding only the fields set before the error.
        Subject subject = new Subject();
        try {
            String encoding = "UTF-8";

            File file = FileUtil.getFileByName(getApp().getSubjectMsg());
            // 判断文件是否存在
            if (file.isFile() && file.exists()) {
                @SuppressWarnings("resource")
                InputStreamReader read = new InputStreamReader(
                        new FileInputStream(file), encoding);
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt = null;

                // Each line is Base64 text of a JSON array. Every line is copied to the
                // getSubjectLast file first, overwriting it, so that file ends up with the last
                // line. The returned fields also come from the last line read.
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    storeFile(lineTxt, getApp().getSubjectLast());
                    byte[] dataTmp = Base64.decode(lineTxt);
                    String ret = new String(dataTmp);

                    // 解析数据
                    JSONArray subjects = new JSONArray(ret);
                    // Only the last element of each array is used, which matches the one-element
                    // array that objectToJson writes.
                    JSONObject dataValue = subjects.getJSONObject(subjects
                            .length() - 1);
                    // getString and getBoolean throw JSONException when a key is missing. That
                    // ends reading, and the catch below prints it.
                    subject.setDir1(dataValue.getString("dir1"));
                    subject.setDir2(dataValue.getString("dir2"));
                    subject.setName(dataValue.getString("SubName"));
                    subject.setDownlink(dataValue.getString("downlink"));
                    subject.setPrice1(dataValue.getString("price1"));
                    subject.setPrice3(dataValue.getString("price3"));
                    subject.setPrice12(dataValue.getString("price12"));
                    subject.setValidate(dataValue.getString("validate"));
                    subject.deadLine = dataValue.getString("deadLine");
                    subject.quantity = dataValue.getString("quantity");
                    subject.register = dataValue.getString("register");
                    subject.setIsNewDb(dataValue.getBoolean("isNewDb"));
                    subject.setId(dataValue.getString("id"));
                }
               
                read.close();
            } else {
                System.out.println("找不到指定的文件");
            }
        } catch (Exception e) {
            System.out.println("读取文件内容出错");
            e.printStackTrace();
        }
        return subject;
    }

    /**
     * Title: objectToJson
     * Description: 存储下载于本地的科目信息
     * @param subject
     * @return String
     */
    private String objectToJson(Subject subject) {
        // Writes one subject as a one-element JSON array. Its keys are the ones readSubject looks
        // up, such as "SubName" and "dir1".
        JSONArray array = new JSONArray();
        JSONObject dataValue = new JSONObject();
        try {
			// With org.json, put with a null value removes the key, so null fields are left out
			// and a later getString on them throws.
			dataValue.put("SubName", subject.getName());
			dataValue.put("ver", subject.getVer());
			dataValue.put("dir1", subject.getDir1());
			dataValue.put("dir2", subject.getDir2());
			dataValue.put("downlink", subject.getDownlink());
			dataValue.put("kejian", subject.getKejian());
			dataValue.put("price1", subject.getPrice1());
			dataValue.put("price3", subject.getPrice3());
			dataValue.put("price6", subject.getPrice6());
			dataValue.put("price12", subject.getPrice12());
			dataValue.put("discount", subject.getDiscount());
			dataValue.put("validate",subject.getValidate());
			dataValue.put("deadLine", subject.deadLine);
			dataValue.put("imgType", subject.getImgType());
			dataValue.put("quantity", subject.quantity);
			dataValue.put("register", subject.register);
			dataValue.put("isNewDb", subject.getIsNewDb());
			dataValue.put("id", subject.getId());
        } catch (JSONException e) {
			e.printStackTrace();
		}

        array.put(dataValue);
        return array.toString();
    }

    /**
     * Title: downSubject
     * Description: 下载科目
     * @param info void
     */
    private void downSubject(final SubParent info) {
        // 保存考试日期
        saveDate(curSubject);

        // An empty local route means the subject cannot be fetched. Only a toast is shown and
        // nothing is saved, although the exam date request has already been sent.
        if (TextUtils.isEmpty(curSubject.getLocalRoute())) {
            Toast.makeText(getApplicationContext(), "当前科目未上线，敬请期待！", Toast.LENGTH_LONG).show();
            
        } else {
            // If this subject is already downloading, only a toast is shown and the current
            // subject is not saved.
            if (getApp().isDownloading(curSubject)) {
                Toast.makeText(getBaseContext(),
                        getString(R.string.tip_lib_downloading, info.getName()),
                        Toast.LENGTH_LONG).show();
            } else {
                // 判断是否需要下载题库
                if (getApp().needToDownload(curSubject)) {
                    
                    if (TextUtils.isEmpty(curSubject.getLocalRoute())) {
                        Toast.makeText(getApplicationContext(), "当前科目未上线，敬请期待！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The flag is set before the dialog, so it is already true when
                    // saveCurrentSubject runs below, even if the user never confirms.
                    curSubject.setIsNewDb(true);// 更新最新数据
                    showAlertDialog(getString(R.string.tip),
                            getString(R.string.tip_download_lib, info.getName()),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    
                                    // 更新
                                    String localName = curSubject
                                            .getLocalRoute();
                                    // 删除db
                                    localName = localName
                                            .replace(".zip", ".db");
                                    // Replacing the extension maps "x.zip" to "x.db", the unpacked
                                    // database file removed before the new download.
                                    FileUtil.deleteFileByName(localName);

                                    // Every occurrence of the prefix is swapped, so
                                    // "a/install_b.zip" becomes "a/installnew_b.zip".
                                    String downlinkNew = curSubject
                                            .getDownlink().replace("install_",
                                                    "installnew_");
                                    curSubject.setIsNewDb(true);

                                    // Starts the download, then hands over to DownloadActivity and
                                    // closes this screen.
                                    DownloadLogic.newInstance().download(
                                            curSubject.getName(), downlinkNew,
                                            true);
                                    
                                    startActivity(new Intent(getBaseContext(),
                                            DownloadActivity.class));
                                    doFinish();
                                    dialog.dismiss();

                                }
                            }, DEFAULT);
                } else {
                    // Assigning the flag to itself leaves it unchanged, so the local bank is
                    // reused as it is.
                    curSubject.setIsNewDb(curSubject.getIsNewDb());// 使用本地标志
                    Toast.makeText(getBaseContext(),
                            getString(R.string.tip_lib_exist, info.getName()), Toast.LENGTH_LONG)
                    .show();
                    doFinish();
                }
                // Runs right after the dialog is shown, before the user answers, and also after
                // the existing-copy branch. The early return above skips it.
                getApp().saveCurrentSubject(curSubject);
            }

        }
    }

     /**
      * Binds adapterData, whose rows may be Subjects, Address or Subject items. Only Subject rows
      * show register and question counts.
      */
     class SubjectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return adapterData.size();
        }

        @Override
        public SubParent getItem(int position) {
            return adapterData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Child views are looked up once per inflated row and cached in its tag.
            // Strike-through on the original prices is set once, at inflation.
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(
                        R.layout.item_subjects_layout, null);
                convertView.findViewById(R.id.line_num).setVisibility(
                        View.VISIBLE);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.imgIcon=(ImageView) convertView.findViewById(R.id.img_icon);
                holder.btnBuy = (Button) convertView.findViewById(R.id.btn_buy);
                holder.lineBuy = (LinearLayout) convertView
                        .findViewById(R.id.line_price);
                holder.tvMonthPrice = (TextView) convertView
                        .findViewById(R.id.tv_month_price);
                holder.tvMonthPriceOrg = (TextView) convertView
                        .findViewById(R.id.tv_month_price_org);
                holder.tvMonthPriceOrg.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG);
                holder.tvSeasonPrice = (TextView) convertView
                        .findViewById(R.id.tv_season_price);
                holder.tvSeasonPriceOrg = (TextView) convertView
                        .findViewById(R.id.tv_season_price_org);
                holder.tvSeasonPriceOrg.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG);
                holder.tvYearPrice = (TextView) convertView
                        .findViewById(R.id.tv_year_price);
                holder.tvYearPriceOrg = (TextView) convertView
                        .findViewById(R.id.tv_year_price_org);
                holder.tvYearPriceOrg.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG);
                holder.tvRegisterNum = (TextView) convertView
                        .findViewById(R.id.tv_register_num);
                 holder.tvQuestionNum = (TextView) convertView
                 .findViewById(R.id.tv_question_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(getItem(position).getName());
            
            // A null imgType is replaced with "" on the item itself, so the equals calls below
            // cannot throw.
            if(getItem(position).getImgType()==null){
            	getItem(position).setImgType("");
            }
            
            //yiyao,jianzhu,gongcheng,jinrong,sifa,qita,
            if (getItem(position).getImgType().equals("yiyao")) {
            	holder.imgIcon.setImageResource(R.drawable.ic_yixue);
            }else if(getItem(position).getImgType().equals("jianzhu")){
            	holder.imgIcon.setImageResource(R.drawable.ic_jianzhu);
            }else if(getItem(position).getImgType().equals("gongcheng")){
            	holder.imgIcon.setImageResource(R.drawable.ic_gongcheng);
            }else if(getItem(position).getImgType().equals("jinrong")){
            	holder.imgIcon.setImageResource(R.drawable.ic_jinrong);
            }else if(getItem(position).getImgType().equals("qita")){
            	holder.imgIcon.setImageResource(R.drawable.ic_qita);
            }else if(getItem(position).getImgType().equals("sifa")){
            	holder.imgIcon.setImageResource(R.drawable.ic_sifa);
            }else {
            	holder.imgIcon.setImageResource(R.drawable.ic_qita);
			}
            
            // The buy panel is hidden on every row, and the price views are never filled here.
            holder.lineBuy.setVisibility(View.GONE);
            SubParent info = getItem(position);
            // 报名人数与题目数量
            holder.tvQuestionNum.setVisibility(View.GONE);
            holder.tvRegisterNum.setVisibility(View.GONE);
            if (info instanceof Subject) {
                if (!TextUtils.isEmpty(((Subject) info).register)) {
                    holder.tvRegisterNum.setVisibility(View.VISIBLE);
                    holder.tvRegisterNum.setText(getString(
                            R.string.register_num, ((Subject) info).register));
                }
                if (!TextUtils.isEmpty(((Subject) info).quantity)) {
                    holder.tvQuestionNum.setVisibility(View.VISIBLE);
                    holder.tvQuestionNum.setText(getString(
                            R.string.question_num, ((Subject) info).quantity));
                }
            }

            return convertView;
        }

        /**
         * Caches the child views of one inflated row.
         */
        class ViewHolder {
            TextView tvName;

            Button btnBuy;

            LinearLayout lineBuy;

            TextView tvMonthPrice;

            TextView tvMonthPriceOrg;

            TextView tvSeasonPrice;

            TextView tvSeasonPriceOrg;

            TextView tvYearPrice;

            TextView tvYearPriceOrg;

            TextView tvRegisterNum;

            TextView tvQuestionNum;
            
            ImageView imgIcon;
        }
    }
}
