/*
 * Shows an answer card for one question category, listing each question with its answer status and
 * filtering the list into all, wrong and unanswered tabs. onCreate starts initData, whose worker
 * thread fills tmpCards from QuestionTable and posts poster to the Handler created with the
 * activity. poster copies the cards into all, splits them into wrong and none, and calls
 * notifydata, which rebuilds adapterData for the tab in curStatus. The tab buttons change
 * curStatus and go through notifyView. Tapping a row opens the question screen, or the purchase
 * screen when validation limits the user to ten rows.
 */
package com.zl.ksassist.activity.question.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.activity.kszn.YatiKSActivity;
import com.zl.ksassist.activity.question.QuestionActivity;
import com.zl.ksassist.activity.regist.ValidateBuyActivity;
import com.zl.ksassist.db.QuestionTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题卡界面
 * 
 * 
 */
public class CardActivity extends SecondaryBaseActivity {

	private Button btnAll;
	private Button btnWrong;
	private Button btnNone;
	private View lineIdc;
	View guide;
	View guide2;
	View guide3;
	/**
	 * Filled by the loader thread through QuestionTable.getQuestionCard; it is read only inside
	 * poster, after the post.
	 */
	private List<CardEntity> tmpCards = new ArrayList<CardEntity>();
	/**
	 * Every loaded card. wrong and none below are subsets built once in poster, so RIGHT cards
	 * appear only here.
	 */
	private List<CardEntity> all = new ArrayList<CardEntity>();
	private List<CardEntity> wrong = new ArrayList<CardEntity>();
	private List<CardEntity> none = new ArrayList<CardEntity>();
	/**
	 * The list the adapter actually reads. The click handler indexes into it as well, so a
	 * position always refers to the row shown in the current tab.
	 */
	private List<CardEntity> adapterData = new ArrayList<CardEntity>();

	/**
	 * Tab codes stored in curStatus and compared in notifydata.
	 */
	private static final int STATUS_ALL = 1;
	private static final int STATUS_WRONG = 2;
	private static final int STATUS_NONE = 3;
	private int curStatus = STATUS_ALL;

	/**
	 * The extras "ci", "cn" and "yati" are read back by onCreate, initData and the row click
	 * handler. A missing "ci" defaults to 0 there.
	 */
	public static void actionLaunch(Activity a, int categoryId,
			String categoryName, boolean isYati) {
		a.startActivity(new Intent(a.getBaseContext(), CardActivity.class)
				.putExtra("ci", categoryId).putExtra("cn", categoryName)
				.putExtra("yati", isYati));
	}

	private ListView lvCard = null;
	private CardAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starting the load before the views exist is fine: poster runs on the main thread only
		// after onCreate returns, so adapter is already set when notifydata uses it.
		initData();
		setContentView(R.layout.activity_card);
		lineIdc = this.findViewById(R.id.line_idc);
		guide = this.findViewById(R.id.guide);
		guide2 = this.findViewById(R.id.guide2);
		guide3 = this.findViewById(R.id.guide3);

		this.initTitleBar(getIntent().getStringExtra("cn"));

		btnAll = (Button) this.findViewById(R.id.btn_all);
		btnAll.setOnClickListener(this);
		btnWrong = (Button) this.findViewById(R.id.btn_wrong);
		btnWrong.setOnClickListener(this);
		btnNone = (Button) this.findViewById(R.id.btn_none);
		btnNone.setOnClickListener(this);

