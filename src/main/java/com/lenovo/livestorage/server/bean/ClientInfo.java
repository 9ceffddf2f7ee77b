/*
 * Holds one client device's backup settings and file count and carries them across Android
 * Parcels. writeToParcel and createFromParcel must keep the same order: id, type, name,
 * auto-backup directory, a count followed by the extra directory array, file total, and update
 * time.
 */
package com.lenovo.livestorage.server.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ClientInfo implements Parcelable {
    /**
     * These are the values used for clientType; nothing in this class checks that the field holds
     * one of them.
     */
    public static final int CLIENT_TYPE_PC = 0;
    public static final int CLIENT_TYPE_ANDROID = 1;
    public static final int CLIENT_TYPE_IPHONE = 2;

    /**
     * The fields are public and are set either directly or through the constructors. The two
     * shorter constructors leave clientFileTotal and clientUpdateTime at 0, and the five-argument
     * one also leaves clientFileTotal at 0.
     */
    public String id;
    public int clientType;
    public String clientName;
    public String clientAutoBackupDir;
    /**
     * This field may be null; toString prints it through Arrays.toString, which accepts null.
     */
    public String[] clientExpBackupDir;
    public int clientFileTotal;
    public long clientUpdateTime;

    /**
     * Leaves every field at its Java default: null strings and array, and zero numbers.
     */
    public ClientInfo() {
    }

    public ClientInfo(String id, int clientType,
            String clientName, String clientAutoBackupDir,
            String[] clientExpBackupDir) {
        this.id = id;
        this.clientType = clientType;
        this.clientName = clientName;
        this.clientAutoBackupDir = clientAutoBackupDir;
        this.clientExpBackupDir = clientExpBackupDir;
    }

    public ClientInfo(String id, int clientType,
            String clientName, String autoBackupDir,
            String[] clientExpBackupDir, int clientFileTotal) {
        this.id = id;
        this.clientType = clientType;
        this.clientName = clientName;
        this.clientAutoBackupDir = autoBackupDir;
        this.clientExpBackupDir = clientExpBackupDir;
        this.clientFileTotal = clientFileTotal;
    }

    public ClientInfo(String id, int clientType,
            String clientName, String autoBackupDir,
            String[] clientExpBackupDir, int clientFileTotal,
            long clientUploadTime) {
        this.id = id;
        this.clientType = clientType;
        this.clientName = clientName;
        this.clientAutoBackupDir = autoBackupDir;
        this.clientExpBackupDir = clientExpBackupDir;
        this.clientFileTotal = clientFileTotal;
        this.clientUpdateTime = clientUploadTime;
    }
    
    /**
     * Rebuilds a ClientInfo in the order writeToParcel wrote it, always through the seven-argument
     * constructor.
     */
    public static final Parcelable.Creator<ClientInfo> CREATOR = new Creator<ClientInfo>() {
        
        @Override
        public ClientInfo[] newArray(int size) {
            return new ClientInfo[size];
        }
        
        @Override
        public ClientInfo createFromParcel(Parcel source) {
            String _id = source.readString();
            int _clientType = source.readInt();
            String _clientName = source.readString();
            String _clientAutoBackupDir = source.readString();
            String[] _clientExpBackupDir = null;
            // The count written before the array sets the size of the array that readStringArray
            // fills. A count of 0 leaves the field null, so an empty array written by
            // writeToParcel comes back as null rather than as a zero-length array.
            int length = source.readInt();
            if(length > 0){
                _clientExpBackupDir = new String[length];
                source.readStringArray(_clientExpBackupDir);
            }
            int _clientFileTotal = source.readInt();
            long _clientUploadTime = source.readLong();
            
            return new ClientInfo(_id, _clientType, _clientName, _clientAutoBackupDir, _clientExpBackupDir, _clientFileTotal, _clientUploadTime);
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(clientType);
        dest.writeString(clientName);
        dest.writeString(clientAutoBackupDir);
        // A null or empty array is written as count 0 with no array after it. createFromParcel
        // relies on this to skip readStringArray.
        if(clientExpBackupDir == null || clientExpBackupDir.length == 0){
            dest.writeInt(0);
        } else {
            dest.writeInt(clientExpBackupDir.length);
            dest.writeStringArray(clientExpBackupDir);
        }
        dest.writeInt(clientFileTotal);
        // The time is written last as a long; createFromParcel reads it last into the
        // clientUploadTime parameter, which fills clientUpdateTime.
        dest.writeLong(clientUpdateTime);
    }

    /**
     * The text labels clientUpdateTime as clientUploadTime.
     */
    @Override
    public String toString() {
        return "ClientInfo [id=" + id + ", clientType=" + clientType + ", clientName=" + clientName
                + ", clientAutoBackupDir=" + clientAutoBackupDir + ", clientExpBackupDir="
                + Arrays.toString(clientExpBackupDir) + ", clientFileTotal=" + clientFileTotal
                + ", clientUploadTime=" + clientUpdateTime + "]";
    }

}
