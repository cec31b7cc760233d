/*
 * Settings for one app update, filled in through the nested Builder and carried between components
 * as a Parcelable. Fields are set only by Builder setters or the Parcel constructor, and getters
 * read them back. The exception is the file name and path getters, which fill in a default the
 * first time they find the field empty. Parceling writes and reads the same fields in one fixed
 * order.
 */
package cn.midedor.checkupdate;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.midedor.core.utils.FileUtil;

public class CheckUpdateOption implements Parcelable {

	/**
	 * 应用程序的名称
	 */
	private String appName;

	/**
	 * 新版本的大小
	 */
	private String newAppSize;

	/**
	 * 新版本的版本号
	 */
	private String newAppVersionCode;

	/**
	 * 新版本的版本名称
	 */
	private String newAppVersionName;

	/**
	 * 新版本的升级介绍
	 */
	private String newAppUpdateDesc;

	/**
	 * 新版本的发布时间
	 */
	private String newAppReleaseTime;

	/**
	 * 新版本的下载链接
	 */
	private String newAppUrl;

	/**
	 * 是否强制更新
	 */
	private boolean forceUpdate;

	/**
	 * 新版本apk的存放路径
	 */
	private String filePath;

	/**
	 * 新版本apk的存放名称
	 */
	private String fileName;

	/**
	 * notification的图标
	 */
	private int notificationIconResId;

	/**
	 * notification的Title
	 */
	private String notificationTitle;

	/**
	 * notification的内容
	 */
	private String notificationContent;

	/**
	 * 升级对话框的背景图片地址
	 */
	private String imageUrl;

	/**
	 * 升级对话框的背景图片资源id[res]
	 */
	private int imageResId;

	/**
	 * 缓存apk文件的有效时间
	 */
	private long cacheTime;

	/**
	 * apk文件缓存完成之后，距离现在的时间
	 */
	private long apkIPTime;

