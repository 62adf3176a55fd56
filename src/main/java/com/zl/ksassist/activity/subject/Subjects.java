/*
 * A SubParent node that also owns a mutable list of Address children.
 */
package com.zl.ksassist.activity.subject;

import java.util.ArrayList;
import java.util.List;

/**
 * 科目缩行
 */
public class Subjects extends SubParent {

    private List<Address> address = new ArrayList<Address>();

    public List<Address> getAddress() {
        return address;
    }

}
