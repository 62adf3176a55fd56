/*
 * Holds the RadioWrapper rows of one radio question, so a clicked row can clear its siblings;
 * release releases each row.
 */
package com.zl.ksassist.activity.question.wrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选题选项组
 */
public class RadioGrouper {
    private List<RadioWrapper> radios = new ArrayList<RadioWrapper>();

    public List<RadioWrapper> getRadios() {
        return radios;
    }

    public void release() {
        for (int i = 0; i < radios.size(); i++)
            radios.get(i).release();
    }
}
