/*
 * Robolectric tests that drive the app's account screens end to end: login and logout, auto-login
 * at start, registration, third-party login, and changing mobile, email and password. The tests
 * use helpers inherited from AppTest to click, type, take the next started activity and wait for
 * conditions or toasts, because the server's replies arrive asynchronously. The expected answers
 * depend on accounts the server already holds, such as trader01, member05 and member06. Results
 * are checked in the UI, in the "user" preference file the app writes, and, for the trade session,
 * by sending a funds request straight to the exchange.
 */
package com.cyvelix.civ_ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelix.civ_ex.activity.AlterMailBoxActivity;
import com.cyvelix.civ_ex.activity.AlterMobileActivity;
import com.cyvelix.civ_ex.activity.AlterPasswordActivity;
import com.cyvelix.civ_ex.activity.HomeActivity;
import com.cyvelix.civ_ex.activity.LoginActivity;
import com.cyvelix.civ_ex.activity.MainActivity;
import com.cyvelix.civ_ex.activity.PersonalActivity;
import com.cyvelix.civ_ex.activity.RegisterActivity;
import com.cyvelix.civ_ex.activity.RegisterAgreementActivity;
import com.cyvelix.civ_ex.activity.RegisterSucceedActivity;
import com.cyvelix.civ_ex.activity.ThirdpartyActivity;
import com.cyvelix.civ_ex.api.CivexApi;
import com.cyvelix.civ_ex.client.WebServerClient;
import com.cyvelix.civ_ex.config.Config;
import com.cyvelix.civ_ex.protocol.PacketHandler;
import com.cyvelix.civ_ex.protocol.PacketSequence;

import org.json.JSONArray;
import org.json.JSONException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Timer;
import java.util.function.Supplier;

public class AccountTest extends AppTest {

	/**
	 * This is the preference file where the tests expect login details such as userid, userpwd and
	 * autologin.
	 */
	private static SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/**
	 * All three conditions must hold, so a header that is only partly updated after login does not
	 * pass.
	 */
	private boolean headerShows(String name) {
		return home().findViewById(R.id.ll_user_infor).getVisibility() == View.VISIBLE && text(home(), R.id.tv_user_name).equals(name)
				&& home().findViewById(R.id.tv_login).getVisibility() == View.GONE;
	}

	/** The personal centre from the Home header, once its details (code 16) have come. */
	private PersonalActivity personal() {
		// Tapping the header's user block opens the personal screen. The wait ends only once the
		// registration date is filled, which shows that the details reply has been applied.
		click(home(), R.id.ll_user_infor);
		PersonalActivity personal = next(PersonalActivity.class);
		waitFor(() -> !text(personal, R.id.personal_registerdate).isEmpty());
		return personal;
	}

	/** What the exchange answers to trader01's funds (code 8) asked with this tokenkey: 100, or 102 once the session is over. */
	private static int fundsAnswer(String token) throws JSONException {
		// A fresh sequence number lets this reply be told apart from other packets the service
		// broadcasts.
		int seq = PacketSequence.next();
		CivexApi.getFunds(seq, CIV_EXApplication.SESSIONID, token, "trader01", "880001");
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The reply is the first input-data broadcast whose packet header carries the same
		// sequence. It is null until that packet arrives.
		Supplier<byte[]> reply = () -> {
			synchronized (sent) { // the service's input thread adds to the list while this reads it
				return sent.stream().filter(i -> "com_civ_ex_service_msg_inputdata".equals(i.getAction()))
						.map(i -> i.getByteArrayExtra("packet"))
						.filter(p -> PacketHandler.getSequence(ByteBuffer.wrap(p)) == seq).findFirst().orElse(null);
			}
		};
		waitFor(() -> reply.get() != null);
		// The body is a JSON array whose first element is the answer code.
		return new JSONArray(new String(PacketHandler.unpackBody(ByteBuffer.wrap(reply.get())), StandardCharsets.UTF_8)).getInt(0);
	}

