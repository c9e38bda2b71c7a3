/*
 * Drives the type-13 sign-up task through Robolectric from its task screen (mission 111) to the
 * info screen and back, and through the download and install of its app. Screens are linked by
 * hand: the intent a screen recorded is passed to a newly started activity, and the result that
 * screen set is fed back with receiveResult. UploadService starts are replayed by runUploads, so
 * screenshots reach Backend only after that call. The process-wide Backend store is read inside
 * synchronized blocks. The task controller is paused and stopped before the info screen starts and
 * restarted after its result returns, so its restart path runs.
 */
package com.drariren.me.news.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.MissionRegisterActivity;
import com.drariren.me.news.activity.MissionRegisterInfoActivity;
import com.drariren.me.news.config.Constans;
import com.drariren.me.news.recever.AppInstallReciver;
import com.drariren.me.news.service.UploadService;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Job 8: the sign-up task (type 13): details, sign-up with name and screenshots, the app download. */
public class RegisterTaskTest extends MissionTest {

	/**
	 * Shared by every helper; services and activities it starts queue on shadowOf(app) until a
	 * test takes them.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The screen as TMUtile.startMissionDetailUI opens a type-13 task. */
	private ActivityController<MissionRegisterActivity> open() {
		// setup() runs create, start and resume, and row() fails unless the list shows the task's
		// title, so callers start with its data loaded.
		ActivityController<MissionRegisterActivity> c = Robolectric.buildActivity(MissionRegisterActivity.class,
				new Intent(app, MissionRegisterActivity.class).putExtra("missionId", 111L)).setup();
		row(list(c.get(), R.id.refreshListView), "注册下载有礼");
		return c;
	}

