/*
 * Drives the app under Robolectric through the mail flow: logging in from the home screen, the
 * badge and notification for two unread mails, the mailbox list, reading one mail, deleting
 * another from its context menu, and a mail pushed after the server's connections drop. Unread
 * counts are checked per member through DBManager, so the same mail ids stored under a second
 * account show that reads and deletes touch only the logged-in member's rows. The second test
 * opens the mailbox while logged out and expects it to appear once login completes.
 */
package com.cyvelix.civ_ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvelix.civ_ex.activity.EmailContentActivity;
import com.cyvelix.civ_ex.activity.EmailsActivity;
import com.cyvelix.civ_ex.db.DBManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.ExchangeServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Mail pushed after the user's identity: badge, notification, mailbox, reading and deleting. */
public class MailTest extends AppTest {

	@Test
	public void pushedMailShowsOnHomeAndIsReadAndDeletedInTheMailbox() {
		click(home(), R.id.tv_login);
		logIn("mailer03", "mail789");
		ImageView badge = (ImageView) home().findViewById(R.id.iv_mail);
		// Waits for the badge to switch to mail_new, because the pushed mail arrives after login
		// returns and an immediate check could run too early.
		waitFor(() -> drawn(badge) == R.drawable.mail_new);
		List<Notification> notes = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Exactly one notification is expected, and its text carries the same unread count of 2
		// that the list below shows.
		assertEquals(1, notes.size());
		assertEquals("您有2封未读邮件", notes.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		click(home(), R.id.iv_mail);
		EmailsActivity box = next(EmailsActivity.class);
		ListView list = (ListView) box.findViewById(R.id.emails_view);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("竞价成交通知", text(row(list, 0), R.id.item_email_title));
		// email_dot1 marks the first row as unread; once the mail has been read, the same row is
		// expected to show email_dot2.
		assertEquals(R.drawable.email_dot1, drawn((ImageView) row(list, 0).findViewById(R.id.item_email_image)));

		// 第一次打开：向服务器取内容（3），存下并标为已读
		clickRow(list, 0);
		started();
		EmailContentActivity mail = next(EmailContentActivity.class);
		assertEquals("竞价成交通知", text(mail, R.id.tv_title));
		assertEquals("来自：交易中心", text(mail, R.id.tv_signer));
		// The expected time is formatted from the same epoch milliseconds in the JVM's default
		// time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1369186200000L)), text(mail, R.id.tv_time));
		WebView body = (WebView) mail.findViewById(R.id.email_content_webview);
		assertEquals("<p>您竞得的田黄石印章已成交。</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
		assertEquals(R.drawable.email_dot2, drawn((ImageView) row(list, 0).findViewById(R.id.item_email_image)));
		// Only the first of the two mails has been read, so mailer03's unread count falls from 2
		// to 1.
		assertEquals(1, DBManager.getEmailsBriefNotReadCount(box, "mailer03"));
		// 再次打开：内容已在本地，不再请求
		clickRow(list, 0);
		next(EmailContentActivity.class);

		// 长按第二封，在上下文菜单中删除（本机另一账号存有同 id 的邮件，不受影响）
		DBManager.addEmailsBrief(box, DBManager.getEmailsBrief(box, "mailer03"), "mailer04");
		// Lays out the list's rows so that getChildAt(1) exists for the long click.
		shadowOf(list).populateItems();
		assertTrue(list.getChildAt(1).performLongClick());
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// Position 0 of the context menu is the delete entry.
		menu.getListView().performItemClick(null, 0, 0);
		waitFor(() -> true);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, DBManager.getEmailsBrief(box, "mailer03").size());
		// The deleted second mail was the unread one, so mailer03 is left with one mail and 0
		// unread.
		assertEquals(0, DBManager.getEmailsBriefNotReadCount(box, "mailer03"));
		// mailer04's two copies are untouched by the delete.
		assertEquals(2, DBManager.getEmailsBrief(box, "mailer04").size());

		// 断线重连后服务器重新得知登录的会员：推送的邮件照常到达
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		ExchangeServer.dropConnections();
		waitFor(() -> broadcast("com_civ_ex_service_msg_connetsuccess"));
		ExchangeServer.pushMail("mailer03", "挂单成交通知", "交易中心", "<p>您的挂单已成交。</p>");
		// The new push raises mailer03's unread count from 0 to 1.
		waitFor(() -> DBManager.getEmailsBriefNotReadCount(box, "mailer03") == 1);
	}

	@Test
	public void mailboxFromHomeLoggedOutOpensAfterLogin() {
		click(home(), R.id.iv_mail);
		logIn("mailer04", "mail789");
		started();
		EmailsActivity box = next(EmailsActivity.class);
		assertEquals("消息列表", text(box, R.id.title_middle_text));
	}
}
