/*
 * Integer codes for question types, compared against Question.getQuestionType(); the values are
 * not contiguous, e.g. B1 is 7 while X is 6.
 */
package com.zl.ksassist.activity.question;

public interface QuestionType {
	public static final int A1 = 1;
	public static final int A2 = 2;
	public static final int A3 = 3;
	public static final int A4 = 4;
	public static final int B1 = 7;

	public static final int MCJS = 16;

	public static final int TK = 10;

	public static final int AL = 14;

	public static final int X = 6;

	public static final int WD = 15;

	public static final int YN = 11;

	public static final int JD = 12;

	public static final int ZHMN = 13;

	public static final int YFZS = 17;

	public static final int PMP = 18;
}
