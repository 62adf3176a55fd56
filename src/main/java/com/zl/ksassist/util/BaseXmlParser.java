/*
 * Creates one XmlPullParser per instance for subclasses to use, and offers a helper that closes
 * their input streams.
 */
package com.zl.ksassist.util;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析xml基类
 */
public class BaseXmlParser {

    /**
     * 默认编码格式
     */
    protected static final String UTF_8 = "UTF-8";

    /**
     * xml解析器
     */
    protected XmlPullParser xmlParser;
    
    /**
     * The parser is built at construction time, so a subclass finds xmlParser ready before it
     * starts parsing.
     */
    public BaseXmlParser(){
        initXmlParser();
    }

    /**
     * 初始化xml解析器
     *
     * @return void
     */
    public void initXmlParser() {
        try {
            xmlParser = XmlPullParserFactory.newInstance().newPullParser();
        } catch (XmlPullParserException e) {
            // xmlParser stays null when the factory fails, so code that uses it must check for
            // null.
            xmlParser = null;
            e.printStackTrace();
        }
    }

    /**
     * 释放资源文件
     *
     * @param input
     *            输入流
     * @return void
     */
    public void closeInputStream(InputStream input) {
        if (null != input) {
            try {
                input.close();
                // This runs only after a successful close; a failed close just prints the stack
                // trace.
                System.gc();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