		lvCard = (ListView) this.findViewById(R.id.lv_card);
		adapter = new CardAdapter();
		lvCard.setAdapter(adapter);
		lvCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CardEntity card = adapterData.get(position);
				// With the "yati" flag set, the row opens YatiKSActivity directly and skips the
				// validation check below.
				if (getIntent().getBooleanExtra("yati", false)) {
					YatiKSActivity.actionLaunch(CardActivity.this, getIntent()
							.getIntExtra("ci", 0), getIntent().getStringExtra(
							"cn"), card.getMedicalId());
				} else {
					// Rows 0 to 9 always open. For ret 1 (not activated) or ret 2 (expired), any
					// position of 10 or more shows the trial toast and opens ValidateBuyActivity.
					// For example, ret 1 and a tap on the eleventh row (position 10) is blocked.
					// The position counts rows of the tab being shown, not question numbers.
					int ret = MainApplication.getInstance().tikuValidate();
					if (ret == 1 && position >= 10) {
						Toast.makeText(getBaseContext(), "由于您没有激活，只能试用十题！",
								Toast.LENGTH_LONG).show();
						startActivity(new Intent(CardActivity.this,
								ValidateBuyActivity.class));
					} else if (ret == 2 && position >= 10) {
						Toast.makeText(getBaseContext(), "由于您的题库已过期，只能试用十题！",
								Toast.LENGTH_LONG).show();
						startActivity(new Intent(CardActivity.this,
								ValidateBuyActivity.class));
					} else {
						// Passes the row's medicalId and questionNo along with the "record" mode
						// string.
						QuestionActivity.actionLaunch(CardActivity.this,
								getIntent().getIntExtra("ci", 0), getIntent()
										.getStringExtra("cn"), adapterData
										.get(position).getMedicalId(),
								adapterData.get(position).getQuestionNo(),
								"record");
					}
				}

			}
		});
	}

	private Handler handler = new Handler();
	/**
	 * Runs on the handler's thread. It appends to all, wrong and none without clearing them, so it
	 * relies on being posted once per initData. Cards with any status other than WRONG or NOANSWER
	 * go only into all.
	 */
	private Runnable poster = new Runnable() {
		@Override
		public void run() {
			all.addAll(tmpCards);
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i).getStatus() == CardEntity.STATUS.WRONG) {
					wrong.add(all.get(i));
				} else if (all.get(i).getStatus() == CardEntity.STATUS.NOANSWER) {
					none.add(all.get(i));
				}
			}
			// Shows whichever tab is current, because the user may have switched tabs while the
			// load was running.
			notifydata();
		}

	};

	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int cid = getIntent().getIntExtra("ci", 0);
				// The query fills the passed tmpCards list in place.
				QuestionTable.getQuestionCard(cid, tmpCards);
				handler.post(poster);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// Each branch calls notifyView first, which resets every tab's colour and guide. Only then
		// is the chosen tab highlighted; doing it the other way round would wipe the highlight.
		// lineIdc is visible only on the All tab. Every click, including unmatched ids, is then
		// passed on to the base class.
		switch (v.getId()) {
		case R.id.btn_all:
			curStatus = STATUS_ALL;
			notifyView();
			lineIdc.setVisibility(View.VISIBLE);
			guide.setVisibility(View.VISIBLE);
			btnAll.setTextColor(this.getResources().getColor(R.color.card_select));
			break;
		case R.id.btn_wrong:
			curStatus = STATUS_WRONG;
			notifyView();
			lineIdc.setVisibility(View.GONE);
			guide2.setVisibility(View.VISIBLE);
			btnWrong.setTextColor(this.getResources().getColor(R.color.card_select));
			break;
		case R.id.btn_none:
			curStatus = STATUS_NONE;
			notifyView();
			lineIdc.setVisibility(View.GONE);
			guide3.setVisibility(View.VISIBLE);
			btnNone.setTextColor(this.getResources().getColor(R.color.card_select));
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * Restores the normal colour on all three buttons, hides all three guides and refreshes the
	 * list for curStatus.
	 */
	private void notifyView() {
		btnAll.setTextColor(this.getResources().getColor(R.color.card_normal));
		btnWrong.setTextColor(this.getResources()
				.getColor(R.color.card_normal));
		btnNone.setTextColor(this.getResources().getColor(R.color.card_normal));
		guide.setVisibility(View.INVISIBLE);
		guide2.setVisibility(View.INVISIBLE);
		guide3.setVisibility(View.INVISIBLE);
		notifydata();
	}

	class CardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return adapterData.size();
		}

		@Override
		public CardEntity getItem(int position) {
			return adapterData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the Holder kept in the view tag, so each row layout is
		 * inflated only once.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.item_card, null);
				holder = new Holder();
				holder.tvQn = (TextView) convertView.findViewById(R.id.tv_qn);
				holder.tvColor = (TextView) convertView
						.findViewById(R.id.tv_color);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Text longer than 10 characters is cut to its first 10 plus "......". For example, a
			// 25-character question shows as "7、" followed by 10 characters and the ellipsis.
			if(getItem(position).getQueText() != null && getItem(position).getQueText().length()> 10){
				holder.tvQn.setText(getItem(position).getQuestionNo() + "、"
						+ getItem(position).getQueText().subSequence(0, 10) + "......");
			}else{
				holder.tvQn.setText(getItem(position).getQuestionNo() + "、"
					+ getItem(position).getQueText());
			}
			
			// The colour bar follows the status: card_none, card_right or card_wrong.
			if (getItem(position).getStatus() == CardEntity.STATUS.NOANSWER)
				holder.tvColor.setBackgroundResource(R.color.card_none);
			else if (getItem(position).getStatus() == CardEntity.STATUS.RIGHT) {
				holder.tvColor.setBackgroundResource(R.color.card_right);
			} else if (getItem(position).getStatus() == CardEntity.STATUS.WRONG) {
				holder.tvColor.setBackgroundResource(R.color.card_wrong);
			}
			return convertView;
		}

		class Holder {
			TextView tvQn;
			TextView tvColor;
		}

	}

	/**
	 * Clears and refills adapterData from the list chosen by curStatus, then tells the ListView to
	 * redraw.
	 */
	private void notifydata() {
		adapterData.clear();
		if (curStatus == STATUS_ALL) {
			adapterData.addAll(all);
		} else if (curStatus == STATUS_WRONG) {
			adapterData.addAll(wrong);
		} else if (curStatus == STATUS_NONE) {
			adapterData.addAll(none);
		}
		adapter.notifyDataSetChanged();
	}
}
