/*
 * Fills caller-supplied bean objects from a BinaryInputStream and writes a FileInfo back to a
 * BinaryOutputStream. The order of statements in each method is the wire layout: reading one field
 * too many or too few shifts every following read, including reads for the next record in the same
 * stream. String arrays are encoded as an int count followed by that many strings.
 * parseFileInfoToData writes exactly the sequence parseDataToFileInfo reads, so a FileInfo
 * survives a round trip through the two.
 */
package com.lenovo.livestorage.server.utils;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;
import com.lenovo.livestorage.server.bean.RecentUpLoadInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.bean.UploadFileInfo;

public class ParseDataUtil {

	// 解析数据
	public static void parseDataToFileInfo(BinaryInputStream data,
			FileInfo fileInfo) {
		// Reads 18 fields; the four counters at the end must stay last to match
		// parseFileInfoToData.
		fileInfo.fileType = data.readInt();
		fileInfo.fileName = data.readString();
		fileInfo.size = data.readLong();
		fileInfo.clientId = data.readString();
		fileInfo.createTime = data.readLong();
		fileInfo.uploadTime = data.readLong();
		fileInfo.fileUrl = data.readString();
		fileInfo.thumbnailUrl = data.readString();
		fileInfo.duration = data.readLong();
		fileInfo.album = data.readString();
		fileInfo.artist = data.readString();
		fileInfo.filePath = data.readString();
		fileInfo.frame = data.readString();
		fileInfo.fileMD5 = data.readString();
		fileInfo.peopleCount = data.readInt();
		fileInfo.childrenCount = data.readInt();
		fileInfo.sceneryMode = data.readInt();
		fileInfo.petCount = data.readInt();
		LogUtil.d("liyi", "fileInfo: " + fileInfo.toString());

	}

	/**
	 * Mirror of parseDataToFileInfo: a field added to one must be added to the other at the same
	 * position, with the same int, long or string width.
	 */
	public static void parseFileInfoToData(FileInfo fileInfo,
			BinaryOutputStream data) {
		data.writeInt(fileInfo.fileType);
		data.writeString(fileInfo.fileName);
		data.writeLong(fileInfo.size);
		data.writeString(fileInfo.clientId);
		data.writeLong(fileInfo.createTime);
		data.writeLong(fileInfo.uploadTime);
		data.writeString(fileInfo.fileUrl);
		data.writeString(fileInfo.thumbnailUrl);
		data.writeLong(fileInfo.duration);
		data.writeString(fileInfo.album);
		data.writeString(fileInfo.artist);
		data.writeString(fileInfo.filePath);
		data.writeString(fileInfo.frame);
		data.writeString(fileInfo.fileMD5);
		data.writeInt(fileInfo.peopleCount);
		data.writeInt(fileInfo.childrenCount);
		data.writeInt(fileInfo.sceneryMode);
		data.writeInt(fileInfo.petCount);
	}

	public static void parseDataToGroupInfo(BinaryInputStream data,
			GroupInfo groupInfo) {
		// Three fields only, with no logging, unlike the other readers.
		groupInfo.groupId = data.readString();
		groupInfo.groupName = data.readString();
		groupInfo.fileNum = data.readInt();
	}

	public static void parseDataToClientInfo(BinaryInputStream data,
			ClientInfo clientInfo) {

		clientInfo.id = data.readString();
		clientInfo.clientType = data.readInt();
		clientInfo.clientName = data.readString();
		clientInfo.clientAutoBackupDir = data.readString();

		// 从数据流取出数组
		int count = data.readInt();
		// A count of zero or below leaves the array null rather than empty, and reads no strings.
		// For example, count 2 reads two strings before clientFileTotal, while count 0 goes
		// straight to clientFileTotal and stores null.
		String clientExpBackupDirs[] = null;
		if (count > 0) {
			clientExpBackupDirs = new String[count];
			for (int i = 0; i < count; i++) {
				clientExpBackupDirs[i] = data.readString();
			}
		}
		clientInfo.clientExpBackupDir = clientExpBackupDirs;
		clientInfo.clientFileTotal = data.readInt();
		clientInfo.clientUpdateTime = data.readLong();
		LogUtil.d("ClientInfo", "ClientInfo : " + clientInfo.toString());
	}

	public static void parseDataToRecentUpLoadInfo(BinaryInputStream data,
			RecentUpLoadInfo fileInfo) {
		// Five fields; recentTime is the only long.
		fileInfo.filePath = data.readString();
		fileInfo.fileType = data.readInt();
		fileInfo.fileNum = data.readInt();
		fileInfo.totalCount = data.readInt();
		fileInfo.recentTime = data.readLong();
		LogUtil.d("glg", "RecentUpLoadInfo : " + fileInfo.toString());
	}

	public static void parseDataToServerInfo(BinaryInputStream data,
			ServerInfo serverInfo) {
		serverInfo.serverUUID = data.readString();
		serverInfo.serviceName = data.readString();
		// hasPinCode is stored as the raw int, not converted to a boolean.
		serverInfo.hasPinCode = data.readInt();
		serverInfo.serverAutoBackupDir = data.readString();
		// 从数据流取出数组
		int count = data.readInt();
		// Same rule as for clients: a count of zero or below yields null.
		String serverExpBackupDirs[] = null;
		if (count > 0) {
			serverExpBackupDirs = new String[count];
			for (int i = 0; i < count; i++) {
				serverExpBackupDirs[i] = data.readString();
			}
		}
		serverInfo.serverExpBackupDir = serverExpBackupDirs;

		// The share-dir list follows the backup-dir list immediately and reuses count. Counts 1
		// then 0 give a one-element serverExpBackupDir and a null serverShareDir.
		count = data.readInt();
		String serverShareDirs[] = null;
		if (count > 0) {
			serverShareDirs = new String[count];
			for (int i = 0; i < count; i++) {
				serverShareDirs[i] = data.readString();
			}
		}
		serverInfo.serverShareDir = serverShareDirs;
	}

	public static void parseDataToUploadFileInfo(BinaryInputStream data,
			UploadFileInfo fileInfo) {
		fileInfo.oldName = data.readString();
		fileInfo.newName = data.readString();
		fileInfo.status = data.readInt();
		fileInfo.token = data.readString();
		fileInfo.fileId = data.readString();
		LogUtil.d("liyi", "UploadFileInfo: " + fileInfo.toString());
	}
}
