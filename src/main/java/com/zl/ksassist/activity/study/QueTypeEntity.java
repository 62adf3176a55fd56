/*
 * Holds one question type's id, name, available count and entered count.
 */
package com.zl.ksassist.activity.study;

public class QueTypeEntity {
	
	String queTypeId;
	int limit;
	String queTypeName;
	
	int enterNumber;// 输入的数量
}
