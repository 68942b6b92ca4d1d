/*
 * Follows notices from the backend into the local Tab_Notification table, the home page badge and
 * the notice screens, and checks how the three switches in SettingNoticeActivity govern that flow.
 * Every test starts logged in with a token and all switches on, and leaves the switches on again
 * afterwards. The home page's notice check is watched through the static
 * CommonVariable.sNoticeNum, which tests set to -1 first so that a finished check shows as any
 * value of 0 or more. Stored rows are read straight from FinalDb to see which notices were kept,
 * dropped or marked read.
 */
package com.lanlebex.dollprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.galdarix.dollprint.AppRunner;
import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.activity.HomePageAct;
import com.lanlebex.dollprint.activity.LogoActivity;
import com.lanlebex.dollprint.activity.ModlibraryThemeDetail;
import com.lanlebex.dollprint.activity.NoticeActivity;
import com.lanlebex.dollprint.activity.NoticeDetailActivity;
import com.lanlebex.dollprint.activity.SettingNoticeActivity;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.quaranor.db.entity.Tab_Notification;

import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;

/** Jobs 19-20: notices from the backend to the notice screen, and the notice switches. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	/**
	 * Application context, taken again before each test.
	 */
	private Context ctx;

	@BeforeClass
	public static void server() {
		AppRunner.startServer();
	}

	@Before
	public void user() {
		ctx = RuntimeEnvironment.getApplication();
		// Marks the app as already booted and the user as logged in with a fixed token before any
		// screen is launched.
		Common.setSPBoolean(ctx, "hasBoot", true);
		UserInfoUtils.setsUserToken(ctx, "t-notice");
		UserInfoUtils.setUserAlreadyLogin(ctx, true);
		// Called here too, so the first test of a run also starts with all switches on.
		switchesOn();
	}

	/** The switches are static: each test starts and leaves them as a fresh install has them. */
	@After
	public void switchesOn() {
		SettingNoticeActivity.isCloseReceive_Notice = false;
		SettingNoticeActivity.isCloseActivitymessage = false;
		SettingNoticeActivity.isCloseOrder_message = false;
	}

	private List<Tab_Notification> stored() {
		// Every notification row in the local database, whatever its type or read state.
		return Common.getFinalDb(ctx).findAll(Tab_Notification.class);
	}

	@Test
	public void noticesFromServerAreStoredAndShownInNoticeScreen() throws Exception {
		HomePageAct home = AppRunner.launch(HomePageAct.class,
				new Intent(ctx, HomePageAct.class).putExtra("isUser", true));
		TextView badge = home.findViewById(R.id.mNotice_Num);
		// The badge turns visible once the home page has finished its notice check; its text is
		// the unread count.
		assertTrue(AppRunner.idleUntil(() -> badge.getVisibility() == View.VISIBLE, 20000));
		assertEquals("2", badge.getText().toString());
		// Two stored rows match the badge's 2, since neither has been read yet.
		assertEquals(2, stored().size());
		home.findViewById(R.id.mNotice).performClick();
		Activity notice = AppRunner.next(20000);
		assertTrue(String.valueOf(notice), notice instanceof NoticeActivity);
		assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(notice.getWindow().getDecorView()).contains("欢迎使用"), 20000));
		ListView list = notice.findViewById(R.id.mActivityNotice);
		// The notice screen lists the same two rows from the local table.
		assertEquals(2, list.getAdapter().getCount());
		// Taken from the adapter before the click, so the database check below targets exactly the
		// row that was opened.
		Tab_Notification first = (Tab_Notification) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);
		Activity detail = AppRunner.next(20000);
		assertTrue(String.valueOf(detail), detail instanceof NoticeDetailActivity);
		assertTrue(AppRunner.texts(detail.getWindow().getDecorView()).contains(first.getNoticeDetailInfo()));
		// Opening the detail marks the row read in the database, not only on screen.
		assertTrue(Common.getFinalDb(ctx).findAllByWhere(Tab_Notification.class, "id = " + first.getId()).get(0).isChecked());
		assertEquals("正装系列上新", first.getNotify_title());
		// The detail's jump button follows the notice's action to the theme screen.
		detail.findViewById(R.id.jumpNotice_id).performClick();
		// The start is only recorded by Robolectric, so the intent's extras are checked instead of
		// a built screen.
		Intent theme = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ModlibraryThemeDetail.class.getName(), theme.getComponent().getClassName());
		// ThemeId 1 is the theme the opened notice points at; the name extra must be non-empty.
		assertEquals(1, theme.getExtras().getInt("ThemeId"));
		assertFalse(theme.getExtras().getString("ThemeName").isEmpty());
	}

	@Test
	public void laterCheckKeepsKnownNoticesDropsExpiredAndCountsUnread() throws Exception {
		// an account whose order was shipped: the server also sends that order's notice
		String lang = CommonVariable.sCurrentCountry;
		// A new account, so the only order the server knows for this token is the one placed
		// below.
		String token = Common.requestService(CommonVariable.WEB_SERVER_ADDR + "/app/check.aspx?act=email",
				new String[][] { { "lang", lang }, { "userEmail", "notice-" + System.nanoTime() + "@example.com" },
						{ "type", "reg" }, { "password", "pw1234" } }, false).getJSONObject("Output").getString("token");
		UserInfoUtils.setsUserToken(ctx, token);
		// Places an order with one creation line; the reply's Output carries the order_number used
		// to change its status at the backend.
		String number = Common.requestService(CommonVariable.AppServcice.order, new String[][] { { "lang", lang },
				{ "token", token }, { "shipping_id", "1" }, { "address", "东长安街1号" }, { "consignee_name", "张三" },
				{ "Details", "[{\"creation_id\":1}]" } }).getJSONObject("Output").getString("order_number");
		// setOrderStatus returns true when the backend found the order and changed it.
		assertTrue(BackendServer.current().setOrderStatus(number, "已发货"));
		FinalDb db = Common.getFinalDb(ctx);
		// Rows as an earlier check would have left them: id 1 read and ending a day from now
		// (86400000 ms), id 99 unread and already expired.
		db.save(notice(1, true, System.currentTimeMillis() + 86400000L));
		db.save(notice(99, false, System.currentTimeMillis() - 1000));
		// -1 marks the count as not yet computed; the wait below ends as soon as the home page
		// writes a fresh count.
		CommonVariable.sNoticeNum = -1;
		AppRunner.launch(HomePageAct.class, null);
		assertTrue(AppRunner.idleUntil(() -> CommonVariable.sNoticeNum >= 0, 20000));
		// Worked out: id 99 expired and is removed, id 1 stays with its read flag, id 2 arrives
		// unread, and the order's notice arrives unread, giving 3 rows and 2 unread.
		assertEquals(2, CommonVariable.sNoticeNum);
		assertEquals(3, stored().size());
		assertTrue(db.findAllByWhere(Tab_Notification.class, "id = 1").get(0).isChecked());
		assertFalse(db.findAllByWhere(Tab_Notification.class, "id = 2").get(0).isChecked());

		// the order moves on again: its one notice shows the newest status, unread, until the user reads it
		assertTrue(BackendServer.current().setOrderStatus(number, "已完成"));
		// Reset again so the wait sees the second check's count, not the first one's.
		CommonVariable.sNoticeNum = -1;
		AppRunner.launch(HomePageAct.class, null);
		assertTrue(AppRunner.idleUntil(() -> CommonVariable.sNoticeNum >= 0, 20000));
		// The status change updates the order's notice in place and marks it unread again, so the
		// count stays 2 and the rows stay 3.
		assertEquals(2, CommonVariable.sNoticeNum);
		assertEquals(3, stored().size());
		// type 2 selects the order notice, of which there is exactly one.
		Tab_Notification order = db.findAllByWhere(Tab_Notification.class, "type = 2").get(0);
		assertEquals("订单已完成", order.getNotify_title());
		assertFalse(order.isChecked());
		NoticeActivity notices = AppRunner.launch(NoticeActivity.class, null);
		// orderLayout switches the list to order notices, which hold just that one row.
		notices.findViewById(R.id.orderLayout).performClick();
		ListView list = notices.findViewById(R.id.mActivityNotice);
		assertEquals(1, list.getAdapter().getCount());
		// Opening it marks it read, so the next check counts only id 2.
		list.performItemClick(null, 0, 0);
		CommonVariable.sNoticeNum = -1;
		AppRunner.launch(HomePageAct.class, null);
		assertTrue(AppRunner.idleUntil(() -> CommonVariable.sNoticeNum >= 0, 20000));
		assertEquals(1, CommonVariable.sNoticeNum);
		assertTrue(db.findAllByWhere(Tab_Notification.class, "type = 2").get(0).isChecked());
	}

	/**
	 * Builds a type 1 notice with the given id, read flag and end time; the end time is stored as
	 * epoch milliseconds in text form.
	 */
	private static Tab_Notification notice(int id, boolean read, long end) {
		Tab_Notification n = new Tab_Notification();
		n.setId(id);
		n.setType(1);
		n.setChecked(read);
		n.setNotify_title("n" + id);
		n.setNotify_end_time(String.valueOf(end));
		return n;
	}

	@Test
	public void activityNoticesSwitchedOffStayOffAfterRestart() throws Exception {
		// The tap switches activity notices off and writes the choice to preferences.
		SettingNoticeActivity set = AppRunner.launch(SettingNoticeActivity.class, null);
		set.findViewById(R.id.mActivity_message).performClick();
		switchesOn(); // a new process starts with the static switches cleared
		CommonVariable.sNoticeNum = -1;
		// Going through LogoActivity to HomePageAct is the start path that reads the switches back
		// from preferences.
		AppRunner.launch(LogoActivity.class, null);
		assertTrue(AppRunner.next(20000) instanceof HomePageAct);
		// With activity notices off the check ends with a count of zero.
		assertTrue(AppRunner.idleUntil(() -> CommonVariable.sNoticeNum == 0, 20000));
		// The static was cleared above, so true here means it was restored from preferences.
		assertTrue(SettingNoticeActivity.isCloseActivitymessage);
		// Nothing is stored while activity notices are off.
		assertTrue(stored().isEmpty());
	}

	@Test
	public void noticeSwitchesPersist() throws Exception {
		SettingNoticeActivity set = AppRunner.launch(SettingNoticeActivity.class, null);
		// Each tap flips one switch and writes it to preferences under the same name as its
		// static.
		set.findViewById(R.id.mOrder_message).performClick();
		set.findViewById(R.id.mReceive_Notice).performClick();
		assertTrue(Common.getSPBoolean(ctx, "isCloseOrder_message"));
		assertTrue(Common.getSPBoolean(ctx, "isCloseReceive_Notice"));
		// With all notices closed the activity row cannot be tapped; reopening them makes it
		// tappable again.
		assertFalse(set.findViewById(R.id.mActivity_message).isClickable());
		set.findViewById(R.id.mReceive_Notice).performClick();
		assertFalse(Common.getSPBoolean(ctx, "isCloseReceive_Notice"));
		assertTrue(set.findViewById(R.id.mActivity_message).isClickable());
	}
}