	/** Picks a picture from the gallery for the picture view, as the gallery answers. */
	private void pick(Activity info, int id, String name) throws Exception {
		// The click comes first so that next(info), used below, is the gallery request this click
		// recorded.
		click(info, id);
		// The picture is a real file in the cache dir with non-empty content, so the upload has
		// bytes to send.
		File file = new File(app.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(("screenshot " + name).getBytes());
		}
		// Pairing the result with the recorded intent makes onActivityResult see the request code
		// the screen itself used.
		shadowOf(info).receiveResult(next(info), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** Plays Android: runs the UploadService start commands the app asked for. */
	private void runUploads() {
		// One controller, made from the first queued intent and reused, so every command reaches
		// the same service; start ids count up from 1; with nothing queued, no service is created.
		ServiceController<UploadService> service = null;
		Intent intent;
		for (int id = 1; (intent = shadowOf(app).getNextStartedService()) != null; id++) {
			if (service == null) {
				service = Robolectric.buildService(UploadService.class, intent).create();
			}
			service.get().onStartCommand(intent, 0, id);
		}
	}

	@Test
	public void signUpWithNameAndScreenshots() throws Exception {
		loggedIn(PHONE);
		ActivityController<MissionRegisterActivity> c = open();
		MissionRegisterActivity task = c.get();
		String shown = allText(task);
		assertTrue(shown, shown.contains("有效期：2099-12-31") && shown.contains("剩余次数：100次")
				&& shown.contains("活动单价：1.20元") && shown.contains("下载"));

		click(task, R.id.submit);
		// The rules dialog must be confirmed before the task opens the info screen.
		assertEquals("请确认已认真阅读活动规则!", dialogText(R.id.editext));
		dialogClick(R.id.confirm);
		Intent toInfo = next(task);
		c.pause().stop();
		Activity info = start(MissionRegisterInfoActivity.class, toInfo);

		// Checks run in order: the nickname first, then two screenshots.
		click(info, R.id.submit);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(info, R.id.name, "小明");
		click(info, R.id.submit);
		assertEquals("请上传2张截图", ShadowToast.getTextOfLatestToast());
		pick(info, R.id.pic1, "a.jpg");
		pick(info, R.id.pic2, "b.jpg");
		click(info, R.id.submit);
		// Submitting only queues service starts; nothing is uploaded until they are run here.
		runUploads();
		waitFor("the sign-up sent", info::isFinishing);
		// 1114 is the code the info screen finishes with; the same code is handed to the task
		// below.
		assertEquals(1114, shadowOf(info).getResultCode());
		synchronized (Backend.store()) {
			JSONObject signup = Backend.store().list("signups").getJSONObject(0);
			assertEquals("小明", signup.getString("name"));
			assertEquals(2, signup.getJSONArray("pics").length());
			// Removing the Backend.url() prefix from the second picture's address gives the key
			// under which the store kept the uploaded file.
			assertTrue(Backend.store().files.containsKey(signup.getJSONArray("pics").getString(1).substring(Backend.url().length())));
		}

		// back on the task: it tells its caller, and the list shows the sign-up pending audit
		shadowOf(task).receiveResult(toInfo, 1114, null);
		c.restart().start().resume();
		assertTrue(texts(row(list(task, R.id.refreshListView), "138****8000")).contains("审核中"));
		// Having seen 1114, the task answers its own caller with 100 and the mission id.
		assertEquals(100, shadowOf(task).getResultCode());
		assertEquals(111L, shadowOf(task).getResultIntent().getLongExtra("missionId", 0));

		// one sign-up per user
		click(task, R.id.submit);
		assertEquals("提交数量已达到上限", dialogText(R.id.editext));
		// A null next intent shows the refused submit opened no screen.
		assertTrue(next(task) == null);
	}

	@Test
	public void failedUploadsAreToldToTheUser() throws Exception {
		Account user = loggedIn(PHONE);
		ActivityController<MissionRegisterActivity> c = open();
		click(c.get(), R.id.submit);
		dialogClick(R.id.confirm);
		Activity info = start(MissionRegisterInfoActivity.class, next(c.get()));
		type(info, R.id.name, "小明");
		pick(info, R.id.pic1, "a.jpg");
		pick(info, R.id.pic2, "b.jpg");
		// logged in on another phone meanwhile: the file host refuses the screenshots
		synchronized (Backend.store()) {
			// Logging the same account in again leaves the app's session outdated, so the file
			// host refuses it.
			Backend.store().login(user);
		}
		click(info, R.id.submit);
		runUploads();
		waitFor("the refusal told", () -> ShadowToast.showedToast("图片上传失败，请检查网络或者图片是否过大..."));
		// no connection: the client tries 6 times, 1.5 s apart, then tells the user
		Backend.stop();
		click(info, R.id.submit);
		runUploads();
		// The retries take several seconds; the sleep covers most of them before waiting for the
		// toast.
		Thread.sleep(7000);
		waitFor("the failure told", () -> ShadowToast.showedToast("连接失败，请检查网络或重试!"));
	}

	@Test
	public void downloadThenInstallOpensTheApp() {
		loggedIn(PHONE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MissionRegisterActivity task = open().get();
		// on mobile data the app asks first
		click(task, R.id.download);
		assertEquals("当前处于移动网络下，是否继续下载？", dialogText(R.id.editext));
		dialogClick(R.id.confirm);
		// The download just asked for is the last id appended to Constans.downIds.
		long id = Constans.downIds.get(Constans.downIds.size() - 1);
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(Backend.url() + "download/partner.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());

		// the finished download is installed
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// The completion broadcast is handled while settling, and the install intent is started
		// then.
		settle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// once installed, the app is opened
		ComponentName launcher = new ComponentName("com.example.partner", "com.example.partner.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher,
				new IntentFilter(Intent.ACTION_MAIN) {
					{
						addCategory(Intent.CATEGORY_LAUNCHER);
					}
				});
		// as Android delivers it (Robolectric registers the manifest filter without its "package" scheme)
		new AppInstallReciver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.partner")));
		settle();
		assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
		// Opening the app removes its package name from Constans.apkPackageNames.
		assertTrue(!Constans.apkPackageNames.contains("com.example.partner"));

		click(task, R.id.download);
		// With the package now installed, a second download is refused with a toast.
		assertEquals("您的手机已安装该应用，请卸载后重新安装。", ShadowToast.getTextOfLatestToast());
	}
}
