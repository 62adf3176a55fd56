/*
 * Static helpers that read a local SQLite question bank through the SQLite3 Database wrapper and
 * turn rows into id lists, Question objects, answer-card entries, search entries and
 * knowledge-point trees. Most queries join the category list table (columns 0 to 4: CateListId,
 * CateId, queTypeId, publicQueText, ord) with the question table, whose columns start at index 5
 * with queId, and skip rows whose IsDel is '1'. The id-list methods fill a caller's list first.
 * Questions are then built one at a time by getQuestionByQuestionId or queryPointQuestion, or from
 * a held TableResult by the doByCursor family; these choose a detail class with getDeatailByType
 * and load the options of choice details. The row builders number each new Question after the last
 * one already in the list, so rows must be passed in order into the same list. SQL errors are
 * printed and swallowed, which leaves output lists partly filled or empty.
 */
package com.zl.ksassist.db;

import SQLite3.Database;
import SQLite3.TableResult;

import android.text.TextUtils;
import android.util.Base64;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.activity.point.PointEntity;
import com.zl.ksassist.activity.point.TagEntity;
import com.zl.ksassist.activity.question.Question;
import com.zl.ksassist.activity.question.QuestionDetail;
import com.zl.ksassist.activity.question.QuestionType;
import com.zl.ksassist.activity.question.QuestionTypeBean;
import com.zl.ksassist.activity.question.card.CardEntity;
import com.zl.ksassist.activity.question.impl.ChooseItem;
import com.zl.ksassist.activity.question.impl.QuestionBlank;
import com.zl.ksassist.activity.question.impl.QuestionCheck;
import com.zl.ksassist.activity.question.impl.QuestionChoose;
import com.zl.ksassist.activity.question.impl.QuestionRadio;
import com.zl.ksassist.activity.question.impl.QuestionText;
import com.zl.ksassist.activity.search.SearchEntity;
import com.zl.ksassist.activity.subject.Subject;
import com.zl.ksassist.blowfish.BlowFish;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

public class QuestionTable {

