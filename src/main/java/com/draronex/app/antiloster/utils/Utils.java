/*
 * Static helpers for a chat-style Android app. They load avatars and pictures with Picasso against
 * the file base URL, pick a display name, create timestamped media file paths, read and write byte
 * arrays, format message times relative to now, read an audio duration, request runtime
 * permissions through RxPermissions, and copy server room lists into the local database. The
 * methods do not call one another, except that saveGroupData uses getName to pick member marks.
 * The only shared state is dayNames, which getNewChatTime reads.
 */
package com.draronex.app.antiloster.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.WechatLayoutManager;
import com.squareup.picasso.Picasso;
import com.draronex.app.antiloster.R;
import com.draronex.app.antiloster.framework.ApiConstant;
import com.draronex.app.antiloster.framework.Constants;
import com.draronex.app.antiloster.model.data.db.AntiLostDatabase;
import com.draronex.app.antiloster.model.data.db.dao.GroupDao;
import com.draronex.app.antiloster.model.data.db.dao.GroupMemberDao;
import com.draronex.app.antiloster.model.data.entity.GroupEntity;
import com.draronex.app.antiloster.model.data.entity.GroupMember;
import com.draronex.app.antiloster.model.data.entity.LoveDevice;
import com.draronex.app.antiloster.model.data.entity.RoomEntity;
import com.draronex.app.antiloster.model.data.entity.UserEntity;
import com.draronex.app.antiloster.ui.widgets.CircleImageView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Utils {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one; Calendar.SUNDAY is 1, so index 0 holds Sunday's
	 * label.
	 */
	static String[] dayNames = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * Takes a server-relative path and formats it with the url_header resource and FILE_BASE_URL
	 * into a full URL. With a null view or an empty url nothing happens, so the view keeps
	 * whatever it showed before. The default header is shown while loading and on failure.
	 */
	public static void showPhoto(Context context, CircleImageView imageView, String url) {
		if (null != imageView && !TextUtils.isEmpty(url)) {
			String fullUrl = context.getString(R.string.url_header, ApiConstant.FILE_BASE_URL, url);
			Picasso.get().load(fullUrl).error(R.drawable.ic_default_header)
					.placeholder(R.drawable.ic_default_header).into(imageView);
		}
	}

	/**
	 * Loads url exactly as given, so the caller must pass an absolute URL; the null and empty
	 * checks behave as in the other overload.
	 */
	public static void showPhoto(CircleImageView imageView, String url) {
		if (null != imageView && !TextUtils.isEmpty(url)) {
			Picasso.get().load(url).error(R.drawable.ic_default_header)
					.placeholder(R.drawable.ic_default_header).into(imageView);
		}
	}

	/**
	 * Composes up to several remote images into one 48dp tile with 1dp gaps in the background
	 * colour. Unlike the single-image loaders, it does not check the view or the urls first.
	 */
	public static void showGroupHeader(Context context, String[] urls, CircleImageView imageView) {
		CombineBitmap.init(context)
				.setLayoutManager(new WechatLayoutManager())
				.setSize(ScreenUtil.dip2px(48.f))
				.setGap(ScreenUtil.dip2px(1))
				.setGapColor(ContextCompat.getColor(context, R.color.clr_all_bg))
				.setPlaceholder(R.drawable.ic_default_header)
				.setUrls(urls)
				.setImageView(imageView)
				.build();
	}

	public static void showPicture(Context context, ImageView imageView, String url) {
		if (null != imageView && !TextUtils.isEmpty(url)) {
			String fullUrl = context.getString(R.string.url_header, ApiConstant.FILE_BASE_URL, url);
			Picasso.get().load(fullUrl).error(R.drawable.ic_default_header)
					.placeholder(R.drawable.ic_default_header).into(imageView);
		}
	}

	/**
	 * Only the loading placeholder is the caller's; a failed load still shows the default header.
	 */
	public static void showPicture(Context context, ImageView imageView, String url, int placeholderId) {
		if (null != imageView && !TextUtils.isEmpty(url)) {
			String fullUrl = context.getString(R.string.url_header, ApiConstant.FILE_BASE_URL, url);
			Picasso.get().load(fullUrl).error(R.drawable.ic_default_header)
					.placeholder(placeholderId).into(imageView);
		}
	}

	/**
	 * Precedence is mark, then nickName, then mobile. If all three are empty the text is left
	 * unchanged, whereas getName returns "" in that case.
	 */
	public static void showNickName(String mark, String nickName, String mobile, TextView textView) {
		if (null != textView) {
			if (!TextUtils.isEmpty(mark)) {
				textView.setText(mark);
			} else if (!TextUtils.isEmpty(nickName)) {
				textView.setText(nickName);
			} else if (!TextUtils.isEmpty(mobile)) {
				textView.setText(mobile);
			}
		}
	}

	/**
	 * Same precedence as showNickName, and it never returns null. For example, mark "" with
	 * nickName "Li" returns "Li".
	 */
	public static String getName(String mark, String nickName, String mobile) {
		if (!TextUtils.isEmpty(mark)) {
			return mark;
		} else if (!TextUtils.isEmpty(nickName)) {
			return nickName;
		} else if (!TextUtils.isEmpty(mobile)) {
			return mobile;
		} else {
			return "";
		}
	}

	/**
	 * Only builds the path; the file itself is not created. The directory is created on demand,
	 * and the result of mkdirs is not checked. The name comes from the current millis, so at 1234
	 * ms the file is 1234.amr.
	 */
	public static File getAudioFile() {
		File file = new File(Constants.AUDIO_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		long currentTimeMillis = System.currentTimeMillis();
		return new File(Constants.AUDIO_PATH, currentTimeMillis + ".amr");
	}

	/**
	 * Same as getAudioFile, but it uses IMAGE_PATH and a .jpg suffix.
	 */
	public static File getPictureFile() {
		File file = new File(Constants.IMAGE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		long currentTimeMillis = System.currentTimeMillis();
		return new File(Constants.IMAGE_PATH, currentTimeMillis + ".jpg");
	}

	/**
	 * Reads the whole file into memory in 1 KB chunks. Any exception, such as a missing file or a
	 * read error, is printed and null is returned.
	 */
	public static byte[] file2byte(String filePath) {
		byte[] buffer = null;
		try {
			File file = new File(filePath);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return buffer;
	}

	/**
	 * Same read loop as file2byte, but exceptions reach the caller instead of turning into null.
	 */
	public static byte[] readStream(String filePath) throws Exception {
		FileInputStream fis = new FileInputStream(filePath);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		int len = 0;
		while (-1 != (len = fis.read(buffer))) {
			bos.write(buffer, 0, len);
		}
		bos.close();
		fis.close();

		return bos.toByteArray();
	}

	/**
	 * 根据byte[]转为文件
	 * 
	 * @param fileBytes
	 *            :文件对应的byte[]
	 * @param filePath
	 *            :生成的文件路径
	 * @param fileName
	 *            :生成的文件名称
	 */
	public static void byte2File(byte[] fileBytes, String filePath, String fileName) {
		BufferedOutputStream bufferedOutputStream = null;
		FileOutputStream fileOutputStream = null;
		File file = null;
		try {
			File dir = new File(filePath);
			if (!dir.exists()) {// 判断文件目录是否存在
				// mkdirs creates missing parent directories too. A failure to open or write the file
				// below is only printed.
				dir.mkdirs();
			}
			// FileOutputStream truncates an existing file of the same name, so this overwrites it.
			file = new File(filePath + File.separator + fileName);
			fileOutputStream = new FileOutputStream(file);
			bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			bufferedOutputStream.write(fileBytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the buffered stream first flushes its pending bytes into fileOutputStream.
			// The second close below then has no further effect on the already closed stream.
			if (bufferedOutputStream != null) {
				try {
					bufferedOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取当前时间戳
	 */
	public static long getTimeStame() {
		return System.currentTimeMillis();
	}

	/**
	 * Formats a message time for the chat list, relative to the current date.
	 */
	public static String getNewChatTime(long timeStame) {
		// Period words come from the message's own hour and are placed straight before HH:mm in
		// the pattern. The comparison order is year, then month, then day difference, which picks
		// the most compact form that stays unambiguous.
		Calendar cNow = Calendar.getInstance();
		Calendar cOld = Calendar.getInstance();
		cOld.setTimeInMillis(timeStame);

		String period = "";

		// The five branches cover every hour from 0 to 23, so period is never left empty.
		if (cOld.get(Calendar.HOUR_OF_DAY) >= 0 && cOld.get(Calendar.HOUR_OF_DAY) < 6) {
			period = "凌晨";// 0-5点
		} else if (cOld.get(Calendar.HOUR_OF_DAY) >= 6 && cOld.get(Calendar.HOUR_OF_DAY) < 12) {
			period = "早上";// 6-11点
		} else if (cOld.get(Calendar.HOUR_OF_DAY) == 12) {
			period = "中午";// 12点
		} else if (cOld.get(Calendar.HOUR_OF_DAY) > 12 && cOld.get(Calendar.HOUR_OF_DAY) < 18) {
			period = "下午";// 13-17点
		} else if (cOld.get(Calendar.HOUR_OF_DAY) >= 18) {
			period = "晚上";// 18-23点
		}

		// SimpleDateFormat only reads ASCII letters as fields, so the CJK characters and the
		// period word are copied literally.
		String monthDayFormat = "M月d日 " + period + "HH:mm";
		String yearMonthDayFormat = "yyyy年M月d日 " + period + "HH:mm";

		String msgFormatTime = "";

		// Year is compared first, so the same month in a different year still gets the full date.
		if (!(cNow.get(Calendar.YEAR) == cOld.get(Calendar.YEAR))) {
			msgFormatTime = getYearTime(timeStame, yearMonthDayFormat);
		} else if (!(cNow.get(Calendar.MONTH) == cOld.get(Calendar.MONTH))) {
			msgFormatTime = getTime(timeStame, monthDayFormat);
		} else {
			// This is a difference of day-of-month numbers, not of elapsed days. A timestamp later
			// in the current month gives a negative value and falls to default. Example: now the
			// 15th and message on the 13th gives 2.
			switch (cNow.get(Calendar.DAY_OF_MONTH) - cOld.get(Calendar.DAY_OF_MONTH)) {
			case 0: // 一天内
				msgFormatTime = getHourAndMin(timeStame);
				break;
			case 1: // 昨天
				msgFormatTime = "昨天 " + getHourAndMin(timeStame);
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6: // 前一周
				// 判断是否是同一周内
				if (cOld.get(Calendar.WEEK_OF_YEAR) == cNow.get(Calendar.WEEK_OF_YEAR)) {
					// DAY_OF_WEEK 1 is Sunday, and those messages use the month-day form. Monday
					// 14:05 gives dayNames[1] followed by "14:05".
					if (!(cOld.get(Calendar.DAY_OF_WEEK) == 1)) {
						msgFormatTime = dayNames[cOld.get(Calendar.DAY_OF_WEEK) - 1] + getHourAndMin(timeStame);
					} else {
						msgFormatTime = getTime(timeStame, monthDayFormat);
					}
				} else {
					msgFormatTime = getTime(timeStame, monthDayFormat);
				}
				break;
			default:
				msgFormatTime = getTime(timeStame, monthDayFormat);
			}
		}
		return msgFormatTime;
	}

	/**
	 * Uses the default locale and time zone; a new formatter is built on each call.
	 */
	public static String getHourAndMin(long time) {

		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	public static String getTime(long time, String format) {
		return new SimpleDateFormat(format).format(new Date(time));
	}

	/**
	 * Same body as getTime; callers pass the pattern that includes the year.
	 */
	public static String getYearTime(long time, String format) {
		return new SimpleDateFormat(format).format(new Date(time));
	}

	/**
	 * Returns the duration in milliseconds as a String, for example "2500" for 2.5 s, or null. The
	 * caller must parse it.
	 */
	public static String getAudioDuring(String url) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			// With a null url no data source is set; any exception from the extraction is returned
			// as null.
			if (url != null) {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent",
						"Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
				mmr.setDataSource(url, headers);
			}
			return mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// 播放时长单位为毫秒
		} catch (Exception ex) {
			return null;
		} finally {
			// Released on every path, including the early return and exceptions, because the
			// retriever holds native resources. Newer SDKs declare an IOException on release.
			try {
				mmr.release();
			} catch (java.io.IOException ignored) {
			}
		}
	}

	/**
	 * request emits one Boolean, true only when every listed permission is granted. Results are
	 * observed on the main thread, so the toast and the photo picker run there. The returned
	 * Disposable is not kept, which is why the CheckResult lint is suppressed.
	 */
	@SuppressLint("CheckResult")
	public static void requestPhotoPermissions(Context context, RxPermissions rxPermissions,
			LQRPhotoSelectUtils photoSelectUtils) {
		rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean granted) throws Exception {
						if (granted) {
							photoSelectUtils.selectPhoto();
						} else {
							ToastUtil.showDef(context, context.getString(R.string.hint_permissions));
						}
					}
				});
	}

	/**
	 * Same flow as requestPhotoPermissions, with CAMERA added; on a grant it calls takePhoto
	 * instead of selectPhoto.
	 */
	@SuppressLint("CheckResult")
	public static void requestCameraPermissions(Context context, RxPermissions rxPermissions,
			LQRPhotoSelectUtils photoSelectUtils) {
		rxPermissions
				.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean granted) throws Exception {
						if (granted) {
							photoSelectUtils.takePhoto();
						} else {
							ToastUtil.showDef(context, context.getString(R.string.hint_permissions));
						}
					}
				});
	}

	/**
	 * Adds RECORD_AUDIO. If callback is null, a grant does nothing and a denial still shows the
	 * toast.
	 */
	@SuppressLint("CheckResult")
	public static void requestAudioPermissions(Context context, RxPermissions rxPermissions,
			RequestAudioCallback callback) {
		rxPermissions
				.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.RECORD_AUDIO)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean granted) throws Exception {
						if (granted) {
							if (callback != null) {
								callback.request();
							}
						} else {
							ToastUtil.showDef(context, context.getString(R.string.hint_permissions));
						}
					}
				});
	}

	/**
	 * Invoked on the main thread only after all the requested permissions are granted.
	 */
	public interface RequestAudioCallback {
		void request();
	}

	/**
	 * For each room, upserts every user and device member, keyed by owner mobile, room and jid,
	 * then upserts the group, keyed by owner mobile and room. All database calls run on the
	 * caller's thread. Rows for members missing from result are left untouched.
	 */
	public static void saveGroupData(Context context, String owenMobile, List<RoomEntity> result) {
		// save group info to sqlite
		GroupDao groupDao = AntiLostDatabase.getInstance(context).getGroupDao();
		GroupMemberDao groupMemberDao = AntiLostDatabase.getInstance(context).getGroupMemberDao();
		for (RoomEntity item : result) {
			// Each member appends exactly one ';', so the slots line up with member order. A user
			// with avatar a.jpg, a user with none and a device icon h give "full-a;;h;".
			StringBuilder url = new StringBuilder();
			GroupEntity groupEntity = new GroupEntity();
			groupEntity.setOwenMobile(owenMobile);
			groupEntity.setOwner(item.getOwner());
			groupEntity.setRoom(item.getRoom());
			groupEntity.setSecret(item.getSecret());
			groupEntity.setSubject(item.getSubject());
			groupEntity.setGroupUserNickname(item.getGroupUserNickname());
			for (UserEntity user : item.getMembers()) {
				GroupMember member = new GroupMember();
				member.setGroupId(item.getRoom());
				member.setOwenMobile(owenMobile);
				member.setJid(user.getJid());
				member.setNickname(user.getNickname());
				member.setAvatar(user.getAvatar());
				member.setUid(user.getUid());
				member.setMobile(user.getMobile());
				// For users the mark comes from groupUserNickname, then nickname, then mobile.
				member.setMark(Utils.getName(user.getGroupUserNickname(), user.getNickname(), user.getMobile()));
				// Users store an empty deviceId; only devices carry a real one.
				member.setDeviceId("");
				member.setMemberType(user.getFriendType());
				GroupMember stored = groupMemberDao.getGroupMember(owenMobile, item.getRoom(), user.getJid());
				if (stored == null) {
					groupMemberDao.addMember(member);
				} else {
					// Copying the stored id makes updateMember target the existing row instead of
					// adding a second one for the same jid.
					member.setId(stored.getId());
					groupMemberDao.updateMember(member);
				}
				if (Kits.Empty.check(user.getAvatar())) {
					url.append(";");
				} else {
					url.append(context.getString(R.string.url_header, ApiConstant.FILE_BASE_URL, user.getAvatar()));
					url.append(";");
				}
			}
			for (LoveDevice device : item.getMtkMembers()) {
				GroupMember member = new GroupMember();
				member.setGroupId(item.getRoom());
				member.setOwenMobile(owenMobile);
				member.setJid(device.getJid());
				member.setNickname(device.getNickName());
				member.setAvatar(device.getHeadIcon());
				member.setUid(device.getUid());
				member.setMobile(device.getPhone());
				member.setMark(Utils.getName(device.getMark(), device.getNickName(), device.getPhone()));
				member.setDeviceId(device.getDeviceId());
				member.setMemberType(device.getFriendType());
				GroupMember stored = groupMemberDao.getGroupMember(owenMobile, item.getRoom(), device.getJid());
				if (stored == null) {
					groupMemberDao.addMember(member);
				} else {
					member.setId(stored.getId());
					groupMemberDao.updateMember(member);
				}
				if (Kits.Empty.check(device.getHeadIcon())) {
					url.append(";");
				} else {
					// Device icons are appended as given, without the url_header prefix that user
					// avatars get.
					url.append(device.getHeadIcon());
					url.append(";");
				}
			}
			// The group avatar string is rebuilt from scratch on every save.
			groupEntity.setAvatar(url.toString());
			GroupEntity storedGroup = groupDao.getGroupById(owenMobile, item.getRoom());
			if (storedGroup == null) {
				groupDao.insertGroup(groupEntity);
			} else {
				// Reusing the stored id keeps one group row per owner mobile and room.
				groupEntity.setId(storedGroup.getId());
				groupDao.updateGroup(groupEntity);
			}
		}
	}
}
