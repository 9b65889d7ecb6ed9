/*
 * Runs the download tasks end to end against the test server and checks what reaches the
 * DownloadListener. Each task gets the one listener, which queues a "success:" or "fail:" string
 * per finished download, and next() waits for it, so outcomes are compared in completion order.
 * setUp points the "api" host at the server, makes storage report mounted, sets game id 1234 and
 * turns the anti-hijack switch off, which single tests turn on again. ResourceVersionTask asks the
 * server for a package URL first, PatchDownloadTask applies a binary diff to a base file, and
 * BaseDownloadTask fetches a URL into a folder.
 */
package cn.uc.gamesdk.core.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import cn.uc.downloadlib.parameter.TaskParamExtra;
import cn.uc.gamesdk.core.updategame.UpdateResourceInfo;
import cn.uc.gamesdk.lib.collection.SwitchStore;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.model.GameParams;
import cn.uc.gamesdk.lib.net.HostConfig;
import cn.uc.gamesdk.lib.prefs.PreferenceStore;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StandInServer server;
	private File dir;
	/** "success:<path>" or "fail:<code>", in the order the listener got them */
	private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
	/**
	 * Progress, start and stop events are ignored; only the final outcome is queued.
	 */
	private final DownloadListener listener = new DownloadListener() {
		public void onFail(long taskId, int exceptionCode) {
			results.add("fail:" + exceptionCode);
		}

		public void onSuccess(long taskId, String filePath) {
			results.add("success:" + filePath);
		}

		public void onProgress(long taskId, int percent) {
		}

		public void onStart(long taskId) {
		}

		public void onStop(long taskId) {
		}
	};

	@Before
	public void setUp() throws Exception {
		SdkGlobals.context = RuntimeEnvironment.getApplication();
		SdkGlobals.gameParams = new GameParams(1234, null);
		// Makes Environment report external storage as mounted to the tasks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SwitchStore.putInt("antiHijackSwitch", 0);
		// Port 0 is passed; every test then uses the URL the server reports back.
		server = new StandInServer(0);
		HostConfig.setHost("api", server.getUrl());
		dir = tmp.newFolder("res");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String next() throws InterruptedException {
		// Waits at most 20 seconds, and "timeout" then fails the assertEquals with a readable
		// value instead of null.
		String result = results.poll(20, TimeUnit.SECONDS);
		return result == null ? "timeout" : result;
	}

	/**
	 * A fixed seed gives the same bytes every run, e.g. bytes(50000, 1) is always the same 50000
	 * bytes, so the served file and the expected array agree.
	 */
	private static byte[] bytes(int size, long seed) {
		byte[] data = new byte[size];
		new Random(seed).nextBytes(data);
		return data;
	}

	@Test
	public void wholePackageDownloadsVerifiedToTheGivenFile() throws Exception {
		byte[] pack = bytes(50000, 1);
		server.packFiles.addPackage(2, pack);
		// Turned on here so the successful path is checked with verification active.
		SwitchStore.putInt("antiHijackSwitch", 1);

		ResourceVersionTask task = new ResourceVersionTask();
		task.setListener(listener);
		File target = new File(dir, "game.apk");
		// target is where the finished file must end up; the folder, the name and version 2 go to
		// the request.
		task.startDownload(target, dir.getPath(), "game.apk", 2);

		assertEquals("success:" + target.getAbsolutePath(), next());
		assertArrayEquals(pack, Files.readAllBytes(target.toPath()));
		// The pack.url.get request carries the asked version 2 as info.destVer, in string form.
		assertEquals("2", server.received("pack.url.get").get(0).getJSONObject("info").getString("destVer"));
	}

	@Test
	public void patchDownloadTurnsTheBaseIntoTheNewVersion() throws Exception {
		byte[] base = bytes(40000, 2);
		byte[] newer = base.clone();
		// Overwrites 3000 bytes at offset 10000, so the diff between base and newer is small but
		// not empty.
		System.arraycopy(bytes(3000, 3), 0, newer, 10000, 3000);
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		Diff.diff(base, newer, patch);
		String path = server.packFiles.addPatch(1, 2, patch.toByteArray());
		File baseFile = new File(dir, "game.apk");
		Files.write(baseFile.toPath(), base);

		PatchDownloadTask task = new PatchDownloadTask();
		task.setListener(listener);
		// The patch is fetched from the server and applied to baseFile in place, as the success
		// path and content check show.
		task.startWithBaseFile(server.getUrl() + path, baseFile);

		assertEquals("success:" + baseFile.getAbsolutePath(), next());
		assertArrayEquals(newer, Files.readAllBytes(baseFile.toPath()));
		// Only game.apk is left in dir, so nothing the patching wrote there besides the result
		// remains.
		assertEquals(1, dir.list().length);
	}

	@Test
	public void failuresReachTheListenerWithTheirCodes() throws Exception {
		PatchDownloadTask patchTask = new PatchDownloadTask();
		patchTask.setListener(listener);
		// The base file does not exist, and the task must report 30003.
		patchTask.startWithBaseFile(server.getUrl() + "/pack/x.patch", new File(dir, "missing.apk"));
		assertEquals("fail:30003", next());

		File baseFile = new File(dir, "game.apk");
		Files.write(baseFile.toPath(), bytes(1000, 4));
		// Random bytes are no valid diff, so applying fails with 30001 and the base file is
		// deleted.
		patchTask.startWithBaseFile(server.getUrl() + server.packFiles.addPatch(1, 2, bytes(500, 5)), baseFile);
		assertEquals("fail:30001", next());
		assertFalse(baseFile.exists());

		BaseDownloadTask task = new BaseDownloadTask();
		task.setListener(listener);
		// The target folder would sit under a regular file, so it can't be created, giving 30000.
		task.start(server.getUrl() + "/pack/a.apk", new File(tmp.newFile(), "sub").getPath(), "a.apk");
		assertEquals("fail:30000", next());

		// With pack.url.get failing, the version task gets no URL and reports 30002.
		server.failService("pack.url.get", 5);
		ResourceVersionTask versionTask = new ResourceVersionTask();
		versionTask.setListener(listener);
		versionTask.startDownload(baseFile, dir.getPath(), "game.apk", 2);
		assertEquals("fail:30002", next());
	}

	@Test
	public void blacklistedContentTypeFailsForMatchingUrls() throws Exception {
		BaseDownloadTask task = new BaseDownloadTask();
		// The pattern must match from the start of the URL, as the "xhttp" case shows, and an
		// empty pattern matches any URL.
		assertTrue(task.matchesPattern("http://h/a.apk", "http://h/.*"));
		assertFalse(task.matchesPattern("xhttp://h/a.apk", "http://h/.*"));
		assertTrue(task.matchesPattern("http://h/a.apk", ""));

		// Keys are URL regexes mapped to content types; only the second pattern matches the
		// server's URL and lists types. The Java "\\\\." becomes "\\." in the JSON text, which
		// parses to the regex "\." for a literal dot.
		PreferenceStore.getInstance().put("downloadContentTypeBlackList",
				"{\"http://other/.*\":[],\"http://127\\\\.0\\\\.0\\\\.1:.*\":[\"text/html\",\"application/octet-stream\"]}");
		task.setListener(listener);
		task.start(server.getUrl() + server.packFiles.addPackage(2, bytes(100, 6)), dir.getPath(), "a.apk");
		// The served content type is on the list, so the task fails with ERROR_CONTENT_TYPE and
		// leaves no file.
		assertEquals("fail:" + DownloadManager.ERROR_CONTENT_TYPE, next());
		assertFalse(new File(dir, "a.apk").exists());
	}

	@Test
	public void antiHijackExtrasApplyOnlyWithTheSwitchOn() throws Exception {
		String url = server.getUrl() + server.packFiles.addPackage(2, bytes(100, 7));
		TaskParamExtra wrong = new TaskParamExtra();
		// A head MD5 of "0", a tail CRC of "0" and a size of 1 can't match the 100-byte file.
		wrong.headMd5 = "0";
		wrong.tailCrc = "0";
		wrong.fileSize = 1;

		BaseDownloadTask task = new BaseDownloadTask();
		task.setListener(listener);
		task.setResourceInfo(new UpdateResourceInfo(wrong, null), 1);
		task.start(url, dir.getPath(), "off.apk");
		// With the switch off the wrong extras are ignored and the download succeeds.
		assertEquals("success:" + new File(dir, "off.apk").getAbsolutePath(), next());

		SwitchStore.putInt("antiHijackSwitch", 1);
		task.start(url, dir.getPath(), "on.apk");
		assertEquals("fail:" + DownloadManager.ERROR_VERIFY, next());
		// The task filled in the game id from SdkGlobals.gameParams on the extras object it was
		// given.
		assertEquals(1234, wrong.gameId);
	}
}
