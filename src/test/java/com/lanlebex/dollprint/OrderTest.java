/*
 * Walks the buying flow through its screens: local cart, order screen with freight, vouchers and
 * F-codes, submission, payment, order lists and status, order tracking, and the address book.
 * Before each test a new e-mail account is registered at the backend and logged in through
 * UserLoginTask, so the server's order, address and voucher lists hold only that test's data.
 * Screens are launched with AppRunner.launch, or built by the private next method from the intent
 * the app recorded, since Robolectric records started activities without creating them. Server
 * state is checked by calling the app's own service addresses with the current token. Statics that
 * screens share, such as the consignee and voucher lists, the payment answer and the last dialog,
 * are reset around the steps that read them.
 */
package com.lanlebex.dollprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.alipay.sdk.app.PayTask;
import com.galdarix.dollprint.AppRunner;
import com.galdarix.dollprint.R;
import com.galdarix.dollprint.wxapi.WXPayEntryActivity;
import com.lanlebex.dollprint.activity.ConsigneeManagerAct;
import com.lanlebex.dollprint.activity.CreateOrderAct;
import com.lanlebex.dollprint.activity.HomePageAct;
import com.lanlebex.dollprint.activity.MaterialSelectPopWindow;
import com.lanlebex.dollprint.activity.OrderManageAct;
import com.lanlebex.dollprint.activity.OrderStatusAct;
import com.lanlebex.dollprint.activity.OtherOrderAct;
import com.lanlebex.dollprint.activity.PaymentAct;
import com.lanlebex.dollprint.activity.SetConsigneeInfoAct;
import com.lanlebex.dollprint.activity.UserLoginActivity;
import com.lanlebex.dollprint.activity.UserMyDeductionActivity;
import com.lanlebex.dollprint.activity.UserOrderTrackingActivity;
import com.lanlebex.dollprint.activity.UserShoppingCartActivity;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.thread.UserLoginTask;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.ServerInterfaceDateUtils;
import com.lanlebex.dollprint.utils.TaskService;
import com.quaranor.db.entity.ShoppingCartEntity;
import com.selvedex.nativeclass.CocosCourier;
import com.selvedex.nativeclass.DbTabCreation;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;

