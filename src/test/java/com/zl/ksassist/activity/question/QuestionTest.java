package com.zl.ksassist.activity.question;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuestionTest {

	@Test
	public void onlyChoiceTypesAreCompared() {
		Question q = new Question();
		int[] objective = {1, 2, 3, 4, 6, 7, 11};
		int[] subjective = {10, 12, 14, 15, 16};
		for (int t : objective) {
			q.setQuestionType(t);
			assertEquals("type " + t, true, q.isAnswerCompare());
		}
		for (int t : subjective) {
			q.setQuestionType(t);
			assertEquals("type " + t, false, q.isAnswerCompare());
		}
	}
}
