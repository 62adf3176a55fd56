/*
 * Turns text holding bracketed image tags such as "[pic.png]" into a SpannableStringBuilder in
 * which each tag shows an image that opens full size when tapped. createRichText decodes a few
 * HTML entities, getTags finds the tags, getEmotionImageSpan resolves each tag to a local file and
 * createBitmap loads it, and dohh then adds the click handlers. In the hospital version,
 * downloadImage fetches a missing image on a background thread and broadcasts
 * ACTION_DOWNLOAD_IMAGE once the file is in place, so the text can be built again. The static
 * names cache and the downloadingImages list are shared by all callers.
 */
package com.zl.ksassist.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.activity.base.PhotoActivity;
import com.zl.ksassist.activity.subject.Subject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * 表情标签（表达式图片）辅助类
 *
 */
public class EmotionUtil {

    /**
     * 下载图片
     */
    public static final String ACTION_DOWNLOAD_IMAGE = "com.zkzx.emotion.util.download_image";

    /**
     * 表情标签(表达式图片) 匹配表达式
     */
    private static final String E_PATTERN = "\\[(.*?)(jpg|gif|png)\\]";

    /**
     * Caches, per subject key, the file names found in that subject's image folder. It is filled
     * once per subject on first need and never refreshed, and createBitmap uses it to match a tag
     * name whose case differs from the file on disk.
     */
    private static Map<String, List<String>> names = new HashMap<String, List<String>>();
    /**
     * Shared with download threads; it holds URLs in flight so the same image is not fetched twice
     * at once.
     */
    private static List<String> downloadingImages = Collections.synchronizedList(new ArrayList<String>());

    private static String replaceHtml(String html) {
        // "&amp;" is replaced after the other entities, so "&amp;lt;" becomes "&lt;" rather than
        // "<".
        return html.replaceAll("&quot;", "\"")  // 引号
                .replaceAll("&lt;", "<")        // 小于
                .replaceAll("&gt;", ">")        // 大于
                .replaceAll("&nbsp;", " ")      // 空格
                .replaceAll("&amp;", "&");      // 和号
    }

