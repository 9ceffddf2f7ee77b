/*
 * Holds one server's identity, name, PIN flag and backup and share directory paths, and moves them
 * across Android Parcels. writeToParcel writes the fields in a fixed order and puts a count before
 * each String array. CREATOR.createFromParcel reads them back in exactly that order, so any field
 * added to one must be added at the same position in the other. A null or empty array is written
 * as count 0 and comes back as null.
 */
package com.lenovo.livestorage.server.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerInfo implements Parcelable {

	public String serverUUID;
	public String serviceName;
	public int hasPinCode;
	public String serverAutoBackupDir;
	public String[] serverExpBackupDir;
	public String[] serverShareDir;

	public ServerInfo() {
	}

	public ServerInfo(String serverUUID, String serviceName, int hasPinCode,
			String serverAutoBackupDir, String[] serverExpBackupDir,
			String[] serverShareDir) {
		super();
		this.serverUUID = serverUUID;
		this.serviceName = serviceName;
		this.hasPinCode = hasPinCode;
		this.serverAutoBackupDir = serverAutoBackupDir;
		this.serverExpBackupDir = serverExpBackupDir;
		this.serverShareDir = serverShareDir;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serverUUID);
		dest.writeString(serviceName);
		dest.writeInt(hasPinCode);
		dest.writeString(serverAutoBackupDir);
		// Null and empty are both encoded as a lone 0, so neither comes back from a round trip as
		// an empty array.
		if (serverExpBackupDir == null || serverExpBackupDir.length == 0) {
			dest.writeInt(0);
		} else {
			dest.writeInt(serverExpBackupDir.length);
			// Parcel.writeStringArray writes its own length before the strings, so the stream
			// holds the count twice. The reader sizes its array from the first count so that
			// readStringArray's length check matches.
			dest.writeStringArray(serverExpBackupDir);
		}
		if (serverShareDir == null || serverShareDir.length == 0) {
			dest.writeInt(0);
		} else {
			dest.writeInt(serverShareDir.length);
			dest.writeStringArray(serverShareDir);
		}

	}

	@Override
	public String toString() {
		return "ServerInfo [serverUUID=" + serverUUID + ", serviceName="
				+ serviceName + ", hasPinCode=" + hasPinCode
				+ ", serverAutoBackupDir=" + serverAutoBackupDir + "]";
	}

	public static final Parcelable.Creator<ServerInfo> CREATOR = new Parcelable.Creator<ServerInfo>() {

		@Override
		public ServerInfo[] newArray(int size) {
			return new ServerInfo[size];
		}

		@Override
		public ServerInfo createFromParcel(Parcel source) {
			String serverUUID = source.readString();
			String serviceName = source.readString();
			int hasPinCode = source.readInt();
			String serverAutoBackupDir = source.readString();
			int expBackupDirCount = source.readInt();
			String[] serverExpBackupDir = null;
			// Only a positive count reads an array. With 0 nothing else was written for this
			// field, and the next int is the share directory count.
			if (expBackupDirCount > 0) {
				serverExpBackupDir = new String[expBackupDirCount];
				source.readStringArray(serverExpBackupDir);
			}

			int shareDirCount = source.readInt();
			String[] serverShareDir = null;
			if (shareDirCount > 0) {
				serverShareDir = new String[shareDirCount];
				source.readStringArray(serverShareDir);
			}

			return new ServerInfo(serverUUID, serviceName,
					hasPinCode, serverAutoBackupDir, serverExpBackupDir,
					serverShareDir);
		}
	};

}
