package com.zl.ksassist.util;

/**
 * 表情标签(表达式图片)
 *
 */
public class EmotionTag {

    /**
     * 表情标签(表达式图片) 标记的起始位置索引
     */
    public int beginIdx;

    /**
     * 表情标签(表达式图片) 标记的结束位置索引
     */
    public int endIdx;

    /**
     * 表情标签(表达式图片) 标记值
     */
    public String tagName;
}