/** Jobs 14-18: cart, order, payment, orders, addresses and vouchers, for a user logged in at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * Wait limit passed to every AppRunner.idleUntil call in this class.
	 */
	private static final long T = 20000;
	/**
	 * Counts logins in this run; joined with nanoTime it keeps each registered address distinct.
	 */
	private static int users;
	private Context ctx;

	@BeforeClass
	public static void server() {
		AppRunner.startServer();
	}

	/** Registers a new e-mail account at the stand-in and logs it in through UserLoginTask. */
	@Before
	public void login() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		Common.setSPBoolean(ctx, "hasBoot", true);
		// Every payment through PayTask gets this cancelled answer unless a test sets another one
		// before paying.
		PayTask.setResultForTest("6001", "用户取消");
		// Cleared so addressList can wait for the home page to fill it again; a leftover list
		// would end that wait at once.
		ConsigneeManagerAct.sConsigneeList = null;
		// Emptied so the voucher count seen later belongs to this account only.
		CreateOrderAct.sBonusEntityList.clear();
		String email = "buyer" + (++users) + "-" + System.nanoTime() + "@example.com";
		JSONObject reg = Common.requestService(CommonVariable.WEB_SERVER_ADDR + "/app/check.aspx?act=email",
				new String[][] { { "lang", CommonVariable.sCurrentCountry }, { "userEmail", email }, { "type", "reg" },
						{ "password", "pw1234" } }, false);
		// status 0 is what a successful registration reply carries; the reply text is printed when
		// it does not.
		assertEquals(reg.toString(), 0, reg.getInt("status"));
		// Logged out with an empty token, so the login below is the only source of both the token
		// and the login flag.
		UserInfoUtils.setUserAlreadyLogin(ctx, false);
		UserInfoUtils.setsUserToken(ctx, "");
		// UserLoginTask logs in with the e-mail and password, the mobile number left empty; it
		// runs through TaskService and sets the login flag when it is done.
		TaskService.newTask(new UserLoginTask(ctx, new TaskService.TaskHandler(), new String[][] {
				{ "lang", CommonVariable.sCurrentCountry }, { "user_mobile", "" }, { "user_email", email },
				{ "user_password", "pw1234" } }, 4));
		assertTrue(AppRunner.idleUntil(() -> UserInfoUtils.isUserAlreadyLogin(ctx), T));
	}

	private JSONObject server(String url) throws Exception {
		// Sends the language and the current token and returns the reply's Output object; a reply
		// without it throws JSONException.
		return Common.requestService(url, new String[][] { { "lang", CommonVariable.sCurrentCountry },
				{ "token", UserInfoUtils.getsUserToken(ctx) } }).getJSONObject("Output");
	}

	private static <A extends Activity> ActivityController<A> next(Class<A> cls) {
		// A one-element array lets the lambda hand the intent out.
		Intent[] found = new Intent[1];
		// Polls the shadow application's queue of recorded starts until the app has started
		// something.
		assertTrue(AppRunner.idleUntil(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, T));
		assertEquals(cls.getName(), found[0].getComponent().getClassName());
		// setup runs create, start and resume on the recorded intent, so the screen sees the
		// extras the app put in.
		ActivityController<A> c = Robolectric.buildActivity(cls, found[0]).setup();
		// A condition that is never true makes idleUntil run the main looper for the short limit,
		// letting work posted during start finish.
		AppRunner.idleUntil(() -> false, 50);
		return c;
	}

	private static boolean shows(Activity a, String text) {
		// Searches every text in the screen's window.
		return AppRunner.texts(a.getWindow().getDecorView()).contains(text);
	}

	/** Fills the consignee screen and saves it. */
	private static void fillConsignee(SetConsigneeInfoAct set, String name) {
		AppRunner.type(set, R.id.edit_consignee_id, name);
		AppRunner.type(set, R.id.edit_phone_id, "13812345678");
		AppRunner.type(set, R.id.edit_area_id, "北京市东城区");
		AppRunner.type(set, R.id.edit_address_id, "东长安街1号");
		set.findViewById(R.id.tv_save_id).performClick();
		// The screen finishes once the save has gone through, so this wait also checks that the
		// address was accepted.
		assertTrue(AppRunner.idleUntil(set::isFinishing, T));
	}

	/** A creation of body model 101 at 10 cm (99 at the stand-in) in the local cart, then cart -> order screen. */
	private CreateOrderAct orderScreen() {
		// 114.0 is the total for the single cart row that cart saves.
		return orderScreen("114.0");
	}

	private CreateOrderAct orderScreen(String total) {
		CreateOrderAct order = orderScreenFromCart(total);
		TextView name = order.findViewById(R.id.tv_consighnee_name_id);
		// The order screen loads the default address; seeing its name means it arrived and the
		// order can be submitted.
		assertTrue(AppRunner.idleUntil(() -> "张三".equals(name.getText().toString()), T));
		return order;
	}

	private UserShoppingCartActivity cart() {
		// Creation id 5001 with one piece.
		saveCartRow(5001, 1);
		return AppRunner.launch(UserShoppingCartActivity.class, null);
	}

	private void saveCartRow(int creation, int pieces) {
		// One cart row for body model 101 at size 10, unit price 99, material 1; pieces is the
		// count on the row.
		ShoppingCartEntity cart = new ShoppingCartEntity();
		cart.setService_creation_id(creation);
		cart.setModel_name("我的人偶");
		cart.setModel_body_id("101");
		cart.setModel_size(10);
		cart.setModel_Style("10cm");
		cart.setModel_Price(99);
		cart.setModel_Num(pieces);
		cart.setModel_Material_id(1);
		Common.getFinalDb(ctx).save(cart);
	}

	private CreateOrderAct orderScreenFromCart(String expected) {
		UserShoppingCartActivity shop = cart();
		// Everything is selected first, because buying with nothing selected is refused.
		shop.findViewById(R.id.rela_select_all_id).performClick();
		shop.findViewById(R.id.btn_buy_now_id).performClick();
		CreateOrderAct order = next(CreateOrderAct.class).get();
		TextView total = order.findViewById(R.id.tv_total_price_num_id);
		// 99 a piece + 15 freight (first shipping: 15 per 5 pieces)
		assertTrue(total.getText().toString(), AppRunner.idleUntil(() -> expected.equals(total.getText().toString()), T));
		return order;
	}

	/** Submits the order on the order screen and goes on to pay it. */
	private PaymentAct submit(CreateOrderAct order) {
		// Cleared so the wait below sees only the confirmation this click opens.
		DialogUtil.alertDialog = null;
		order.findViewById(R.id.btn_checkout_id).performClick();
		assertTrue(AppRunner.idleUntil(() -> DialogUtil.alertDialog != null && DialogUtil.alertDialog.isShowing(), T));
		// Confirming sends the order and leads to the payment screen.
		DialogUtil.alertDialog.findViewById(R.id.id_btn_ok).performClick();
		return next(PaymentAct.class).get();
	}

	private JSONObject onlyOrder() throws Exception {
		JSONArray orders = server(CommonVariable.AppServcice.listOrder).getJSONArray("orders");
		// A fresh account has no other orders, so exactly one means the submission created one
		// order.
		assertEquals(1, orders.length());
		return orders.getJSONObject(0);
	}

	private void addConsignee() {
		addConsignee("张三");
	}

	private void addConsignee(String name) {
		fillConsignee(AppRunner.launch(SetConsigneeInfoAct.class, null), name);
	}

	/** The user page loads the addresses; its address entry opens the address list. */
	private ActivityController<ConsigneeManagerAct> addressList() throws Exception {
		HomePageAct home = AppRunner.launch(HomePageAct.class, new Intent(ctx, HomePageAct.class).putExtra("isUser", true));
		// login cleared the static, so non-null here means this account's addresses have arrived.
		assertTrue(AppRunner.idleUntil(() -> ConsigneeManagerAct.sConsigneeList != null, T));
		home.findViewById(R.id.mAddressBind).performClick();
		return next(ConsigneeManagerAct.class);
	}

	private JSONObject storedConsignee(String name) throws Exception {
		JSONArray stored = server(CommonVariable.AppServcice.listConsignee).getJSONArray("Consignee");
		// Linear scan by name; returns null when no stored address has that consignee name.
		for (int i = 0; i < stored.length(); i++)
			if (stored.getJSONObject(i).getString("consigneeName").equals(name))
				return stored.getJSONObject(i);
		return null;
	}

	private ShoppingCartEntity cartRow() {
		return Common.getFinalDb(ctx).findAll(ShoppingCartEntity.class).get(0);
	}

	@Test
	public void addressIsAddedListedAndDeleted() throws Exception {
		ActivityController<ConsigneeManagerAct> mgr = addressList();
		mgr.get().findViewById(R.id.tv_add_more).performClick();
		// The manager is paused while the edit screen is in front and resumed afterwards, so the
		// list is shown again through a real resume.
		mgr.pause();
		fillConsignee(next(SetConsigneeInfoAct.class).get(), "李四");
		mgr.resume();
		assertTrue(AppRunner.idleUntil(() -> shows(mgr.get(), "李四"), T));
		JSONArray stored = server(CommonVariable.AppServcice.listConsignee).getJSONArray("Consignee");
		// The account had no address before, so the one stored row is the new one.
		assertEquals(1, stored.length());
		assertEquals("东长安街1号", stored.getJSONObject(0).getString("address"));

		ListView list = mgr.get().findViewById(R.id.infolist);
		// Each row carries its own delete button.
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		// server0 gives -1 on any failure, so the wait keeps polling instead of throwing.
		assertTrue(AppRunner.idleUntil(() -> server0(CommonVariable.AppServcice.listConsignee, "Consignee") == 0, T));
		assertTrue(AppRunner.idleUntil(() -> !shows(mgr.get(), "李四"), T));
	}

	private int server0(String url, String key) {
		try {
			return server(url).getJSONArray(key).length();
		} catch (Exception e) {
			return -1;
		}
	}

	@Test
	public void cartOrderStaysUnpaidWhenPaymentAnswersUnpaid() throws Exception {
		addConsignee();
		PaymentAct pay = submit(orderScreen());
		JSONObject ord = onlyOrder();
		// Submitting leaves the order unpaid; TOTAL_PRICE holds the pieces alone, 99, while the
		// screen showed 114 with freight.
		assertEquals("未支付", ord.getString("ORDER_STATUS"));
		assertEquals(99.0, ord.getDouble("TOTAL_PRICE"), 0.001);
		// Ordered rows leave the local cart when the order is submitted.
		assertTrue(Common.getFinalDb(ctx).findAll(ShoppingCartEntity.class).isEmpty());

		pay.findViewById(R.id.btn_pay).performClick();
		// The cancelled answer set in login reaches the user as its message text.
		assertTrue(AppRunner.idleUntil(() -> "用户取消".equals(AppRunner.toast()), T));
		assertEquals("未支付", onlyOrder().getString("ORDER_STATUS"));
		// A failed payment keeps the payment screen open for another try.
		assertFalse(pay.isFinishing());

		// WeChat pay answers through WXPayEntryActivity: cancelled by default
		pay.findViewById(R.id.rb_pay_wxpay).performClick();
		// The radio button above picks WeChat pay for the same order.
		pay.findViewById(R.id.btn_pay).performClick();
		// Building the entry activity delivers its answer, which by default is the pay-cancel
		// string.
		next(WXPayEntryActivity.class);
		assertTrue(AppRunner.idleUntil(() -> ctx.getString(R.string.str_pay_cancel_value).equals(AppRunner.toast()), T));
		assertEquals("未支付", onlyOrder().getString("ORDER_STATUS"));
	}

	@Test
	public void paidOrderIsConfirmedAndShown() throws Exception {
		addConsignee();
		PaymentAct pay = submit(orderScreen());
		// Set just before paying, so this one payment succeeds.
		PayTask.setResultForTest("9000", "支付成功");
		pay.findViewById(R.id.btn_pay).performClick();
		OrderStatusAct status = next(OrderStatusAct.class).get();
		// The backend now holds the order as paid.
		assertEquals("已付款", onlyOrder().getString("ORDER_STATUS"));
		assertTrue(AppRunner.idleUntil(() -> shows(status, "已付款"), T));
	}

	@Test
	public void unpaidOrderIsListedAndCancelled() throws Exception {
		addConsignee();
		submit(orderScreen());
		String number = onlyOrder().getString("ORDER_NUMBER");
		// Built directly with Robolectric so the controller can pause and resume it later.
		ActivityController<OrderManageAct> manage = Robolectric.buildActivity(OrderManageAct.class).setup();
		OrderManageAct list = manage.get();
		assertTrue(AppRunner.idleUntil(() -> shows(list, number), T));
		ListView orders = list.findViewById(R.id.list_order_id);
		orders.performItemClick(orders.getChildAt(0), 0, 0);
		// Paused while the status screen is in front, so the resume below reloads the order list.
		manage.pause();
		OrderStatusAct status = next(OrderStatusAct.class).get();
		assertTrue(AppRunner.idleUntil(() -> shows(status, "未支付"), T));
		DialogUtil.alertDialog = null;
		// The cancel tap opens the shared alert dialog at once, so its ok button is pressed
		// without a wait.
		status.findViewById(R.id.tv_cancel_id).performClick();
		DialogUtil.alertDialog.findViewById(R.id.id_btn_ok).performClick();
		assertTrue(AppRunner.idleUntil(status::isFinishing, T));
		assertEquals("已取消", onlyOrder().getString("ORDER_STATUS"));
		manage.resume();
		// The cancelled order leaves the main list and shows under the cancelled tab of the
		// other-orders screen.
		assertTrue(AppRunner.idleUntil(() -> !shows(list, number), T));
		list.findViewById(R.id.tv_other_order_id).performClick();
		OtherOrderAct other = next(OtherOrderAct.class).get();
		other.findViewById(R.id.llayout_canceled_id).performClick();
		assertTrue(AppRunner.idleUntil(() -> shows(other, number), T));
	}

	@Test
	public void chosenVoucherLowersTheOrderTotal() throws Exception {
		addConsignee();
		CreateOrderAct order = orderScreen();
		// the order screen has counted the user's vouchers
		TextView count = order.findViewById(R.id.tv_vouchers_num_id);
		// The text must start with a nonzero count before 张可用; 0张可用 would not match.
		assertTrue(AppRunner.idleUntil(() -> count.getText().toString().matches("[1-9]\\d*张可用"), T));
		order.findViewById(R.id.tv_vouchers_details_id).performClick();
		ActivityController<UserMyDeductionActivity> vouchers = next(UserMyDeductionActivity.class);
		assertTrue(shows(vouchers.get(), "新用户优惠券"));
		ListView list = vouchers.get().findViewById(R.id.mMessagelList);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Runs the selection work the click posted before use is tapped.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		vouchers.get().findViewById(R.id.mUse).performClick();
		// Robolectric does not pass results between the two built activities, so the request
		// intent, result code and data of the voucher screen are handed back to the order screen
		// by hand.
		shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent,
				shadowOf(vouchers.get()).getResultCode(), shadowOf(vouchers.get()).getResultIntent());
		// 114 minus the 10 voucher gives 104.0.
		assertEquals("104.0", ((TextView) order.findViewById(R.id.tv_total_price_num_id)).getText().toString());
		order.findViewById(R.id.tv_f_code_details_id).performClick();
		// A voucher and an F-code cannot both apply, so tapping the F-code entry now only toasts.
		assertEquals(ctx.getString(R.string.str_only_F_code_or_bonus_value), AppRunner.toast());
		submit(order);
		// The server records the voucher's 10 as BONUS_VALUE.
		assertEquals(10.0, onlyOrder().getDouble("BONUS_VALUE"), 0.001);
	}

	@Test
	public void fCodeIsCheckedAtTheServer() throws Exception {
		addConsignee();
		CreateOrderAct order = orderScreen();
		order.findViewById(R.id.tv_f_code_details_id).performClick();
		// The server rejects F0000 with F码无效.
		AppRunner.type(order, R.id.tv_f_code_input_id, "F0000");
		order.findViewById(R.id.tv_f_code_check_id).performClick();
		assertTrue(AppRunner.idleUntil(() -> "F码无效".equals(AppRunner.toast()), T));
		AppRunner.type(order, R.id.tv_f_code_input_id, "F8888");
		order.findViewById(R.id.tv_f_code_check_id).performClick();
		TextView total = order.findViewById(R.id.tv_total_price_num_id);
		// F8888 is accepted and takes 20 off: 114 minus 20 gives 94.0.
		assertTrue(AppRunner.idleUntil(() -> "94.0".equals(total.getText().toString()), T));
	}

	@Test
	public void shippedOrderTraceIsShown() throws Exception {
		addConsignee();
		PaymentAct pay = submit(orderScreen());
		PayTask.setResultForTest("9000", "支付成功");
		pay.findViewById(R.id.btn_pay).performClick();
		next(OrderStatusAct.class);
		String number = onlyOrder().getString("ORDER_NUMBER");
		// Shipping happens at the backend, not through the app.
		assertTrue(BackendServer.current().setOrderStatus(number, "已发货"));
		// ID and ORDER_NUMBER of the listed order become the billId and billNumber extras the
		// status screen loads.
		OrderStatusAct status = AppRunner.launch(OrderStatusAct.class,
				new Intent(ctx, OrderStatusAct.class).putExtra("billId", onlyOrder().getInt("ID")).putExtra("billNumber", number));
		assertTrue(AppRunner.idleUntil(() -> shows(status, "已发货"), T));
		assertTrue(AppRunner.seen(status.findViewById(R.id.btn_pay_now_id)));
		// For a shipped order this button opens the tracking screen, not the payment one.
		status.findViewById(R.id.btn_pay_now_id).performClick();
		UserOrderTrackingActivity track = next(UserOrderTrackingActivity.class).get();
		assertTrue(AppRunner.idleUntil(() -> shows(track, "已发货") && shows(track, "已付款"), T));
		// the three order states from getOrderTrace, and before them the parcel service's three records of the shipment
		assertEquals(6, ((ListView) track.findViewById(R.id.progressList)).getAdapter().getCount());
	}

	@Test
	public void addressIsEditedAndMadeDefault() throws Exception {
		addConsignee("张三");
		addConsignee("王五");
		ActivityController<ConsigneeManagerAct> mgr = addressList();
		// Both addresses have loaded into the list.
		assertTrue(AppRunner.idleUntil(() -> shows(mgr.get(), "王五"), T));
		ListView list = mgr.get().findViewById(R.id.infolist);
		// the default address (the first one added) is listed first
		list.getChildAt(1).findViewById(R.id.set_default).performClick();
		assertTrue(AppRunner.idleUntil(() -> {
			try {
				// Both lookups sit in one try: a missing name yields null, and the exception from
				// getInt keeps the wait going.
				return storedConsignee("王五").getInt("isDefault") == 1 && storedConsignee("张三").getInt("isDefault") == 0;
			} catch (Exception e) {
				return false;
			}
		}, T));

		list.getChildAt(0).findViewById(R.id.modify).performClick();
		mgr.pause();
		SetConsigneeInfoAct edit = next(SetConsigneeInfoAct.class).get();
		// The edit form opens filled with the row's stored address.
		assertEquals("东长安街1号", ((EditText) edit.findViewById(R.id.edit_address_id)).getText().toString());
		AppRunner.type(edit, R.id.edit_address_id, "西长安街2号");
		edit.findViewById(R.id.tv_save_id).performClick();
		assertTrue(AppRunner.idleUntil(edit::isFinishing, T));
		mgr.resume();
		// The list shows area and street joined: 北京市东城区 plus 西长安街2号.
		assertTrue(AppRunner.idleUntil(() -> shows(mgr.get(), "北京市东城区西长安街2号"), T));
		// Only one row changed and the server still holds two addresses, so the edit updated in
		// place.
		assertEquals(1, AppRunner.texts(list).stream().filter(t -> t.endsWith("西长安街2号")).count());
		assertEquals(2, server(CommonVariable.AppServcice.listConsignee).getJSONArray("Consignee").length());
	}

	@Test
	public void addressWithBadInputIsRefused() throws Exception {
		SetConsigneeInfoAct set = AppRunner.launch(SetConsigneeInfoAct.class, null);
		AppRunner.type(set, R.id.edit_phone_id, "13812345678");
		AppRunner.type(set, R.id.edit_area_id, "北京市东城区");
		AppRunner.type(set, R.id.edit_address_id, "东长安街1号");
		set.findViewById(R.id.tv_save_id).performClick();
		// A missing consignee name is checked first.
		assertEquals(ctx.getString(R.string.str_no_consignee_info_value), AppRunner.toast());
		AppRunner.type(set, R.id.edit_consignee_id, "张三");
		AppRunner.type(set, R.id.edit_phone_id, "12345678901");
		set.findViewById(R.id.tv_save_id).performClick();
		// 12345678901 is refused, while 13812345678 passes in the other tests.
		assertEquals(ctx.getString(R.string.str_phonenum_format_error_value), AppRunner.toast());
		// Lets pending work run before checking that the screen stayed open and the server stored
		// nothing.
		AppRunner.idleUntil(() -> false, 200);
		assertFalse(set.isFinishing());
		assertEquals(0, server(CommonVariable.AppServcice.listConsignee).getJSONArray("Consignee").length());
	}

	@Test
	public void orderWithoutAddressIsRefused() throws Exception {
		// No address was added, so the name field shows the no-consignee text.
		CreateOrderAct order = orderScreenFromCart("114.0");
		TextView name = order.findViewById(R.id.tv_consighnee_name_id);
		String none = ctx.getString(R.string.str_no_consignee_info_value);
		assertTrue(AppRunner.idleUntil(() -> none.equals(name.getText().toString()), T));
		order.findViewById(R.id.btn_checkout_id).performClick();
		// Checkout shows the same text as a toast and sends no order.
		assertEquals(none, AppRunner.toast());
		assertEquals(0, server(CommonVariable.AppServcice.listOrder).getJSONArray("orders").length());
	}

	@Test
	public void cartCountIsEditedAndRowsDeleted() throws Exception {
		UserShoppingCartActivity shop = cart();
		shop.findViewById(R.id.btn_buy_now_id).performClick();
		// With no row selected, buying only toasts.
		assertEquals(ctx.getString(R.string.str_less_1_value), AppRunner.toast());
		ListView list = shop.findViewById(R.id.list_model_id);
		// The first tap enters edit mode and shows each row's add button; the second leaves it and
		// saves the count, as the next assertion shows.
		shop.findViewById(R.id.tv_edit_id).performClick();
		AppRunner.idleUntil(() -> false, 50);
		assertTrue(AppRunner.seen(list.getChildAt(0).findViewById(R.id.mAdd)));
		list.getChildAt(0).findViewById(R.id.mAdd).performClick();
		shop.findViewById(R.id.tv_edit_id).performClick();
		assertEquals(2, cartRow().getModel_Num());
		AppRunner.idleUntil(() -> false, 50);
		list.getChildAt(0).findViewById(R.id.mSelectedLin).performClick();
		TextView total = shop.findViewById(R.id.tv_total_pice_id);
		// The cart total is pieces times unit price without freight: 2 × 99 = 198.0.
		assertTrue(AppRunner.idleUntil(() -> "198.0".equals(total.getText().toString()), T));

		shop.findViewById(R.id.tv_edit_id).performClick();
		shop.findViewById(R.id.rela_select_all_id).performClick();
		DialogUtil.alertDialog = null;
		shop.findViewById(R.id.tv_delete_id).performClick();
		DialogUtil.alertDialog.findViewById(R.id.id_btn_ok).performClick();
		// After confirmation the table is empty and the total label shows the empty-cart text.
		assertTrue(Common.getFinalDb(ctx).findAll(ShoppingCartEntity.class).isEmpty());
		assertEquals(ctx.getString(R.string.str_noting_in_cart),
				((TextView) shop.findViewById(R.id.tv_total_pice_word_id)).getText().toString());
	}

	@Test
	public void userPageShowsMyVouchers() throws Exception {
		HomePageAct home = AppRunner.launch(HomePageAct.class, new Intent(ctx, HomePageAct.class).putExtra("isUser", true));
		// A new account holds one voucher, which the home page loads into the shared list.
		assertTrue(AppRunner.idleUntil(() -> CreateOrderAct.sBonusEntityList.size() == 1, T));
		home.findViewById(R.id.mRedPackage).performClick();
		UserMyDeductionActivity vouchers = next(UserMyDeductionActivity.class).get();
		assertTrue(shows(vouchers, "新用户优惠券"));
		// One usable and zero used vouchers.
		assertTrue(shows(vouchers, ctx.getString(R.string.str_Usering_Deduction_value) + "(1)"));
		assertTrue(shows(vouchers, ctx.getString(R.string.str_Usered_Deduction_value) + "(0)"));
		// The use bar stays hidden when the list is opened from the user page rather than from an
		// order.
		assertFalse(vouchers.findViewById(R.id.lin_use).isShown());
	}

	/** The 3D screen's current creation, priced the way EditModelView does before it opens the print choice. */
	private void currentCreation() throws Exception {
		// An 8×8 PNG in the app's files folder serves as the creation's screenshot.
		java.io.File shot = new java.io.File(ctx.getFilesDir(), "shot.png");
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(shot));
		DbTabCreation creation = new DbTabCreation();
		creation.setCreationName("我的人偶");
		creation.setBody_model_id("101");
		creation.setHeadID("7");
		creation.setScreen_shot_url(shot.getPath());
		// Prices by size come from the model price data for body 101.
		creation.setModel_HeiAndPri(ServerInterfaceDateUtils.getModelPrice(ctx, "101"));
		// The print choice reads the current creation from CocosCourier.
		CocosCourier.getInstance(ctx, null).setCurrentModel(creation);
		Common.setSPBoolean(ctx, "isPrintGuid", true);
	}

	@Test
	public void creationIsPutInTheCartFromThePrintChoice() throws Exception {
		currentCreation();
		MaterialSelectPopWindow print = AppRunner.launch(MaterialSelectPopWindow.class, null);
		TextView price = print.findViewById(R.id.tv_total_price_id);
		// Sizes 10, 20 and 30 cost 99.0, 199.0 and 329.0.
		assertEquals("99.0", price.getText().toString());
		print.findViewById(R.id.llayout_twenty_id).performClick();
		assertEquals("199.0", price.getText().toString());
		print.findViewById(R.id.llayout_thirty_id).performClick();
		assertEquals("329.0", price.getText().toString());
		assertTrue(AppRunner.seen(print.findViewById(R.id.add_modle_num)));
		// Raises the pieces from 1 to 2.
		print.findViewById(R.id.add_modle_num).performClick();
		print.findViewById(R.id.poppage_add_to_shopping_car_btn).performClick();
		assertTrue(AppRunner.idleUntil(print::isFinishing, T));
		ShoppingCartEntity row = cartRow();
		assertEquals(2, row.getModel_Num());
		assertEquals(30, row.getModel_size());
		// The row keeps the unit price for size 30, 329, not 2 × 329.
		assertEquals(329.0, row.getModel_Price(), 0.001);
		assertEquals("101", row.getModel_body_id());
		// The row gets a positive creation id when added, unlike the fixed ids saveCartRow uses.
		assertTrue(row.getService_creation_id() > 0);
	}

	@Test
	public void buyNowGoesStraightToTheOrderScreen() throws Exception {
		currentCreation();
		MaterialSelectPopWindow print = AppRunner.launch(MaterialSelectPopWindow.class, null);
		// Buy now goes to the order screen for one piece at size 10: 99 + 15 = 114.0, with nothing
		// put in the local cart.
		print.findViewById(R.id.poppage_buyit_btn).performClick();
		CreateOrderAct order = next(CreateOrderAct.class).get();
		TextView total = order.findViewById(R.id.tv_total_price_num_id);
		assertTrue(AppRunner.idleUntil(() -> "114.0".equals(total.getText().toString()), T));
		assertTrue(Common.getFinalDb(ctx).findAll(ShoppingCartEntity.class).isEmpty());
	}

	@Test
	public void printChoiceAsksToLogInFirst() throws Exception {
		currentCreation();
		// Logged out after the login in setup, so adding to the cart meets the login check.
		UserInfoUtils.setUserAlreadyLogin(ctx, false);
		MaterialSelectPopWindow print = AppRunner.launch(MaterialSelectPopWindow.class, null);
		DialogUtil.alertDialog = null;
		print.findViewById(R.id.poppage_add_to_shopping_car_btn).performClick();
		assertEquals(ctx.getString(R.string.str_print_notLoginHint),
				((TextView) DialogUtil.alertDialog.findViewById(R.id.id_tv_content)).getText().toString());
		// Confirming sends the user to the login screen without saving a cart row.
		DialogUtil.alertDialog.findViewById(R.id.id_btn_ok).performClick();
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Common.getFinalDb(ctx).findAll(ShoppingCartEntity.class).isEmpty());
	}

	@Test
	public void unpaidOrderIsPaidFromItsStatusScreen() throws Exception {
		addConsignee();
		// two lines, three pieces: 3 x 99 + 15 freight
		saveCartRow(5002, 2);
		submit(orderScreen("312.0"));
		JSONObject ord = onlyOrder();
		OrderStatusAct status = AppRunner.launch(OrderStatusAct.class, new Intent(ctx, OrderStatusAct.class)
				.putExtra("billId", ord.getInt("ID")).putExtra("billNumber", ord.getString("ORDER_NUMBER")));
		// The status screen shows the order's 312.0 total.
		assertTrue(AppRunner.idleUntil(() -> shows(status, "312.0"), T));
		assertTrue(AppRunner.seen(status.findViewById(R.id.btn_pay_now_id)));
		status.findViewById(R.id.btn_pay_now_id).performClick();
		PaymentAct pay = next(PaymentAct.class).get();
		// The payment screen shows the same amount with two decimals.
		assertTrue(shows(pay, "应付金额：312.00元"));
		PayTask.setResultForTest("9000", "支付成功");
		pay.findViewById(R.id.btn_pay).performClick();
		next(OrderStatusAct.class);
		// The order string handed to PayTask carries that amount as total_fee.
		assertTrue(PayTask.lastOrderInfoForTest(), PayTask.lastOrderInfoForTest().contains("total_fee=\"312.00\""));
		assertEquals("已付款", onlyOrder().getString("ORDER_STATUS"));
	}
}