	/**
	 * Private, so outside code obtains an instance only through Builder or CREATOR.
	 */
	private CheckUpdateOption() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
	 * reordering a field on one side without the other shifts every later value.
	 */
	protected CheckUpdateOption(Parcel in) {
		appName = in.readString();
		newAppSize = in.readString();
		newAppVersionCode = in.readString();
		newAppVersionName = in.readString();
		newAppUpdateDesc = in.readString();
		newAppReleaseTime = in.readString();
		newAppUrl = in.readString();
		// The boolean travels as one byte, and any non-zero value reads as true.
		forceUpdate = in.readByte() != 0;
		filePath = in.readString();
		fileName = in.readString();
		notificationIconResId = in.readInt();
		notificationTitle = in.readString();
		notificationContent = in.readString();
		imageUrl = in.readString();
		imageResId = in.readInt();
		cacheTime = in.readLong();
		apkIPTime = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the raw fields rather than the getters. A file name or path that was never
		// derived therefore goes out as null and is derived again by the receiving copy's getter.
		dest.writeString(appName);
		dest.writeString(newAppSize);
		dest.writeString(newAppVersionCode);
		dest.writeString(newAppVersionName);
		dest.writeString(newAppUpdateDesc);
		dest.writeString(newAppReleaseTime);
		dest.writeString(newAppUrl);
		dest.writeByte((byte) (forceUpdate ? 1 : 0));
		dest.writeString(filePath);
		dest.writeString(fileName);
		dest.writeInt(notificationIconResId);
		dest.writeString(notificationTitle);
		dest.writeString(notificationContent);
		dest.writeString(imageUrl);
		dest.writeInt(imageResId);
		dest.writeLong(cacheTime);
		dest.writeLong(apkIPTime);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Used by Android to rebuild instances from a Parcel; createFromParcel delegates to the Parcel
	 * constructor.
	 */
	public static final Creator<CheckUpdateOption> CREATOR = new Creator<CheckUpdateOption>() {
		@Override
		public CheckUpdateOption createFromParcel(Parcel in) {
			return new CheckUpdateOption(in);
		}

		@Override
		public CheckUpdateOption[] newArray(int size) {
			return new CheckUpdateOption[size];
		}
	};

	public long getApkIPTime() {
		return apkIPTime;
	}

	public String getAppName() {
		return appName;
	}

	public long getCacheTime() {
		return cacheTime;
	}

	/**
	 * When no name was set, derives one from newAppUrl through FileUtil.getFileName and stores it.
	 * Later calls return the stored value even if the URL changes afterwards.
	 */
	public String getFileName() {
		if (TextUtils.isEmpty(fileName)) {
			fileName = FileUtil.getFileName(newAppUrl);
		}
		return fileName;
	}

	public String getFilePath() {
		// Same lazy default as the file name: an empty path is replaced once by FileUtil's
		// external path for "update" and then kept.
		if (TextUtils.isEmpty(filePath)) {
			filePath = FileUtil.getAppExternalFilePath("update");
		}
		return filePath;
	}

	public int getImageResId() {
		return imageResId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getNewAppReleaseTime() {
		return newAppReleaseTime;
	}

	public String getNewAppSize() {
		return newAppSize;
	}

	public String getNewAppUpdateDesc() {
		return newAppUpdateDesc;
	}

	public String getNewAppUrl() {
		return newAppUrl;
	}

	public String getNewAppVersionCode() {
		return newAppVersionCode;
	}

	public String getNewAppVersionName() {
		return newAppVersionName;
	}

	public String getNotificationContent() {
		return notificationContent;
	}

	public int getNotificationIconResId() {
		return notificationIconResId;
	}

	public String getNotificationTitle() {
		return notificationTitle;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	/**
	 * Holds one option instance for its whole life. build returns that same object, so setters
	 * called after build still change the returned option.
	 */
	public static class Builder {

		private CheckUpdateOption option = new CheckUpdateOption();

		public CheckUpdateOption build() {
			return option;
		}

		public Builder setApkIPTime(long apkIPTime) {
			option.apkIPTime = apkIPTime;
			return this;
		}

		public Builder setAppName(String appName) {
			option.appName = appName;
			return this;
		}

		public Builder setCacheTime(long cacheTime) {
			option.cacheTime = cacheTime;
			return this;
		}

		public Builder setFileName(String fileName) {
			option.fileName = fileName;
			return this;
		}

		public Builder setFilePath(String filePath) {
			option.filePath = filePath;
			return this;
		}

		public Builder setImageResId(int imgId) {
			option.imageResId = imgId;
			return this;
		}

		public Builder setImageUrl(String url) {
			option.imageUrl = url;
			return this;
		}

		public Builder setIsForceUpdate(boolean isForceUpdate) {
			option.forceUpdate = isForceUpdate;
			return this;
		}

		public Builder setNewAppReleaseTime(String time) {
			option.newAppReleaseTime = time;
			return this;
		}

		public Builder setNewAppSize(String size) {
			option.newAppSize = size;
			return this;
		}

		public Builder setNewAppUpdateDesc(String desc) {
			option.newAppUpdateDesc = desc;
			return this;
		}

		public Builder setNewAppUrl(String url) {
			option.newAppUrl = url;
			return this;
		}

		public Builder setNewAppVersionCode(String code) {
			option.newAppVersionCode = code;
			return this;
		}

		public Builder setNewAppVersionName(String name) {
			option.newAppVersionName = name;
			return this;
		}

		public Builder setNotificationContent(String content) {
			option.notificationContent = content;
			return this;
		}

		public Builder setNotificationIconResId(int iconResId) {
			option.notificationIconResId = iconResId;
			return this;
		}

		public Builder setNotificationTitle(String title) {
			option.notificationTitle = title;
			return this;
		}

		/**
		 * Replaces the target object, so later setters modify the passed option directly instead
		 * of a fresh one.
		 */
		public Builder setOption(CheckUpdateOption option) {
			this.option = option;
			return this;
		}
	}
}
