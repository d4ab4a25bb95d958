/*
 * Describes one download (url, display name, type, priority, target component, saved-file path)
 * and travels as a Parcelable inside download-state broadcasts. Ids come from a static counter
 * starting at NotiManager.ID_BASE and double as notification ids; flush() steps that counter back
 * when a request is rejected. equals and hashCode treat two infos as one download when type and
 * url match, except that all DOWNLOAD_TYPE_RUI infos count as one. As a result, DownloadManager's
 * task map holds at most one such download.
 */
package com.calvafen.launcher.common.download;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvafen.launcher.common.NotiManager;
import com.calvafen.launcher.common.utils.FileUtil;

import java.io.File;
import java.io.IOException;

public class DownloadInfo implements Parcelable {

    public int id = 0;
    public CharSequence name = "";
    public String downloadUrl = "";
    public int progress = 0;
    public ComponentName component;
    public String content;

    int priority = CallableTask.PRIORITY_NORMAL;
    int type;
    float totalSize = 0;
    float downloadSize = 0;

    private static int sCounter = NotiManager.ID_BASE;

    private DownloadInfo(final Parcel source) {
        // Skips the leading 1 that writeToParcel always writes; fields must be read in exactly the
        // order they are written.
        source.readInt();
        id = source.readInt();
        // A nonzero flag means writeToParcel wrote a value; otherwise the field keeps its default.
        if (source.readInt() != 0) {
            name = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
        }
        if (source.readInt() != 0) {
            component = ComponentName.CREATOR.createFromParcel(source);
        }
        downloadUrl = source.readString();
        progress = source.readInt();
        priority = source.readInt();
        type = source.readInt();
        totalSize = source.readFloat();
        downloadSize = source.readFloat();
        content = source.readString();
    }

    /**
     * Copies only id, url, name, type, priority and component; progress, sizes and content keep
     * their defaults, and no new id is drawn.
     */
    public DownloadInfo(DownloadInfo info) {
        this.id = info.id;
        this.downloadUrl = info.downloadUrl;
        this.name = info.name;
        this.type = info.type;
        this.priority = info.priority;
        this.component = info.component;
    }

    /**
     * create a {@link DownloadInfo}, auto assign a id
     *
     * @param url
     */
    DownloadInfo(String url) {
        downloadUrl = url;
        identity();
    }

    private DownloadInfo(CharSequence title, String url) {
        this(url);
        name = title;
    }

    public DownloadInfo(CharSequence title, String url, int type) {
        this(title, url);
        this.type = type;
        // Priority follows the type via DownloadManager.getPriority, e.g. DOWNLOAD_TYPE_APK gives
        // CallableTask.PRIORITY_NORMAL (5).
        priority = DownloadManager.getPriority(type);
    }

    public DownloadInfo(CharSequence title, String url, int type,
                        ComponentName component) {
        this(title, url);
        this.type = type;

        priority = DownloadManager.getPriority(type);
        this.component = component;
    }

    /**
     * Each call advances the counter shared by all infos, so two infos built one after another get
     * consecutive ids.
     */
    public void identity() {
        id = sCounter++;
    }

    /**
     * Steps the shared counter back by one and leaves this info's id as it is, so the next
     * identity() returns that number again, provided none was drawn since.
     */
    public void flush() {
        --sCounter;
    }

    /**
     * Only the file-backed types (APK and RUI) get a content path, and getContent() can return a
     * file only after this has run.
     */
    public void initContent() throws IOException {
        switch (type) {
            case DownloadManager.DOWNLOAD_TYPE_APK:
            case DownloadManager.DOWNLOAD_TYPE_RUI:
                content = FileUtil.getDownloadFile(downloadUrl,
                        name.toString()).getPath();
                break;

            default:
                break;
        }
    }

    public Object getContent() {
        Object obj = null;

        switch (type) {
            case DownloadManager.DOWNLOAD_TYPE_APK:
            case DownloadManager.DOWNLOAD_TYPE_RUI:
                // With content unset the result is null, as it is for every other type.
                if (null != content)
                    obj = new File(content);
                break;

            default:
                break;
        }

        return obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Leading marker that the Parcel constructor reads and discards.
        dest.writeInt(1);

        dest.writeInt(id);
        if (null != name) {
            dest.writeInt(1);
            TextUtils.writeToParcel(name, dest, flags);
        } else {
            dest.writeInt(0);
        }
        if (null != component) {
            dest.writeInt(1);
            ComponentName.writeToParcel(component, dest);
        } else {
            dest.writeInt(0);
        }

        dest.writeString(downloadUrl);
        dest.writeInt(progress);
        dest.writeInt(priority);
        dest.writeInt(type);
        dest.writeFloat(totalSize);
        dest.writeFloat(downloadSize);

        dest.writeString(content);
    }

    @Override
    public boolean equals(Object o) {
        if (null == o)
            return false;

        if (this == o)
            return true;

        if (o instanceof DownloadInfo) {

            // An RUI argument equals any info of the same type whatever its url, so both sides
            // being RUI is enough for true.
            if (((DownloadInfo) o).type == DownloadManager.DOWNLOAD_TYPE_RUI)
                return this.type == ((DownloadInfo) o).type;

            return (this.type == ((DownloadInfo) o).type)
                    && (this.downloadUrl
                    .equals(((DownloadInfo) o).downloadUrl));
        }

        return false;
    }

    @Override
    public int hashCode() {
        int result = 17;

        result = 31 * result + type;
        // Leaving the url out for RUI keeps hashCode consistent with equals: any RUI info hashes
        // to 31*17+1 = 528.
        if (type != DownloadManager.DOWNLOAD_TYPE_RUI)
            result = 31 * result + ((null == downloadUrl) ? 0 : downloadUrl.hashCode());

        return result;
    }

    @Override
    public String toString() {
        return "[type=" + type + "\nurl=" + downloadUrl + "]";
    }

    public String dump() {
        StringBuilder sb = new StringBuilder();

        sb.append("[\n");
        sb.append("id = ").append(id).append("\n");
        sb.append(" component = ").append(component).append("\n");
        sb.append(" name = ").append(name).append("\n");
        sb.append(" url = ").append(downloadUrl).append("\n");
        sb.append(" type=").append(type).append("\n");
        sb.append(" content=").append(content).append("\n");
        sb.append("]");

        return sb.toString();
    }

    /**
     * Required by Parcelable; rebuilds an info through the private Parcel constructor, which draws
     * no new id.
     */
    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {

        @Override
        public DownloadInfo createFromParcel(Parcel source) {
            return new DownloadInfo(source);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

	/**
	 * Returns content unchanged; for APK and RUI this is the path initContent stored.
	 */
	public String getPath() {
		return content;
	}
}