    /**
     * 创建富文本(System.Spanned对象)<br>
     * 支持： 表情标签(表达式图片)显示
     *
     * @param input
     *            输入的文本
     * @return 编码后的文本内容(富文本)
     */
    public static SpannableStringBuilder createRichText(String input) {
        // Null or empty input yields an empty builder rather than an exception.
        if (TextUtils.isEmpty(input)) {
            input = "";
        }
        // 过滤非法字符
        input = replaceHtml(input.trim());

        // Tags are searched in the already decoded text, so their indexes line up with positions
        // in this builder.
        SpannableStringBuilder builder = new SpannableStringBuilder(input);

        // 解析、添加表情标签
        List<EmotionTag> tagCodeList = getTags(builder.toString());
        // getTags returns null when nothing matches, hence the null check; with no tags, dohh is
        // not called.
        if (null != tagCodeList && !tagCodeList.isEmpty()) {
            for (EmotionTag tag : tagCodeList) {
                ImageSpan imageSpan = getEmotionImageSpan(tag.tagName);
                // A tag whose image cannot be loaded, or is still downloading, stays as plain
                // text.
                if (null != imageSpan) {
                    builder.setSpan(imageSpan, tag.beginIdx, tag.endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            dohh(builder);
        }

        return builder;
    }

    /**
     * 加载图片文件(文件名大小写不符时按目录中的文件名匹配)
     *
     * @param imageName
     *            图片文件名
     * @return 图片, 加载失败时为null
     */
    private static BitmapDrawable createBitmap(String imageName) {

        // imageName must contain a "/", or substring(0, -1) throws. For "math/images/A.PNG", the
        // first segment "math" keys the names cache and the last segment "A.PNG" is the file name.
        String sbj = imageName.substring(0, imageName.indexOf("/"));

        String fn = imageName.substring(imageName.lastIndexOf("/") + 1);

        File file = FileUtil.getFileByName(imageName);

        if (file == null) {
            return null;
        }
        // Only subject image folders are listed. The listing is of the folder that would hold the
        // requested file, so it works even when that file itself is missing.
        if (imageName.contains("/images/")) {
            try {
                if (names.get(sbj) == null) {
                    List<String> nms = new ArrayList<String>();
                    String fp = file.getAbsolutePath();
                    File fl = new File(fp.substring(0, fp.lastIndexOf("/")));
                    File[] fs = fl.listFiles();
                    for (File f : fs) {
                        nms.add(f.getName());
                    }
                    names.put(sbj, nms);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // When the exact name is missing, a case-insensitive match from the cached listing is
        // tried, so a tag "A.PNG" resolves to a stored "a.png". With no listing or no match the
        // result is null.
        if (!file.exists()) {
            List<String> cns = names.get(sbj);
            if (cns == null) {
                cns = new ArrayList<String>();
            }
            boolean match = false;
            for (int i = 0; i < cns.size(); i++) {
                if (cns.get(i).equalsIgnoreCase(fn)) {
                    imageName = imageName.replace("/" + fn, "/" + cns.get(i));
                    match = true;
                    break;
                }
            }
            if (!match) {
                return null;
            }
            file = FileUtil.getFileByName(imageName);
            if (file == null || !file.exists()) {
                return null;
            }
        }
        Bitmap bmp = null;
        BitmapDrawable result = null;
        InputStream is;
        try {
            is = new FileInputStream(file);

            // decodeStream returns null for data it cannot decode. getWidth then throws, the
            // generic catch sets bmp to null, and the method returns null.
            bmp = BitmapFactory.decodeStream(is);

            is.close();
            int width = bmp.getWidth();
            int height = bmp.getHeight();

            // 比较小的图片需要特殊处理
            int MIN_W = MainApplication.getTextSize();
            // Images narrower than the text size are stretched to a square of that size, so 20x10
            // with a text size of 40 becomes 40x40; the aspect ratio is not kept.
            if (width < MIN_W) {
                width = MIN_W;
                height = width;
                bmp = Bitmap.createScaledBitmap(bmp, width, height, false);
                result = new BitmapDrawable(bmp);
                result.setBounds(0, 0, width, height);
            } else {
                result = new BitmapDrawable(bmp);
                result.setBounds(0, 0, width, height);
            }
        } catch (FileNotFoundException e) {
            bmp = null;
            e.printStackTrace();
        } catch (IOException w) {
            w.printStackTrace();
            Log.d("test", "跳出");
        } catch (Exception e) {
            bmp = null;
        }

        if (bmp == null) {
            return null;
        }
        // 防止内存泄露
        result.setCallback(null);

        return result;
    }

    /**
     * Returns at once if this URL is already being fetched; otherwise it marks the URL and
     * downloads it on a new thread.
     */
    private static void downloadImage(final String url) {
        if (downloadingImages.contains(url)) {
            return;
        }

        downloadingImages.add(url);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = null;

                try {

                    HttpParams params = new BasicHttpParams();
                    // The connect timeout is 5 s and the read timeout is 10 s, both given in
                    // milliseconds.
                    int timeout = 1000 * 5;
                    params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
                    int timeoutSocket = 1000 * 10;
                    params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, timeoutSocket);

                    httpClient = new DefaultHttpClient(params);
                    HttpGet httpGet = new HttpGet(url);

                    HttpResponse httpResponse = httpClient.execute(httpGet);

                    // 获取响应实体内容. 因为下载的可能是文件，所以用字节流获取
                    HttpEntity reponseEntity = httpResponse.getEntity();
                    // Only an HTTP 200 response with a body is saved. Anything else is dropped
                    // without a broadcast, and the finally block frees the URL so a later call can
                    // retry.
                    if (reponseEntity != null && httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                        // Written under a temporary name, so only a whole image takes the name
                        // that getEmotionImageSpan looks for.
                        String name = "fexam/" + url.replace("://", "_").replace("/", "_");
                        InputStream is = reponseEntity.getContent();
                        FileOutputStream fos = new FileOutputStream(FileUtil.newFileByName(name + ".tmp"));
                        try {
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while ((len = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                            fos.flush();
                        } finally {
                            fos.close();
                            is.close();
                        }
                        FileUtil.renameFile(name + ".tmp", name);

                        // The broadcast carries no data; receivers learn only that some image has
                        // arrived.
                        MainApplication.getContext().sendBroadcast(new Intent(ACTION_DOWNLOAD_IMAGE));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Only this URL is done; a download of another one may still be running.
                    downloadingImages.remove(url);
                    if (httpClient != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
        }).start();
    }

    /**
     * 获取表情图标(表达式图片)
     *
     * @param tagName
     *            表情标签(表达式图片)名称
     * @return
     */
    private static ImageSpan getEmotionImageSpan(String tagName) {
        // Returns null whenever no image is available yet, including when a download has only just
        // been started.
        ImageSpan imageSpan = null;

        if (MainApplication.isHospitalVersion()) {
            String url = "fexam/"+ tagName.replace("[", "").replace("]", "").replace("://", "_").replace("/", "_");

            if (FileUtil.exist(url)) {

                BitmapDrawable bd = createBitmap(url);
                if (null != bd) {
                    // 创建图片容器
                    imageSpan = new ImageSpan(bd);
                }
            } else {
                // The tag text without its brackets is used as the download URL.
                downloadImage(tagName.replace("[", "").replace("]", ""));
            }
        } else {
            // Outside the hospital version, images come from "<subject key>/images/" and nothing
            // is downloaded; with no current subject, the tag stays as text.
            Subject curSubject = MainApplication.getInstance().getCurrentSubject();
            if (curSubject != null) {
                String fn = curSubject.getKey() + "/images/" + tagName.replace("[", "").replace("]", "");

                BitmapDrawable bd = createBitmap(fn);
                if (null != bd) {
                    // 创建图片容器
                    imageSpan = new ImageSpan(bd);
                }
            }
        }

        return imageSpan;
    }

    /**
     * 处理点击事件
     *
     * @param s
     *            输入的文本
     */
    private static void dohh(SpannableStringBuilder s) {
        /* 判断所有ImageSpan，并添加相应点击事件 */
        ImageSpan[] image_spans = s.getSpans(0, s.length(),
                ImageSpan.class);
        // Each image span gets a new ClickableSpan over the same range, which passes its drawable
        // to PhotoActivity.
        for (ImageSpan span : image_spans) {
            final Drawable source = span.getDrawable();
            ClickableSpan click_span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (source != null) {
                        PhotoActivity.actionLuanch(
                                MainApplication.getContext(), source);
                    }
                }
            };
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            // Any click span already overlapping that range is removed first, so a tap opens only
            // this image.
            ClickableSpan[] click_spans = s.getSpans(start, end,
                    ClickableSpan.class);
            if (click_spans.length != 0) {
				/* 移除该区域原有的ClickableSpan */
                for (ClickableSpan c_span : click_spans) {
                    s.removeSpan(c_span);
                }
            }
            s.setSpan(click_span, start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 获得文本中的图片特殊标记
     *
     * @param input
     *            进行匹配的文本
     * @return 所有标记信息列表
     */
    private static List<EmotionTag> getTags(String input) {
        // Returns null, not an empty list, for empty input or when nothing matches.
        List<EmotionTag> tagCodeList = null;
        if (TextUtils.isEmpty(input)) {
            return tagCodeList;
        }

        // E_PATTERN matches "[" followed by the shortest text ending in jpg, gif or png and then
        // "]". For "see [a.png]" the tag is "[a.png]" with beginIdx 4 and endIdx 11; endIdx is
        // exclusive, as setSpan expects.
        Pattern urlPattern = Pattern.compile(E_PATTERN);
        Matcher urlMatcher = urlPattern.matcher(input);

        while (urlMatcher.find()) {
            int indexBegin = urlMatcher.start();
            int indexEnd = urlMatcher.end();

            if (null == tagCodeList) {
                tagCodeList = new ArrayList<EmotionTag>();
            }

            EmotionTag t = new EmotionTag();
            t.beginIdx = indexBegin;
            t.endIdx = indexEnd;
            t.tagName = input.substring(indexBegin, indexEnd);

            tagCodeList.add(t);
        }

        return tagCodeList;
    }

}