	// Doubles single quotes so the value stays inside a quoted SQL literal
	private static String escapeSql(String value) {
		// Null passes through as null; for example a'b becomes a''b, which the quoted literal in
		// the callers reads back as a'b.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Reports whether any kTree row names pId as its parent. The count comes from the single row
	 * that count(*) returns; if the query fails, count stays 0, so a database error reads as no
	 * children.
	 */
	public static boolean hasPointChild(Database dbHelper, String pId) {
		int count = 0;
		TableResult res = null;
		StringBuilder sql = new StringBuilder("select count(*) from ");
		// faId is compared as quoted text. A null pId is appended as the word null inside the
		// quotes.
		sql.append("kTree where faId = ").append("'").append(escapeSql(pId)).append("'");
		try {
			res = dbHelper.get_table(sql.toString());
			for (int k = 0; k < res.rows.size(); k++) {
				String[] strs = res.rows.get(k);
				count = Integer.valueOf(strs[0]);
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}

		// Any positive count gives true; for example, three child rows give 3 and so true.
		return count > 0 ? true : false;
	}

	/**
	 * Appends one PointEntity for each direct child of pId in kTree, mapped by position: treeId to
	 * id, faId to parent id, name, con, and descript to desc. There is no order by, so the
	 * children come in whatever order SQLite yields. Existing list entries are kept, and a failed
	 * query adds nothing.
	 */
	public static void getPoints(Database dbHelper, String pId,
			List<PointEntity> points) {
		TableResult res = null;
		StringBuilder sql = new StringBuilder(
				"select treeId, faId, name, con, descript from ");
		sql.append("kTree where faId = ").append("'").append(escapeSql(pId)).append("'");
		try {
			res = dbHelper.get_table(sql.toString());
			for (int i = 0; i < res.rows.size(); i++) {
				String[] strs = res.rows.get(i);
				PointEntity point = new PointEntity();
				point.setId(strs[0]);
				point.setpId(strs[1]);
				point.setName(strs[2]);
				point.setCon(strs[3]);
				point.setDesc(strs[4]);
				points.add(point);
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends the tags of knowledge point pointId from kTags, mapped by position as tId, treeId
	 * and tagName. The rows are unordered, and a failed query leaves the list unchanged.
	 */
	public static void getTags(Database dbHelper, String pointId,
			List<TagEntity> tags) {
		TableResult res = null;
		StringBuilder sql = new StringBuilder(
				"select tId, treeId, tagName from ");
		sql.append("kTags where treeId = ").append("'").append(escapeSql(pointId))
				.append("'");
		try {
			res = dbHelper.get_table(sql.toString());
			for (int i = 0; i < res.rows.size(); i++) {
				String[] strs = res.rows.get(i);
				TagEntity tag = new TagEntity();
				tag.settId(strs[0]);
				tag.setPointId(strs[1]);
				tag.settName(strs[2]);
				tags.add(tag);
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Collects the question ids linked to tag tagId. A null id, or one that is not numeric after
	 * trimming, returns without touching qIds. For example, " 42 " is parsed to 42 and written
	 * into the SQL unquoted.
	 */
	public static void getPointQuestionIds(Database dbHelper, String tagId,
			List<Integer> qIds) {
		TableResult res = null;
		if (tagId == null) {
			return;
		}
		long tId;
		try {
			tId = Long.parseLong(tagId.trim());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}
		StringBuilder sql = new StringBuilder(
				"select queId, queTypeId from ");
		// tId is a parsed long here, so no quoting or escaping is needed, unlike the text ids
		// above.
		sql.append("kTagsQue where tId = ").append(tId);
		try {
			res = dbHelper.get_table(sql.toString());
			for (int i = 0; i < res.rows.size(); i++) {
				String[] strs = res.rows.get(i);
				int queId = Integer.valueOf(strs[0]);
				int queTypeId = Integer.valueOf(strs[1]);
				// For A3, A4 and B1 links, the stored queId is passed on as a cateListId, and each
				// non-deleted question of that list is appended, so one link row can add several
				// ids. Other types add the id itself. Example: a B1 link with queId 7 adds every
				// tQue row whose cateListId is 7.
				if (queTypeId == QuestionType.A3 || queTypeId == QuestionType.A4 || queTypeId == QuestionType.B1) {
					queryQuestionIds(dbHelper, queId, qIds);
				} else {
					qIds.add(queId);
				}
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		} finally {
			if (res != null) {
				// Clearing in finally also releases the rows when a non-numeric column makes
				// Integer.valueOf throw out of the loop.
				res.clear();
			}
		}
	}

	/**
	 * Appends the ids of the non-deleted tQue rows in list categoryId, in the table's ord order.
	 * getPointQuestionIds uses it to expand group-type links.
	 */
	private static final void queryQuestionIds(Database dbHelper,
			int categoryId, List<Integer> questions) {
		// The trailing cateListId sort key has no effect here, because every row shares the same
		// cateListId.
		String sql = "select queId from tQue where cateListId = %d and IsDel <> '1' order by ord, cateListId";
		TableResult res = null;
		try {
			res = dbHelper.get_table(String.format(Locale.getDefault(), sql,
					categoryId));
			for (int i = 0; i < res.rows.size(); i++) {
				questions.add(Integer.parseInt((res.rows.get(i))[0]));
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		} finally {
			if (res != null) {
				res.clear();
			}
		}
	}

	/**
	 * Loads one question by queId with its list fields, detail and options, and numbers it
	 * questionNo. It returns null when dbHelper is null, when the id matches no non-deleted row,
	 * or when the query fails. Unlike getQuestionByQuestionId, it names tCateList, tQue and
	 * tQueOpt directly and never marks options as selected.
	 */
	public static Question queryPointQuestion(int questionId, int questionNo,
			Database dbHelper) {
		StringBuilder builder = new StringBuilder();
		builder.append("select  B.CateListId,B.CateId,B.queTypeId,B.publicQueText,B.ord,C.* ");
		builder.append(" from  tCateList  B,  tQue  C");
		// The join attaches the list row's type and shared stem text to the question's own
		// columns.
		builder.append(" where  C.IsDel <> '1' and B.[cateListId] = C.[cateListId] ");
		builder.append(" and C.[queId] = ").append(questionId);

		Question question = null;
		if (dbHelper == null) {
			return question;
		}

		try {
			TableResult res = dbHelper.get_table(builder.toString(), null);
			// Only an exact single match builds a Question; zero rows return null.
			if (res.rows.size() == 1) {
				String[] strDatas = res.rows.get(0);
				question = new Question();
				// Column 0 is the list's CateListId, so the Question id identifies the list shared
				// by sibling rows. The row's own queId, column 5, becomes the detail id.
				question.setQuestionId(Integer.valueOf(strDatas[0]));
				question.setCategoryId(Integer.valueOf(strDatas[1]));
				question.setQuestionType(Integer.valueOf(strDatas[2]));
				question.setQuestionDesc(strDatas[3]);
				question.setQuestionNo(questionNo);
				// Column 8 is passed as the answer text. getDeatailByType may change the question
				// type to A4 because of it, so the type must be set before this call. A null
				// detail means the type is not handled, and the question is returned with no
				// details.
				QuestionDetail detail = getDeatailByType(question, strDatas[8]);
				if (detail != null) {
					question.getDetails().add(detail);
					// A single lookup always numbers its detail 1, unlike the cursor builders,
					// which count siblings.
					detail.setQuestionNo(1);
					detail.setQuestionDeatilId(Integer.valueOf(strDatas[5]));
					detail.setQuestionDetailDesc(strDatas[7]);
					detail.setQuestionDetailPrompt(strDatas[10]);
					detail.setQuestionAnswer(strDatas[8]);
					detail.setUserStatus(strDatas[17]);
					detail.setUserAnswer(strDatas[18]);
					detail.setQuestion(question);
					// Options are fetched by the detail's queId. In each option row, column 2
					// becomes the item key and column 3 its value. Items are attached only when
					// the detail is a QuestionChoose.
					String sql = "select * from tQueOpt where queId = %d";
					TableResult res1 = null;
					try {
						res1 = dbHelper.get_table(String.format(
								Locale.getDefault(), sql,
								Integer.valueOf(strDatas[5])));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (SQLite3.Exception e) {
						e.printStackTrace();
					}
					// The option result is cleared even when the detail is not a choice type, so
					// its rows are released either way.
					if (res1 != null) {
						if (detail instanceof QuestionChoose) {
							for (String[] strs : res1.rows) {
								ChooseItem item = new ChooseItem();
								String key = strs[2];
								String value = strs[3];
								item.setKey(key);
								item.setValue(value);
								((QuestionChoose) detail).getChooses().add(item);
							}
						}
						res1.clear();
					}
				}
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		return question;

	}

	/**
	 * Appends the ids of favourited questions (userFav '1') in category categoryId, ordered by
	 * list order, list id and then question order. Column 5 is the question's queId.
	 */
	public static void getCollectQuestionIds(Database dbHelper,
			int categoryId, List<Integer> questionIds) {
		StringBuilder builder = new StringBuilder();
		// tCate a, tCateList b,tQue c
		builder.append("select  B.CateListId,B.CateId,B.queTypeId,B.publicQueText,B.ord,D.* ");
		builder.append(" from ").append(DatabaseUtil.Cate()).append(" A,");
		builder.append(DatabaseUtil.CateList()).append(" B,");
		builder.append(DatabaseUtil.Que()).append(" D ");
		builder.append(" where D.IsDel <> '1' and  B.[cateListId] = D.[cateListId] and B.[cateId] = A.cateId ");
		// categoryId fills the %d placeholder through String.format, so no quoting is involved.
		builder.append(" and D.userFav = '1' and A.[cateId] = %d ");
		builder.append(" order by B.ord, B.cateListId ,D.ord");

		TableResult res = null;
		try {
			res = dbHelper.get_table(String.format(Locale.getDefault(),
					builder.toString(), Integer.valueOf(categoryId)));
			for (int i = 0; i < res.rows.size(); i++) {
				questionIds.add(Integer
						.parseInt((res.rows.get(i))[5]));
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		} finally {
			if (res != null) {
				res.clear();
			}
		}

	}

	/**
	 * Uses the same join and ordering as getCollectQuestionIds, but selects questions whose
	 * userStatus is '2', the value that getQuestionCard shows as wrong.
	 */
	public static void getErrorQuestionIds(Database dbHelper,
			int categoryId, List<Integer> questionIds) {
		StringBuilder builder = new StringBuilder();
		// tCate a, tCateList b,tQue c
		builder.append("select  B.CateListId,B.CateId,B.queTypeId,B.publicQueText,B.ord,D.* ");
		builder.append("   from ").append(DatabaseUtil.Cate()).append(" A,");
		builder.append(DatabaseUtil.CateList()).append(" B,");
		builder.append(DatabaseUtil.Que()).append(" D ");
		builder.append(" where D.IsDel <> '1' and  B.[cateListId] = D.[cateListId] and B.[cateId] = A.cateId ");
		builder.append(" and D.userStatus = '2' and A.[cateId] = %d ");
		builder.append(" order by B.ord, B.cateListId, D.ord ");

		TableResult res = null;
		try {
			res = dbHelper.get_table(String.format(Locale.getDefault(),
					builder.toString(), categoryId));
			for (int i = 0; i < res.rows.size(); i++) {
				questionIds.add(Integer
						.parseInt((res.rows.get(i))[5]));
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		} finally {
			if (res != null) {
				res.clear();
			}
		}

	}

	/**
	 * Builds full Question objects for a category in reading order, with the same row cap as the
	 * card list, then hands the result to doByCursor, which also clears it.
	 */
	public static void getQuestionsByCategory(Database dbHelper,
			int categoryId, List<Question> questions) {
		StringBuilder builder = new StringBuilder();
		// tCate a, tCateList b,tQue c
		builder.append("select  B.CateListId,B.CateId,B.queTypeId,B.publicQueText,B.ord,C.* ");
		builder.append("   from ").append(DatabaseUtil.Cate()).append(" A,");
		builder.append(DatabaseUtil.CateList()).append(" B,");
		builder.append(DatabaseUtil.Que()).append(" C");
		builder.append(" where C.IsDel <> '1' and  B.[cateListId] = C.[cateListId]  and B.[cateId] = A.cateId");
		builder.append(" and A.[cateId] = %d ");
		builder.append(" order by B.ord, B.cateListId, C.ord");
		String sql = builder.toString();

		// Row cap: a user who is not logged in gets 5 rows, a logged-in user without validation
		// gets 10, and a validated user gets no limit. The limit is appended after order by, so it
		// cuts the sorted rows; for example, the first five questions of the first list.
		if (isLogin()) {
			sql += (tikuValidate() ? "" : "  limit 0, 10");
		} else {
			sql += " limit 0,5";
		}

		TableResult res = null;
		try {
			res = dbHelper.get_table(String.format(Locale.getDefault(), sql,
					categoryId), null);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		// If the query failed, res is still null and doByCursor adds nothing.
		doByCursor(dbHelper, res, questions);
	}

	/**
	 * Appends the non-deleted question ids whose queId is in condition, sorted by list order, list
	 * id and question order rather than in the order the ids were given.
	 */
	public static void getQuestionIdsByCondition(Database dbHelper,
			String condition, List<Integer> questionIds) {
		StringBuilder builder = new StringBuilder();
		// tCateList B, tQue C
		builder.append("select  B.CateListId,B.CateId,B.queTypeId,B.publicQueText,B.ord,C.* ");
		builder.append("   from ").append(DatabaseUtil.CateList()).append(" B,");
		builder.append(DatabaseUtil.Que()).append(" C");
		// condition is inserted as-is right after "in", so it must be a complete parenthesised
		// list such as (3,5,9).
		builder.append(" where C.IsDel <> '1' and  B.[cateListId] = C.[cateListId]  and  C.queId in ");
		builder.append(condition);
		builder.append("order by B.ord, B.cateListId, C.ord ");

		TableResult res = null;
		try {
			res = dbHelper.get_table(builder.toString());
			for (int i = 0; i < res.rows.size(); i++) {
				questionIds.add(Integer
						.parseInt((res.rows.get(i))[5]));
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		} finally {
			if (res != null) {
				res.clear();
			}
		}

	}

	/**
	 * Decides whether the full question bank is open. Mode 1 requires getYatiAuth for the current
	 * subject's id to be exactly "Y". Mode 0 and every other mode require MainApplication's
	 * tikuValidate() to equal 3.
	 */
	public static boolean tikuValidate() {

		// getCurMode is read for each branch test, so mode 1 is checked only after the mode 0 test
		// fails.
		if (DatabaseUtil.getCurMode() == 0) {
			return MainApplication.getInstance().tikuValidate() == 3 ? true
					: false;
		} else if (DatabaseUtil.getCurMode() == 1) {
			Subject subject = MainApplication.getInstance()
					.getCurrentSubject();
			return "Y".equals(MainApplication.getInstance().getYatiAuth(
					subject.getId()));

		} else {
			return MainApplication.getInstance().tikuValidate() == 3 ? true
					: false;
		}
	}

	/**
	 * Delegates to the static MainApplication.isLogin, which the row-cap checks in this class
	 * consult.
	 */
	public static boolean isLogin() {
		return MainApplication.isLogin();
	}

	/**
	 * Counts the non-deleted questions in the whole table. A failed query or an empty result
	 * yields 0; otherwise the first column of the first row carries the count.
	 */
	public static int getQuestionCount(Database db) {
		int count = 0;
		String sql = "select count(*) from " + DatabaseUtil.Que()
				+ " where IsDel <> '1'";
		TableResult res = null;
		try {
			res = db.get_table(sql);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		if (res != null && res.rows.size() > 0) {
			if (res.rows.get(0) != null) {
				count = Integer.valueOf(res.rows.get(0)[0]);
			}
			res.clear();
		}
		return count;
	}

	/**
	 * Loads every non-deleted question in random order, with no limit, through doByCursor, so the
	 * list can grow to the size of the whole bank.
	 */
	public static void getQuestionsByRandom(Database db,
			List<Question> questions) {
		String sql = "Select A.CateListId,A.CateId,A.queTypeId,A.publicQueText,A.ord,B.* from "
				+ DatabaseUtil.CateList()
				+ " A,"
				+ DatabaseUtil.Que()
				+ " B where B.IsDel <> '1' and A.cateListId = B.cateListId order by random()";

		TableResult res = null;
		try {
			res = db.get_table(sql);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		doByCursor(db, res, questions);

	}

	/**
	 * Appends the ids of questions that have a note, ordered by list order, list id and question
	 * order.
	 */
	public static void getQuestionIdsByNote(Database dbHelper,
			List<Integer> questionIds) {
		StringBuilder builder = new StringBuilder();
		builder.append("select A.CateListId,A.CateId,A.queTypeId,A.publicQueText,A.ord ,B.* ");
		builder.append("   from ").append(DatabaseUtil.CateList()).append(" A,");
		builder.append(DatabaseUtil.Que()).append(" B");
		builder.append(" where B.IsDel <> '1' and  A.cateListId = B.cateListId ");
		// userNote <> '' excludes empty notes and, by SQL comparison rules, NULL notes as well.
		builder.append(" and B.userNote <> ''");
		builder.append(" order by A.ord, A.cateListId, B.ord");

		TableResult res = null;
		try {
			res = dbHelper.get_table(builder.toString(), null);
			for (int i = 0; i < res.rows.size(); i++) {
				questionIds.add(Integer
						.parseInt((res.rows.get(i))[5]));
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		} finally {
			if (res != null) {
				res.clear();
			}
		}

	}

	/**
	 * Picks the detail class from the question type and answer text. For A1, A2, A3, B1 and YN, an
	 * answer of two or more trimmed characters switches the question to A4 with a check detail.
	 * For example, "A" gives a radio detail, while "AC" gives A4 with a check detail. Types not
	 * listed return null, and every caller then skips the detail.
	 */
	private static QuestionDetail getDeatailByType(Question question,
			String qanswer) {
		QuestionDetail detail = null;

		switch (question.getQuestionType()) {
		case QuestionType.A1:
		case QuestionType.A2:
		case QuestionType.A3:
		case QuestionType.B1:
		case QuestionType.YN:
			// TextUtils.isEmpty covers both null and "", so both give a radio detail. Trimming
			// means " B " counts as one character.
			if (TextUtils.isEmpty(qanswer) || (qanswer.trim()).length() <= 1) {
				detail = new QuestionRadio(question);
			} else {
				// This changes the caller's Question, so afterwards getQuestionType() may differ
				// from the stored queTypeId.
				question.setQuestionType(QuestionType.A4);
				detail = new QuestionCheck(question);
			}
			break;
		case QuestionType.A4:
		case QuestionType.X:
			detail = new QuestionCheck(question);
			break;
		case QuestionType.TK:
		case QuestionType.JD:
		case QuestionType.AL:
			detail = new QuestionBlank(question);
			break;
		case QuestionType.WD:
			detail = new QuestionText(question);
			break;
		// WD and MCJS both map to a text detail.
		case QuestionType.MCJS:
			detail = new QuestionText(question);
			break;
		}
		return detail;
	}

	/**
	 * Turns a stored answer into display text. Null or empty input returns "". When isNewDb is
	 * true, the text is round-tripped through the platform default charset. Otherwise it is
	 * Base64-decoded, decrypted by BlowFish.instance into a buffer of the same length, and read as
	 * GBK.
	 */
	public static String getQuestionAnswer(String questionAnswer) {
		String realText = "";
		if (TextUtils.isEmpty(questionAnswer)) {
			questionAnswer = realText;
		} else {
			// The database format flag comes from the application instance, so every call in one
			// run takes the same branch.
			if (MainApplication.getInstance().isNewDb()) {
				try {
					realText = new String(questionAnswer.getBytes());
				} catch (Exception e) {
					// fall back to an empty answer
				}
				questionAnswer = realText;
			} else {
				// Base64.DEFAULT accepts line breaks in the stored text; input that is not valid
				// Base64 makes decode throw an IllegalArgumentException, which is not caught here.
				byte[] strs = Base64.decode(questionAnswer, Base64.DEFAULT);
				byte[] result = new byte[strs.length];
				BlowFish.instance.decrypt(strs, strs.length, result);
				try {
					// On UnsupportedEncodingException, questionAnswer keeps its original encoded
					// value, and that value is returned.
					realText = new String(result, "GBK");
					questionAnswer = realText;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		return questionAnswer;
	}

	/**
	 * Fills examTypes with the question types whose ids appear in the comma-separated strTypes and
	 * that have at least one category list row. The name and count come from the type table's own
	 * columns, not from counting joined rows.
	 */
	public static void getExamTypes(String strTypes,
			List<QuestionTypeBean> examTypes) {
		Database db = MainApplication.getDb();
		StringBuilder builder = new StringBuilder();
		builder.append("select A.queTypeId,A.queTypeName,A.count from")
				.append(" " + DatabaseUtil.QueType() + " A,")
				.append(DatabaseUtil.CateList());
		// group by collapses the join to one row per type, so a type is not repeated once for each
		// list that uses it.
		builder.append(" B where A.queTypeId = B.queTypeId group by A.queTypeId");
		String sql = builder.toString();
		TableResult res = null;
		try {
			res = db.get_table(sql);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		// Matching is case-insensitive on the untrimmed pieces, so "1,3" matches types 1 and 3,
		// but "1, 3" matches only 1. A repeated id adds its bean twice.
		String[] strTypess = strTypes.split(",");
		if (res != null && res.rows.size() > 0) {
			for (String[] strs : res.rows) {
				for (String typeId : strTypess) {
					if (strs[0].equalsIgnoreCase(typeId)) {
						QuestionTypeBean typeBean = new QuestionTypeBean();
						typeBean.setId(Integer.valueOf(strs[0]));
						typeBean.setName(strs[1]);
						typeBean.setCount(Integer.valueOf(strs[2]));
						examTypes.add(typeBean);
					}
				}
			}
			res.clear();
		}
	}

	/**
	 * Appends up to size random ids of type questionType, drawn only from categories whose remark
	 * is '1'. The order changes on each call.
	 */
	public static void getExamQuestionIds(Database dbHelper,
			int questionType, int size, List<Integer> questionIds) {

		StringBuilder builder = new StringBuilder();
		builder.append("select A.CateListId,A.CateId,A.queTypeId,A.publicQueText,A.ord,B.* ");
		builder.append(" from tCateList A,");
		builder.append(" tQue B,");
		builder.append(" tCate C ");
		builder.append(" where B.IsDel <> '1' and C.cateId = A.cateId and A.cateListId = B.cateListId ");
		builder.append(" and A.queTypeId = %d ");
		builder.append(" and C.remark = '1'");
		builder.append(" order by random()");
		// size is appended as the row count; for example, 20 yields limit 0,20, and 0 yields no
		// rows.
		builder.append(" limit 0,").append(size);

		TableResult res = null;
		try {
			res = dbHelper.get_table(String.format(Locale.getDefault(),
					builder.toString(), questionType));
			if (res != null) {
				for (String[] strs : res.rows) {
					questionIds.add(Integer.parseInt(strs[5]));
				}
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		} finally {
			if (res != null) {
				res.clear();
			}
		}
	}

	/**
	 * Pages through non-deleted questions 1000 at a time for search. Each row becomes a
	 * SearchEntity holding queId and queText.
	 */
	public static void getQuestions(List<SearchEntity> searchs, int offset,
			Database db) {
		StringBuilder builder = new StringBuilder();
		builder.append("select queId,queText from ")
				.append(DatabaseUtil.Que());
		builder.append(" where IsDel <> '1'");
		// offset 0 reads rows 0 to 999 and offset 1000 reads rows 1000 to 1999; a page with fewer
		// than 1000 entries is the last one.
		builder.append(" limit ").append(offset).append(",1000");

		TableResult res = null;
		try {
			res = db.get_table(builder.toString());
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		if (res != null) {
			if (res.rows.size() > 0) {
				for (String[] strs : res.rows) {
					SearchEntity entity = new SearchEntity();
					entity.setId(Integer.valueOf(strs[0]));
					entity.setContent(strs[1]);
					searchs.add(entity);
				}
				res.clear();
			}
		}
	}

	/**
	 * Checks whether tableName has a column named exactly columnName, with a case-sensitive match,
	 * by reading the column names of a select limited to one row. A failed query returns false.
	 */
	public static boolean checkColumnExist1(Database db,
			String tableName, String columnName) {
		boolean result = false;
		try {
			TableResult cursor = db.get_table("SELECT * FROM " + tableName
					+ " LIMIT 0, 1", null);
			// tableName is concatenated unquoted, so it must be a plain table name.
			if (cursor.column.length > 0) {
				for (String name : cursor.column) {
					if (TextUtils.equals(name, columnName)) {
						result = true;
						break;
					}
				}
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 做题卡列表数据
	 * 
	 * @param categoryId
	 * @param cards
	 */
	public static void getQuestionCard(int categoryId, List<CardEntity> cards) {
		// Runs on MainApplication.getDb(); when that is null, the cards list is left unchanged.
		Database dbHelper = MainApplication.getDb();
		StringBuilder builder = new StringBuilder();
		// tCate a, tCateList b,tQue c
		builder.append("select  B.CateListId,B.CateId,B.queTypeId,B.publicQueText,B.ord,C.queId,C.queText,C.userStatus ");
		builder.append(" from ").append(DatabaseUtil.Cate()).append(" A,");
		builder.append(DatabaseUtil.CateList()).append(" B,");
		builder.append(DatabaseUtil.Que()).append(" C");
		builder.append(" where  C.IsDel <> '1' and B.[cateListId] = C.[cateListId] ");
		builder.append(" and B.[cateId] = A.cateId and A.[cateId] = %d ");
		builder.append(" order by B.ord, B.cateListId, C.ord");
		String sql = builder.toString();

		// Uses the same row cap as getQuestionsByCategory: 5 rows when not logged in, 10 when
		// logged in without validation, no limit when validated.
		if (isLogin()) {
			sql += (tikuValidate() ? "" : "  limit 0, 10");
		} else {
			sql += " limit 0,5";
		}

		TableResult res = null;
		if (dbHelper != null) {
			try {
				res = dbHelper.get_table(String.format(Locale.getDefault(),
						sql, categoryId), null);
				for (int i = 0; i < res.rows.size(); i++) {
					 String[] row = res.rows.get(i);
					 CardEntity cardEntity = new CardEntity();
					 // Columns 5, 6 and 7 come from the explicit select list: queId, queText and
					 // userStatus. Card numbers continue from the cards already in the list, so a
					 // list holding 4 cards numbers the first new one 5.
					 cardEntity.setMedicalId(Integer.valueOf(row[5]));
					 cardEntity.setQueText(row[6]);
					 cardEntity.setCategoryId(categoryId);
					 cardEntity.setQuestionNo(cards.size() + 1);
					// userStatus "3" shows as right, "2" as wrong, and anything else, including
					// null, as not answered.
					String status = row[7];
					 if ("3".equals(status)) {
					 cardEntity.setStatus(CardEntity.STATUS.RIGHT);
					 } else if ("2".equals(status)) {
					 cardEntity.setStatus(CardEntity.STATUS.WRONG);
					 } else {
					 cardEntity.setStatus(CardEntity.STATUS.NOANSWER);
					 }
					 cards.add(cardEntity);
				}
			} catch (SQLite3.Exception e) {
				e.printStackTrace();
			} finally {
				if (res != null) {
					res.clear();
				}
			}
		}
	}

	/**
	 * Sets one card's status from the stored userStatus of its queId, with the same mapping as
	 * getQuestionCard. A failed query, a missing row or a null status all give not answered.
	 */
	private static void setCardstatus(CardEntity card, Database dbHelper) {
		StringBuilder builder = new StringBuilder();
		builder.append("select  userStatus from ").append(DatabaseUtil.Que());
		builder.append(" where queId = %d ");

		TableResult res = null;
		try {
			res = dbHelper.get_table(String.format(Locale.getDefault(),
					builder.toString(), card.getMedicalId()));
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		if (res != null) {
			// The null check on column 0 keeps a NULL userStatus on the not-answered path, without
			// comparing it.
			if (res.rows.size() > 0 && res.rows.get(0)[0] != null) {
				String[] row = res.rows.get(0);
				String status = row[0];
				if ("3".equals(status)) {
					card.setStatus(CardEntity.STATUS.RIGHT);
				} else if ("2".equals(status)) {
					card.setStatus(CardEntity.STATUS.WRONG);
				} else {
					card.setStatus(CardEntity.STATUS.NOANSWER);
				}
			} else {
				card.setStatus(CardEntity.STATUS.NOANSWER);
			}
			res.clear();
		} else {
			card.setStatus(CardEntity.STATUS.NOANSWER);
		}
	}

	/**
	 * Turns every row of res into a Question with one detail, appends it, and then clears res.
	 * Rows whose type has no detail class are dropped. Each Question takes the last list entry's
	 * number plus one. Its detail takes the previous entry's first detail number plus one when
	 * both share a CateListId, and 1 otherwise. Example: rows with CateListId 7, 7, 8 on an empty
	 * list give question numbers 1, 2, 3 and detail numbers 1, 2, 1.
	 */
	private static void doByCursor(Database db, TableResult res,
			List<Question> questions) {
		if (res != null && res.rows.size() > 0) {
			for (String[] strDatas : res.rows) {
				Question question = new Question();
				question.setQuestionId(Integer.valueOf(strDatas[0]));
				question.setCategoryId(Integer.valueOf(strDatas[1]));
				question.setQuestionType(Integer.valueOf(strDatas[2]));
				question.setQuestionDesc(strDatas[3]);
				// The detail is chosen before numbering, because it can change the question type.
				QuestionDetail detail = getDeatailByType(question, strDatas[8]);
				if (questions.isEmpty()) {
					question.setQuestionNo(1);
				} else {
					Question q = questions.get(questions.size() - 1);
					question.setQuestionNo(q.getQuestionNo() + 1);
				}
				if (detail != null) {
					question.getDetails().add(detail);
					if (questions.isEmpty()) {
						detail.setQuestionNo(1);
					} else {
						Question q1 = questions.get(questions.size() - 1);
						// Sibling detection compares CateListId values, which is why column 0 is
						// stored as the question id.
						if (question.getQuestionId() == q1.getQuestionId()) {
							detail.setQuestionNo(q1.getDetails().get(0)
									.getQuestionNo() + 1);
						} else {
							detail.setQuestionNo(1);
						}
					}
					detail.setQuestionDeatilId(Integer.valueOf(strDatas[5]));
					detail.setQuestionDetailDesc(strDatas[7]);
					detail.setQuestionDetailPrompt(strDatas[10]);
					detail.setQuestionAnswer(strDatas[8]);
					detail.setUserStatus(strDatas[17]);
					detail.setUserAnswer(strDatas[18]);
					detail.setQuestion(question);
					// Options are loaded with a separate query for each row, so n rows cost n + 1
					// queries.
					String sql = "select * from " + DatabaseUtil.QueOpt()
							+ " where queId = %d";
					TableResult res1 = null;
					try {
						res1 = db.get_table(String.format(Locale.getDefault(),
								sql, Integer.valueOf(strDatas[5])));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (SQLite3.Exception e) {
						e.printStackTrace();
					}
					if (res1 != null && res1.rows.size() > 0) {
						if (detail instanceof QuestionChoose) {
							for (String[] strs : res1.rows) {
								ChooseItem item = new ChooseItem();
								String key = strs[2];
								String value = strs[3];
								item.setKey(key);
								item.setValue(value);
								// An option is marked selected when the stored user answer, split
								// on whitespace, contains its key ignoring case; for example, "a
								// c" selects keys A and C.
								if (!TextUtils.isEmpty(strDatas[18])) {
									String[] mUserAnswers = strDatas[18]
											.split("\\s");
									for (String answer : mUserAnswers) {
										if (answer
												.equalsIgnoreCase(strs[2])) {
											item.setSelected(true);
											break;
										}
									}
								}
								((QuestionChoose) detail).getChooses()
										.add(item);
							}
						}
						res1.clear();
					}
					// Only Questions that have a detail are appended, so numbering never counts
					// skipped rows.
					questions.add(question);
				}
			}
			// The clear comes after the loop, so the rows stay readable for every iteration.
			res.clear();
		}
	}

	/**
	 * Loads one question by queId through the DatabaseUtil table names, and numbers it qustionNo
	 * with detail number 1. It returns null for a null handle, for zero or several matches, or
	 * when the query fails.
	 */
	public static Question getQuestionByQuestionId(Database dbHelper,
			int questionId, int qustionNo, boolean needAnswer) {

		StringBuilder builder = new StringBuilder();
		builder.append("select  B.CateListId,B.CateId,B.queTypeId,B.publicQueText,B.ord,C.*    from ")
				.append(DatabaseUtil.CateList()).append(" B, ")
				.append(DatabaseUtil.Que())
				.append(" C where  C.IsDel <> '1' and B.[cateListId] = C.[cateListId] ")
				.append(" and C.[queId] = ").append(questionId);
		Question question = null;
		if (dbHelper == null) {
			return question;
		}
		try {
			TableResult res = dbHelper.get_table(builder.toString(), null);
			if (res.rows.size() == 1) {
				String[] strDatas = res.rows.get(0);
				question = new Question();
				question.setQuestionId(Integer.valueOf(strDatas[0]));
				question.setCategoryId(Integer.valueOf(strDatas[1]));
				question.setQuestionType(Integer.valueOf(strDatas[2]));
				question.setQuestionDesc(strDatas[3]);
				question.setQuestionNo(qustionNo);
				QuestionDetail detail = getDeatailByType(question, strDatas[8]);
				if (detail != null) {
					question.getDetails().add(detail);
					detail.setQuestionNo(1);
					detail.setQuestionDeatilId(Integer.valueOf(strDatas[5]));
					detail.setQuestionDetailDesc(strDatas[7]);
					detail.setQuestionDetailPrompt(strDatas[10]);
					detail.setQuestionAnswer(strDatas[8]);
					detail.setUserStatus(strDatas[17]);
					detail.setUserAnswer(strDatas[18]);
					detail.setQuestion(question);
					String sql = "select * from " + DatabaseUtil.QueOpt()
							+ " where queId = %d";
					TableResult res1 = null;
					try {
						res1 = dbHelper.get_table(String.format(
								Locale.getDefault(), sql,
								Integer.valueOf(strDatas[5])));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (SQLite3.Exception e) {
						e.printStackTrace();
					}
					if (res1 != null) {
						if (detail instanceof QuestionChoose) {
							for (String[] strs : res1.rows) {
								ChooseItem item = new ChooseItem();
								String key = strs[2];
								String value = strs[3];
								item.setKey(key);
								item.setValue(value);

								// With needAnswer true, the stored user answer marks the matching
								// options as selected; with it false, every option starts
								// unselected.
								if (needAnswer
										&& !TextUtils.isEmpty(strDatas[18])) {
									String[] mUserAnswers = strDatas[18]
											.split("\\s");
									for (String answer : mUserAnswers) {
										if (answer
												.equalsIgnoreCase(strs[2])) {
											item.setSelected(true);
											break;
										}
									}
								}

								((QuestionChoose) detail).getChooses()
										.add(item);
							}
						}
						res1.clear();
					}
				}
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		return question;
	}

	/**
	 * Appends the ids of non-deleted questions whose list has cateId equal to categoryId, matching
	 * B.cateId directly without the category table. The ids are ordered by list order, list id and
	 * question order, under the same login cap. The query runs on MainApplication.getDb(), and a
	 * null database adds nothing.
	 */
	public static void getQuestionIdsByCategory(Database dbHelper,
			int categoryId, List<Integer> questionIds) {
		Database db = MainApplication.getDb();
		StringBuilder builder = new StringBuilder();
		builder.append("select C.queId,b.publicQueText,b.ord,c.ord,b.cateListId ");
		builder.append("   from  ").append(DatabaseUtil.CateList()).append(" B,");
		builder.append(DatabaseUtil.Que()).append(" C");
		builder.append(" where  C.IsDel <> '1' and B.[cateListId] = C.[cateListId] ");
		builder.append(" and B.[cateId] = %d ");
		builder.append(" order by B.ord, b.cateListId, C.ord");
		String sql = builder.toString();

		// Not logged in gives 5 ids, logged in without validation 10, and validated no limit.
		if (isLogin()) {
			sql += (tikuValidate() ? "" : "  limit 0, 10");
		} else {
			sql += " limit 0,5";
		}

		TableResult res = null;
		if (db != null) {
			try {
				res = db.get_table(String.format(Locale.getDefault(), sql,
						categoryId), null);
				for (int i = 0; i < res.rows.size(); i++) {
					String[] row = res.rows.get(i);
					 questionIds.add(Integer.parseInt(row[0]));
					 System.out.println(row[2] +  ":" + row[3] + ":" + row[4] + ":" + row[0] + ":" + row[1]);
				}
			} catch (SQLite3.Exception e) {
				e.printStackTrace();
			} finally {
				if (res != null) {
					res.clear();
				}
			}
		}

	}

	/**
	 * Appends the ids of non-deleted questions in category categoryId, taken from column 5 and
	 * read from MainApplication.getDb(). It has no row cap.
	 */
	public static void getYatiQuestionIdsByCategory(Database dbHelper,
			int categoryId, List<Integer> questionIds) {
		Database db = MainApplication.getDb();
		StringBuilder builder = new StringBuilder();
		// tCate a, tCateList b,tQue c
		builder.append("select  B.CateListId,B.CateId,B.queTypeId,B.publicQueText,B.ord,C.*    from ");
		builder.append(DatabaseUtil.Cate()).append(" A,");
		builder.append(DatabaseUtil.CateList()).append(" B,");
		builder.append(DatabaseUtil.Que()).append(" C");
		builder.append(" where  C.IsDel <> '1' and B.[cateListId] = C.[cateListId] ");
		builder.append(" and B.[cateId] = A.cateId and A.[cateId] = %d ");
		// Inside each list the questions are ordered by queId, not by their ord column.
		builder.append("  order by B.ord, B.cateListId, C.queId");
		String sql = builder.toString();

		TableResult res = null;
		if (db != null) {
			try {
				res = db.get_table(String.format(Locale.getDefault(), sql,
						categoryId), null);
				for (int i = 0; i < res.rows.size(); i++) {
					String[] row = res.rows.get(i);
					 questionIds.add(Integer.parseInt(row[5]));
				}
			} catch (SQLite3.Exception e) {
				e.printStackTrace();
			} finally {
				if (res != null) {
					res.clear();
				}
			}
		}

	}

	public static void doByCursorByQuestionNo(TableResult res,
			List<Question> questions, int index) {

		// index + 1 <= size keeps index within the rows; with 3 rows, index 3 is rejected and
		// nothing is added.
		if (res != null && res.rows.size() > 0
				&& (index + 1) <= res.rows.size()) {
			String[] row = res.rows.get(index);
			if (row != null) {
				Question question = new Question();
				QuestionDetail detail = getDeatailByType(question, row[8]);
				if (detail != null) {
					question.getDetails().add(detail);
					if (questions.isEmpty()) {
						detail.setQuestionNo(1);
					} else {
						Question q1 = questions.get(questions.size() - 1);
						if (question.getQuestionId() == q1.getQuestionId()) {
							detail.setQuestionNo(q1.getDetails().get(0)
									.getQuestionNo() + 1);
						} else {
							detail.setQuestionNo(1);
						}
					}
					detail.setQuestion(question);
				}
				questions.add(question);
			}

		}

	}

	/**
	 * Builds the Question for row index of a held result and appends it, with the same numbering
	 * and option loading as doByCursor. It does not mark selected options and does not clear res,
	 * so the caller can keep calling with later indexes and must clear the result itself.
	 */
	public static void doByCursorByQuestion(Database db, TableResult res,
			List<Question> questions, int index) {

		if (res != null && res.rows.size() > 0
				&& (index + 1) <= res.rows.size()) {
			String[] row = res.rows.get(index);
			if (row != null) {
				Question question = new Question();
				question.setQuestionId(Integer.valueOf(row[0]));
				question.setCategoryId(Integer.valueOf(row[1]));
				question.setQuestionType(Integer.valueOf(row[2]));
				question.setQuestionDesc(row[3]);
				QuestionDetail detail = getDeatailByType(question, row[8]);
				if (questions.isEmpty()) {
					question.setQuestionNo(1);
				} else {
					Question q = questions.get(questions.size() - 1);
					question.setQuestionNo(q.getQuestionNo() + 1);
				}
				if (detail != null) {
					question.getDetails().add(detail);
					if (questions.isEmpty()) {
						detail.setQuestionNo(1);
					} else {
						Question q1 = questions.get(questions.size() - 1);
						if (question.getQuestionId() == q1.getQuestionId()) {
							detail.setQuestionNo(q1.getDetails().get(0)
									.getQuestionNo() + 1);
						} else {
							detail.setQuestionNo(1);
						}
					}
					detail.setQuestionDeatilId(Integer.valueOf(row[5]));
					detail.setQuestionDetailDesc(row[7]);
					detail.setQuestionDetailPrompt(row[10]);
					detail.setQuestionAnswer(row[8]);
					detail.setUserStatus(row[17]);
					detail.setUserAnswer(row[18]);
					detail.setQuestion(question);
					String sql = "select * from " + DatabaseUtil.QueOpt()
							+ " where queId = %d";
					TableResult res1 = null;
					try {
						res1 = db.get_table(String.format(Locale.getDefault(),
								sql, Integer.valueOf(row[5])));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (SQLite3.Exception e) {
						e.printStackTrace();
					}
					if (res1 != null) {
						if (detail instanceof QuestionChoose) {
							for (String[] strs : res1.rows) {
								ChooseItem item = new ChooseItem();
								String key = strs[2];
								String value = strs[3];
								item.setKey(key);
								item.setValue(value);
								((QuestionChoose) detail).getChooses().add(item);
							}
						}
						res1.clear();
					}
					questions.add(question);
				}
			}
		}
	}

	/**
	 * Works like doByCursorByQuestion, except that options whose key appears in the stored user
	 * answer (split on whitespace, case ignored) are marked selected. res is likewise left
	 * uncleared.
	 */
	public static void doByCursorByRecord(Database db, TableResult res,
			List<Question> questions, int index) {
		if (res != null && res.rows.size() > 0
				&& (index + 1) <= res.rows.size()) {
			String[] row = res.rows.get(index);
			if (row != null) {
				Question question = new Question();
				question.setQuestionId(Integer.valueOf(row[0]));
				question.setCategoryId(Integer.valueOf(row[1]));
				question.setQuestionType(Integer.valueOf(row[2]));
				question.setQuestionDesc(row[3]);
				QuestionDetail detail = getDeatailByType(question, row[8]);
				if (questions.isEmpty()) {
					question.setQuestionNo(1);
				} else {
					Question q = questions.get(questions.size() - 1);
					question.setQuestionNo(q.getQuestionNo() + 1);
				}
				if (detail != null) {
					question.getDetails().add(detail);
					if (questions.isEmpty()) {
						detail.setQuestionNo(1);
					} else {
						Question q1 = questions.get(questions.size() - 1);
						if (question.getQuestionId() == q1.getQuestionId()) {
							detail.setQuestionNo(q1.getDetails().get(0)
									.getQuestionNo() + 1);
						} else {
							detail.setQuestionNo(1);
						}
					}
					detail.setQuestionDeatilId(Integer.valueOf(row[5]));
					detail.setQuestionDetailDesc(row[7]);
					detail.setQuestionDetailPrompt(row[10]);
					detail.setQuestionAnswer(row[8]);
					detail.setUserStatus(row[17]);
					detail.setUserAnswer(row[18]);
					detail.setQuestion(question);
					String sql = "select * from " + DatabaseUtil.QueOpt()
							+ " where queId = %d";
					TableResult res1 = null;
					try {
						res1 = db.get_table(String.format(Locale.getDefault(),
								sql, Integer.valueOf(row[5])));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (SQLite3.Exception e) {
						e.printStackTrace();
					}
					if (res1 != null) {
						if (detail instanceof QuestionChoose) {
							for (String[] strs : res1.rows) {
								ChooseItem item = new ChooseItem();
								String key = strs[2];
								String value = strs[3];
								item.setKey(key);
								item.setValue(value);
								// The user answer is split again for each option; "B" alone
								// selects only the option keyed b or B.
								if (!TextUtils.isEmpty(row[18])) {
									String[] mUserAnswers = row[18]
											.split("\\s");
									for (String answer : mUserAnswers) {
										if (answer.equalsIgnoreCase(strs[2])) {
											item.setSelected(true);
											break;
										}

									}
								}
								((QuestionChoose) detail).getChooses().add(item);
							}
						}
						res1.clear();
					}
					questions.add(question);
				}
			}
		}
	}

	/**
	 * Appends up to 100 random non-deleted question ids, or fewer when the bank is smaller.
	 */
	public static void getQuestionIdsByRandom(Database dbHelper,
			List<Integer> questionIds) {
		String sql = "Select A.CateListId,A.CateId,A.queTypeId,A.publicQueText,A.ord,B.* from "
				+ DatabaseUtil.CateList()
				+ " A,"
				+ DatabaseUtil.Que()
				+ " B where B.IsDel <> '1' and A.cateListId = B.cateListId "
				+ "order by random() limit 0,100 ";

		TableResult res = null;
		try {
			res = dbHelper.get_table(sql, null);
			for (int i = 0; i < res.rows.size(); i++) {
				questionIds.add(Integer
						.parseInt((res.rows.get(i))[5]));
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		} finally {
			if (res != null) {
				res.clear();
			}
		}
	}

	/**
	 * 根据mark选择对应的试题处理方式
	 */
	public static void doByCursor(String mark, Database db, TableResult res,
			int remnantSize, List<Question> questions, int index) {

		// mark chooses the builder for a single row. Question and Record differ in whether options
		// are marked selected, Random builds only indexes below 100, and KsTest is the only
		// builder that receives remnantSize. A mark matching no branch adds nothing.
		if (mark == "Question") {
			doByCursorByQuestion(db, res, questions, index);
		} else if (mark == "Record") {
			doByCursorByRecord(db, res, questions, index);
		} else if (mark == "Random") {
			doByCursorRandom(db, res, questions, index);
		} else if (mark == "KsTest") {
			doCursorExamByRandom(db, res, remnantSize, questions, index);
		}
	}

	/**
	 * Builds the Question at row index of a held exam result, with the same numbering and option
	 * loading as doByCursorByQuestion. It clears res once index is the last row, so a caller
	 * walking index up from 0 releases the rows on the final call.
	 */
	public static void doCursorExamByRandom(Database db, TableResult res,
			int remnantSize, List<Question> questions, int index) {
		int size = remnantSize;
		if (!questions.isEmpty()) {
			size = remnantSize
					+ questions.get(questions.size() - 1).getQuestionNo();
		}
		// Unlike the Question and Record builders, this path reads row index without first
		// comparing it to the row count.
		if (res != null && res.rows.size() > 0) {
			String[] row = res.rows.get(index);
			if (row != null) {
				Question question = new Question();
				question.setQuestionId(Integer.valueOf(row[0]));
				question.setCategoryId(Integer.valueOf(row[1]));
				question.setQuestionType(Integer.valueOf(row[2]));
				question.setQuestionDesc(row[3]);
				QuestionDetail detail = getDeatailByType(question, row[8]);
				if (questions.isEmpty()) {
					question.setQuestionNo(1);
				} else {
					Question q = questions.get(questions.size() - 1);
					question.setQuestionNo(q.getQuestionNo() + 1);
					if (question.getQuestionNo() > size)
						;
				}

				if (detail != null) {
					question.getDetails().add(detail);
					if (questions.isEmpty()) {
						detail.setQuestionNo(1);
					} else {
						Question q1 = questions.get(questions.size() - 1);
						if (question.getQuestionId() == q1.getQuestionId()) {
							detail.setQuestionNo(q1.getDetails().get(0)
									.getQuestionNo() + 1);
						} else {
							detail.setQuestionNo(1);
						}
					}
					detail.setQuestionDeatilId(Integer.valueOf(row[5]));
					detail.setQuestionDetailDesc(row[7]);
					detail.setQuestionDetailPrompt(row[10]);
					detail.setQuestionAnswer(row[8]);
					detail.setUserStatus(row[17]);
					detail.setUserAnswer(row[18]);
					detail.setQuestion(question);
					String sql = "select * from " + DatabaseUtil.QueOpt()
							+ " where queId = %d";
					TableResult res1 = null;
					try {
						res1 = db.get_table(String.format(Locale.getDefault(),
								sql, Integer.valueOf(row[5])));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (SQLite3.Exception e) {
						e.printStackTrace();
					}
					if (res1 != null) {
						if (detail instanceof QuestionChoose) {
							for (String[] strs : res1.rows) {
								ChooseItem item = new ChooseItem();
								String key = strs[2];
								String value = strs[3];
								item.setKey(key);
								item.setValue(value);
								((QuestionChoose) detail).getChooses().add(item);
							}
						}
						res1.clear();
					}
					questions.add(question);
				}
			}
			// Clearing only at the last index lets earlier calls reuse the rows; for example,
			// index 4 of a 5-row result clears it.
			if (res.rows.size() == index + 1) {
				res.clear();
			}
		}
	}

	/**
	 * Builds the Question at row index like doCursorExamByRandom, and also clears res at the last
	 * index.
	 */
	public static void doByCursorRandom(Database db, TableResult res,
			List<Question> questions, int index) {
		// Indexes of 100 and above add nothing.
		if (index < 100 && res != null && res.rows.size() > 0) {
			String[] row = res.rows.get(index);
			if (row != null) {
				Question question = new Question();
				question.setQuestionId(Integer.valueOf(row[0]));
				question.setCategoryId(Integer.valueOf(row[1]));
				question.setQuestionType(Integer.valueOf(row[2]));
				question.setQuestionDesc(row[3]);
				QuestionDetail detail = getDeatailByType(question, row[8]);
				if (questions.isEmpty()) {
					question.setQuestionNo(1);
				} else {
					Question q = questions.get(questions.size() - 1);
					question.setQuestionNo(q.getQuestionNo() + 1);
					if (question.getQuestionNo() > 100)
						;
				}

				if (detail != null) {

					question.getDetails().add(detail);
					if (questions.isEmpty()) {
						detail.setQuestionNo(1);
					} else {
						Question q1 = questions.get(questions.size() - 1);
						if (question.getQuestionId() == q1.getQuestionId()) {
							detail.setQuestionNo(q1.getDetails().get(0)
									.getQuestionNo() + 1);
						} else {
							detail.setQuestionNo(1);
						}
					}
					detail.setQuestionDeatilId(Integer.valueOf(row[5]));
					detail.setQuestionDetailDesc(row[7]);
					detail.setQuestionDetailPrompt(row[10]);
					detail.setQuestionAnswer(row[8]);
					detail.setUserStatus(row[17]);
					detail.setUserAnswer(row[18]);
					detail.setQuestion(question);
					String sql = "select * from " + DatabaseUtil.QueOpt()
							+ " where queId = %d";
					TableResult res1 = null;
					try {
						res1 = db.get_table(String.format(Locale.getDefault(),
								sql, Integer.valueOf(row[5])), null);

					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (SQLite3.Exception e) {
						e.printStackTrace();
					}
					if (res1 != null) {
						if (detail instanceof QuestionChoose) {
							for (String[] strs : res1.rows) {
								ChooseItem item = new ChooseItem();
								String key = strs[2];
								String value = strs[3];
								item.setKey(key);
								item.setValue(value);
								((QuestionChoose) detail).getChooses().add(item);
							}
						}
						res1.clear();
					}
					questions.add(question);

				}
			}
			// Releases the rows on the call for the last index, for example index 99 of 100 rows.
			if (res.rows.size() == index + 1) {
				res.clear();
			}
		}

	}

	/**
	 * Reads the sysTypeGoods value from sysConfig. It returns the first row's value, or null when
	 * the query fails or finds no row.
	 */
	public static String getSubjectType() {
		Database db = MainApplication.getDb();
		String sql = "select  value from sysConfig where key = 'sysTypeGoods'";
		TableResult res = null;
		try {
			res = db.get_table(sql);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		if (res != null && res.rows.size() > 0) {
			// Only the first matching row is used if several share the key.
			return res.rows.get(0)[0];
		}
		return null;
	}

}
