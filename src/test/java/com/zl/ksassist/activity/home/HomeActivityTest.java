package com.zl.ksassist.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.GridView;

import com.zl.ksassist.Banks;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.category.CategoryInfoActivity;
import com.zl.ksassist.activity.subject.SubjectActivity;
import com.zl.ksassist.stub.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void firstStartWithoutSubjectOpensTheSubjects() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		assertEquals(SubjectActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chapterTileOpensChaptersAndGatedTileRefusesTheTrial() throws Exception {
		BackendStub stub = BackendStub.start();
		try {
			Banks.install();
		} finally {
			stub.stop();
		}
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		GridView grid = (GridView) home.findViewById(R.id.grid_function);
		grid.performItemClick(null, 0, 0);
		assertEquals(CategoryInfoActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(null, 1, 1);
		assertEquals("免费试用，无法使用此功能！", ShadowToast.getTextOfLatestToast());
	}
}
