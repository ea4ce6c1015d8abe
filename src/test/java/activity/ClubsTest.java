/*
 * Checks the club screens against the test server's fixture data: the area list with distances, a
 * club's details with its coach and beauty-project tabs, and a coach's reviews, which page in
 * batches. Some tests first edit server.state(), blanking a photo or adding reviews, to cover
 * recycled rows and missing ratings. The tests share only the helpers and fixtures inherited from
 * AppTest.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.services.AppoinmentClubActivity;
import activity.services.AppoinmentClubCoachActivity;
import activity.services.ClubDetailsActivity;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.doemo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ClubsTest extends AppTest {

	@Test
	public void browseClubsByArea() {
		AppoinmentClubActivity clubs = browseClubs();
		ListView list = (ListView) clubs.findViewById(R.id.appionment_list);
		// The default area lists two clubs.
		waitUntil(() -> rows(list) == 2);
		assertEquals("广州", text(clubs.getWindow().getDecorView(), R.id.appoinment_club_are_name));
		View tianhe = row(list, 0);
		assertEquals("晨星天河店", text(tianhe, R.id.appoinment_club_name));
		assertEquals("020-38000002", text(tianhe, R.id.appoinment_club_phone));
		// the location stand-in's fix in Shenzhen is about 100 km from Tianhe
		assertEquals("99.99km", text(tianhe, R.id.appoinment_club_distance));

		// Picking area 0 reloads the list for that area.
		pickArea(clubs, 0, "深圳");
		waitUntil(() -> rows(list) == 1);
		assertEquals("晨星福田店", text(row(list, 0), R.id.appoinment_club_name));
		assertEquals("1.12km", text(row(list, 0), R.id.appoinment_club_distance));
	}

	@Test
	public void aClubsDetailsCoachesAndBeautyProjects() {
		for (Object u : server.state().getJSONArray("users")) {
			// Blanks coach 2002's photo so that row 1 can be checked for not showing row 0's
			// picture.
			if ("2002".equals(((JSONObject) u).getString("userId"))) ((JSONObject) u).put("headPicture", "");
		}
		ClubDetailsActivity club = openClub("深圳", 0);
		View head = club.getWindow().getDecorView();
		assertEquals("晨星福田店", text(head, R.id.club_details_title));
		assertEquals("深圳市福田区深南大道1001号", text(head, R.id.club_details_address));
		assertEquals("1.12km", text(head, R.id.club_details_distance));
		click(club, R.id.club_details_profile);
		Dialog profile = ShadowDialog.getLatestDialog();
		assertTrue(profile.isShowing());
		assertTrue(text(profile.findViewById(R.id.dialog_club_profile_scroll), R.id.dialog_club_profile_text).startsWith("福田旗舰店"));

		ListView list = (ListView) club.findViewById(R.id.club_details_appoinment_list);
		waitUntil(() -> rows(list) == 2);
		View coach = row(list, 0);
		assertEquals("王教练", text(coach, R.id.item_club_details_project_name));
		assertEquals(4.5f, ((RatingBar) coach.findViewById(R.id.item_club_details_project_bar)).getRating(), 0.01f);
		assertEquals("36人成功预约", text(coach, R.id.item_club_details_project_nums));
		noPhotoIsLeftOver(list, 0, 1, R.id.item_club_details_project_img);

		click(club, R.id.club_details_beauty);
		// The beauty tab reuses the same list view, so the wait also checks the first row's name
		// to see the new contents.
		waitUntil(() -> rows(list) == 2 && "深层补水面部护理".equals(text(row(list, 0), R.id.item_club_details_project_name)));
		// For projects, the nums field shows the effect text instead of a booking count.
		assertEquals("效果：舒缓压力，改善睡眠", text(row(list, 1), R.id.item_club_details_project_nums));
	}

	@Test
	public void clubsWithoutBeautyServiceSaySo() {
		// Area index 2 holds a club with no coaches and no beauty service, and each gap is
		// reported by a toast.
		ClubDetailsActivity club = openClub("上海", 2);
		waitForToast("暂无教练");
		click(club, R.id.club_details_beauty);
		waitForToast("很抱歉，本会所暂时没有开通美容服务");
	}

	@Test
	public void aCoachsPageWithReviewsByPage() {
		for (int i = 0; i < 4; i++) {
			JSONObject c = new JSONObject();
			c.put("coachID", "2001");
			c.put("name", "会员" + i);
			c.put("created", "2026-12-0" + (i + 1) + " 10:00:00");
			c.put("text", "第" + i + "条评价");
			// The first review has no star, giving one unrated row.
			if (i > 0) c.put("star", "4.0");
			server.state().getJSONArray("comments").add(c);
		}
		AppoinmentClubCoachActivity coach = openCoach(openClub("深圳", 0), 0);
		assertEquals("预约私教：王教练", text(coach.getWindow().getDecorView(), R.id.appoinment_club_coach_title));
		assertEquals("增肌,减脂,康复训练", text(coach.getWindow().getDecorView(), R.id.appoinment_club_coach_spe));
		assertEquals("张三", text(coach.getWindow().getDecorView(), R.id.coach_contact_person_text));
		ListView reviews = (ListView) coach.findViewById(R.id.appoinment_club_coach_list);
		// The four seeded reviews and one existing review fill the first page of 5.
		waitUntil(() -> rows(reviews) == 5);
		View newest = row(reviews, 0);
		// Newest first: review 3 has the latest created time.
		assertEquals("第3条评价", text(newest, R.id.item_consultation_details_comment_content));
		assertEquals(4.0f, ((RatingBar) newest.findViewById(R.id.item_consultation_details_comment_bar)).getRating(), 0.01f);
		// The header count is added to reach the fourth review. Passing the newest row as
		// convertView checks that a recycled row hides the rating bar.
		View unrated = reviews.getAdapter().getView(3 + reviews.getHeaderViewsCount(), newest, reviews);
		assertEquals("第0条评价", text(unrated, R.id.item_consultation_details_comment_content));
		assertEquals(View.GONE, unrated.findViewById(R.id.item_consultation_details_comment_bar).getVisibility());

		// The last adapter position loads the next page, which brings the existing review to a
		// sixth row.
		reviews.getAdapter().getView(reviews.getAdapter().getCount() - 1, null, reviews).performClick();
		waitUntil(() -> rows(reviews) == 6);
		assertEquals("训练很专业，动作讲解清楚", text(row(reviews, 5), R.id.item_consultation_details_comment_content));
	}

	@Test
	public void aCoachWithoutReviews() {
		// Coach index 1 has no reviews, so the page shows a toast and an empty list.
		AppoinmentClubCoachActivity coach = openCoach(openClub("深圳", 0), 1);
		waitForToast("该教练暂无评价");
		assertEquals(0, rows((ListView) coach.findViewById(R.id.appoinment_club_coach_list)));
	}

	@Test
	public void aProjectsPage() {
		Activity project = openProject(1, "芳香精油SPA");
		View page = project.getWindow().getDecorView();
		assertEquals("芳香精油SPA", text(page, R.id.appoinment_club_project_title));
		assertEquals("适应人群：压力大、睡眠差的人群", text(page, R.id.appoinment_club_project_spe));
		assertEquals("耗时：90分钟", text(page, R.id.appoinment_club_project_t1));
		assertEquals("晨星福田店", text(page, R.id.project_services_store));
		click(project, R.id.club_details_notes);
		Dialog notes = ShadowDialog.getLatestDialog();
		assertTrue(notes.isShowing());
		// The notes dialog shows the project's effect text.
		assertEquals("舒缓压力，改善睡眠", text(notes.findViewById(R.id.dialog_club_profile_scroll), R.id.dialog_club_profile_text));
	}
}
