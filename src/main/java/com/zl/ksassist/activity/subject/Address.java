package com.zl.ksassist.activity.subject;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区，下面是科目
 */
public class Address extends SubParent {

	private List<Subject> subject = new ArrayList<Subject>();

	public List<Subject> getSubject() {
		return subject;
	}
}