	@Test
	public void loginOpensTheAskedScreenAndLogoutEndsIt() throws JSONException {
		click(home(), R.id.content_me);
		LoginActivity login = next(LoginActivity.class);
		enter(login, R.id.et_account, "trader01");
		enter(login, R.id.et_password, "trade123");
		// Ticking auto-login must also tick remember-password, which the assert checks.
		login.findViewById(R.id.cb_autologin).performClick();
		assertTrue(((CheckBox) login.findViewById(R.id.cb_rememberpassword)).isChecked());
		click(login, R.id.btn_login);
		// 登录后登录界面关闭（模拟的返回键到达它）
		waitFor(() -> CIV_EXApplication.instance.isUserLogin() && login.isFinishing());
		assertEquals("trader01", CIV_EXApplication.instance.getCookieInfo().getUserid());
		// The personal screen that "me" asked for opens once login has finished.
		PersonalActivity personal = next(PersonalActivity.class);
		assertEquals("trader01", user().getString("userid", null));
		assertEquals("trade123", user().getString("userpwd", null));
		assertEquals("1", user().getString("autologin", null));
		assertEquals("1", user().getString("rememberaccountpassword", null));
		// The avatar URL is built from the web server host and the user id.
		assertEquals("http://" + Config.WEB_SERVER_HOST + "/uploads/avatar/trader01.png", user().getString("imageURL", null));
		waitFor(() -> headerShows("交易员一号"));
		ImageView icon = (ImageView) home().findViewById(R.id.iv_user_icon);
		// The header must show the same bitmap object that the application holds for the user
		// icon, not a copy loaded separately.
		waitFor(() -> CIV_EXApplication.userIcon instanceof BitmapDrawable && icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap() == ((BitmapDrawable) CIV_EXApplication.userIcon).getBitmap());

		waitFor(() -> text(personal, R.id.personal_registerdate).equals("2013-03-12"));
		assertEquals("交易员一号", text(personal, R.id.personal_username));
		// The server's mobile number is shown masked.
		assertEquals("138*****111", text(personal, R.id.personal_tv_mobile));
		assertEquals("trader01@example.com", text(personal, R.id.personal_tv_mailbox));
		assertEquals("交易会员", text(personal, R.id.personal_tv_usertype));
		assertEquals("880001", text(personal, R.id.personal_tv_usercode));
		assertEquals("王经纪", text(personal, R.id.personal_tv_jingjiren));
		// The token is kept so the same request can be repeated after logout, to check that the
		// server dropped the session.
		String token = CIV_EXApplication.instance.getTradeToken();
		assertEquals(100, fundsAnswer(token));
		click(personal, R.id.title_logout);
		// Logout clears the login state synchronously, since this assert does not wait.
		assertFalse(CIV_EXApplication.instance.isUserLogin());
		assertEquals(102, fundsAnswer(token)); // the server's session has ended too
		assertTrue(personal.isFinishing());
		// The header goes back to the login link and hides the user block.
		waitFor(() -> home().findViewById(R.id.tv_login).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home().findViewById(R.id.ll_user_infor).getVisibility());
	}

	@Test
	public void loginRefusesEmptyFieldsUnknownAccountAndWrongPassword() {
		click(home(), R.id.tv_login);
		LoginActivity login = next(LoginActivity.class);
		click(login, R.id.btn_login);
		waitForToast("请输入账号");
		enter(login, R.id.et_account, "trader01");
		click(login, R.id.btn_login);
		waitForToast("请输入密码");
		enter(login, R.id.et_account, "nobody09");
		enter(login, R.id.et_password, "trade123");
		click(login, R.id.btn_login);
		waitForToast("账号不存在");
		enter(login, R.id.et_account, "trader01");
		enter(login, R.id.et_password, "trade999");
		click(login, R.id.btn_login);
		waitForToast("密码错误");
		assertFalse(CIV_EXApplication.instance.isUserLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void autoLoginAtStartWhenItWasSaved() {
		// the app closes, its home screen's gallery timer with it
		HomeActivity closed = home();
		// Destroying the main activity's local activities must cancel the home screen's timer,
		// read through reflection because the field is private.
		main.getLocalActivityManager().dispatchDestroy(true);
		Timer gallery = ReflectionHelpers.getField(closed, "timer");
		assertTrue(cancelled(gallery));
		// the app starts again after a login that saved auto-login
		user().edit().putString("userid", "visitor02").putString("userpwd", "visit456").putString("autologin", "1").commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This account's header name is its user id.
		waitFor(() -> headerShows("visitor02"));
		assertEquals("visitor02", CIV_EXApplication.instance.getCookieInfo().getUserid());
	}

	@Test
	public void registerChecksItsFieldsAndShowsTheAgreement() {
		click(home(), R.id.tv_login);
		click(next(LoginActivity.class), R.id.btn_register);
		RegisterActivity register = next(RegisterActivity.class);
		click(register, R.id.reg_submit);
		assertEquals("用户名不能为空！", text(register, R.id.reg_prompt_userid));
		assertEquals("密码不能为空！", text(register, R.id.reg_prompt_password));
		// "ab_1" has 4 characters and "abc12" has 5, which are under the 5 and 6 minimums the
		// prompts state.
		enter(register, R.id.userid, "ab_1");
		enter(register, R.id.password, "abc12");
		click(register, R.id.reg_submit);
		assertEquals("用户名长度应为5-20个字符！", text(register, R.id.reg_prompt_userid));
		assertEquals("密码长度应为6-20个字符！", text(register, R.id.reg_prompt_password));
		// The hyphen fails the letters, digits and underscore rule, and "abc124" differs from
		// "abc123".
		enter(register, R.id.userid, "ab-cd1");
		enter(register, R.id.password, "abc123");
		enter(register, R.id.confirmpassword, "abc124");
		click(register, R.id.reg_submit);
		assertEquals("用户名包含有非法字符！", text(register, R.id.reg_prompt_userid));
		assertEquals("您两次输入的密码不一致！", text(register, R.id.reg_prompt_confirmpassword));
		assertEquals(Color.RED, ((TextView) register.findViewById(R.id.reg_prompt_userid)).getCurrentTextColor());
		// A one-character password sent straight to the server is answered with failure 0, not an
		// exception.
		assertEquals(0, WebServerClient.register(Config.WEB_SERVER_HOST, "abcde1", "a", "abcde1@reg-mail.example")); // a one-character password: a failure, no crash

		int pale = Color.rgb(255, 208, 153), strong = Color.rgb(255, 102, 0);
		int[] bars = { R.id.pw_strong_1, R.id.pw_strong_2, R.id.pw_strong_3 };
		// The passwords have strengths 0 to 3: "" is 0, "abcdef" is 1, "abc123" is 2 and "abc12!"
		// is 3. Level n paints the first n bars in the strong colour and the rest in the pale one.
		String[] passwords = { "", "abcdef", "abc123", "abc12!" };
		for (int level = 0; level < passwords.length; level++) {
			enter(register, R.id.password, passwords[level]);
			for (int bar = 0; bar < 3; bar++) {
				assertEquals(passwords[level] + " bar " + bar, bar < level ? strong : pale,
						((ColorDrawable) register.findViewById(bars[bar]).getBackground()).getColor());
			}
		}

		// a weak password stops the submit
		enter(register, R.id.userid, "newbie08");
		enter(register, R.id.password, "abcdef");
		enter(register, R.id.confirmpassword, "abcdef");
		// "abcdef" has strength 1, under the minimum of 2. The two-second settle then shows that
		// no server reply closes the screen later.
		click(register, R.id.reg_submit);
		assertEquals("密码级别过低！", text(register, R.id.reg_prompt_password));
		settle(2000);
		assertFalse(register.isFinishing());

		click(register, R.id.agreement);
		RegisterAgreementActivity agreement = next(RegisterAgreementActivity.class);
		assertTrue(text(agreement, R.id.agreement).startsWith("用户注册协议"));
	}

	@Test
	public void registerRefusesATakenIdAndLogsTheNewUserIn() {
		click(home(), R.id.tv_login);
		click(next(LoginActivity.class), R.id.btn_register);
		RegisterActivity register = next(RegisterActivity.class);
		enter(register, R.id.userid, "trader01");
		enter(register, R.id.password, "abc123");
		enter(register, R.id.confirmpassword, "abc123");
		click(register, R.id.reg_submit);
		// A taken id is reported by the server asynchronously, so the test waits for the prompt
		// instead of reading it at once.
		waitFor(() -> text(register, R.id.reg_prompt_userid).equals("该用户名已被注册！"));

		enter(register, R.id.userid, "newbie07");
		// The password has +, & and =, which have special meaning in form encoding, so
		// registration must carry them through.
		enter(register, R.id.password, "ab+c&1=2");
		enter(register, R.id.confirmpassword, "ab+c&1=2");
		click(register, R.id.reg_submit);
		waitFor(() -> register.isFinishing());
		RegisterSucceedActivity succeed = next(RegisterSucceedActivity.class);
		assertEquals("newbie07", text(succeed, R.id.userid));
		click(succeed, R.id.ok);
		// OK on the success screen starts MainActivity and finishes itself. The new user is then
		// logged in and shown in the header.
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(succeed.isFinishing());
		waitFor(() -> headerShows("newbie07"));
	}

	@Test
	public void thirdPartyLoginReturnsToTheAskedScreen() {
		click(home(), R.id.content_me);
		LoginActivity login = next(LoginActivity.class);
		click(login, R.id.thirdparty_qqlogin);
		// The request sent for a result is kept so the same intent can be passed back to login
		// below.
		Intent asked = shadowOf(login).peekNextStartedActivityForResult().intent;
		assertTrue(asked.getStringExtra("url").startsWith("https://" + Config.WEB_SERVER_HOST + "/connect/qq/"));
		ThirdpartyActivity third = next(ThirdpartyActivity.class);
		assertEquals("QQ账号登录", text(third, R.id.title_middle_text));
		waitFor(() -> third.isFinishing());
		// The third-party screen closes itself with result code 1 once the session user is known.
		assertEquals(1, shadowOf(third).getResultCode());
		assertEquals("wx_7788", CIV_EXApplication.instance.getCookieInfo().getUserid());
		// Robolectric does not deliver the result on its own, so it is passed back to login by
		// hand. Login then opens the personal screen that was asked for.
		shadowOf(login).receiveResult(asked, shadowOf(third).getResultCode(), null);
		PersonalActivity personal = next(PersonalActivity.class);
		waitFor(() -> text(personal, R.id.personal_registerdate).equals("2013-05-02"));
		// A third-party account has no password to change, so its change-password row is hidden.
		assertEquals(View.GONE, personal.findViewById(R.id.personal_rl_modify_pwd).getVisibility());
		waitFor(() -> headerShows("微信用户"));
	}

	@Test
	public void changeMobileChecksAndServerAnswers() {
		click(home(), R.id.tv_login); // remember password off, as the screen opens
		logIn("member05", "member123");
		// With remember-password off, the saved user id is left empty.
		assertEquals("", user().getString("userid", null));
		PersonalActivity personal = personal();
		click(personal, R.id.personal_rl_mobile);
		AlterMobileActivity mobile = next(AlterMobileActivity.class);
		// Checks run in order: missing password, a 10-digit number, wrong password, a number
		// already in use, then success. The first three are refused on the device or by the server
		// before the change is made.
		enter(mobile, R.id.common_et2, "13700009999");
		click(mobile, R.id.common_btn1);
		waitForToast("请输入密码");
		enter(mobile, R.id.common_et1, "member123");
		enter(mobile, R.id.common_et2, "1370000999");
		click(mobile, R.id.common_btn1);
		waitForToast("请正确输入11位手机号码");
		enter(mobile, R.id.common_et1, "member999");
		enter(mobile, R.id.common_et2, "13700009999");
		click(mobile, R.id.common_btn1);
		waitForToast("密码不正确");
		enter(mobile, R.id.common_et1, "member123");
		enter(mobile, R.id.common_et2, "13700006666");
		click(mobile, R.id.common_btn1);
		waitForToast("手机号已经被使用");
		enter(mobile, R.id.common_et2, "13700009999");
		click(mobile, R.id.common_btn1);
		waitForToast("修改成功");
		assertTrue(mobile.isFinishing());
		// After the change, the new number is stored in masked form.
		assertEquals("137*****999", user().getString("mobile", null));
	}

	@Test
	public void changeEmailChecksAndServerAnswers() {
		click(home(), R.id.tv_login);
		logIn("member05", "member123");
		PersonalActivity personal = personal();
		click(personal, R.id.personal_rl_mailbox);
		AlterMailBoxActivity email = next(AlterMailBoxActivity.class);
		enter(email, R.id.common_et1, "member123");
		// An address without a domain suffix is refused before any request is sent.
		enter(email, R.id.common_et2, "member05@example");
		click(email, R.id.common_btn1);
		waitForToast("请输入正确的邮箱地址");
		enter(email, R.id.common_et1, "member999");
		enter(email, R.id.common_et2, "member05@example.net");
		click(email, R.id.common_btn1);
		waitForToast("修改失败（输入密码不正确）");
		enter(email, R.id.common_et1, "member123");
		enter(email, R.id.common_et2, "member06@example.com");
		click(email, R.id.common_btn1);
		waitForToast("邮箱已经被使用");
		enter(email, R.id.common_et2, "member05@example.net");
		click(email, R.id.common_btn1);
		waitForToast("修改成功");
		assertTrue(email.isFinishing());
		// Unlike the mobile number, the email is stored in full.
		assertEquals("member05@example.net", user().getString("email", null));
	}

	@Test
	public void changePasswordChecksAnswersAndLogsOutToLogin() {
		click(home(), R.id.tv_login);
		logIn("member06", "member456");
		PersonalActivity personal = personal();
		click(personal, R.id.personal_rl_modify_pwd);
		AlterPasswordActivity password = next(AlterPasswordActivity.class);
		enter(password, R.id.common_et1, "member456");
		// Checks run in order: a 5-character new password, non-matching new passwords, then a
		// wrong old password. The fourth attempt keeps the new passwords and fixes the old one.
		enter(password, R.id.common_et2, "abc12");
		click(password, R.id.common_btn1);
		waitForToast("密码长度不能小于6位");
		enter(password, R.id.common_et2, "member789");
		enter(password, R.id.common_et3, "member788");
		click(password, R.id.common_btn1);
		waitForToast("两次新密码输入不相同");
		enter(password, R.id.common_et1, "member999");
		enter(password, R.id.common_et2, "member789");
		enter(password, R.id.common_et3, "member789");
		click(password, R.id.common_btn1);
		waitForToast("修改失败（输入密码不正确）");
		enter(password, R.id.common_et1, "member456");
		click(password, R.id.common_btn1);
		waitForToast("修改成功");
		// A successful change logs the user out. The new password is then proved by logging in
		// with it.
		assertFalse(CIV_EXApplication.instance.isUserLogin());
		assertTrue(password.isFinishing());
		logIn("member06", "member789");
		waitFor(() -> headerShows("member06"));
	}
}
