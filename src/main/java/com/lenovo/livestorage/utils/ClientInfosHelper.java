/*
 * Keeps an in-memory list of client records in one lazily created shared instance, and turns
 * server storage paths into display paths. setClientsInfo stores the caller's list by reference,
 * so insertOrUpdateClientInfo and reset change that same list, and inserts do nothing until a list
 * has been set. getShowPath strips a known backup root from a path and swaps the client id that
 * follows for the client's name.
 */
package com.lenovo.livestorage.utils;

import android.text.TextUtils;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;

import java.util.List;

public class ClientInfosHelper {
	
	private static ClientInfosHelper helper = null;
	private List<ClientInfo> clientsInfo;
	private final String TAG="ClientInfosHelper";
	
	private ClientInfosHelper() {
		
	}
	
	public static ClientInfosHelper getInstance(){
		// Created on the first call; later calls return the same object.
		if(helper == null){
			helper = new ClientInfosHelper();
		}
		
		return helper;
	}
	
	public List<ClientInfo> getClientsInfo() {
		return clientsInfo;
	}

	public void setClientsInfo(List<ClientInfo> clientsInfo) {
		LogUtil.d(TAG, "setClientsInfo -- " + clientsInfo);
		this.clientsInfo = clientsInfo;
	}
	
	public void insertOrUpdateClientInfo(ClientInfo clientInfo) {
		LogUtil.d(TAG, "addClientInfo -- " + clientInfo);
		// Does nothing when no list has been set yet.
		if(clientsInfo != null){
			
			// The old entry with the same id is removed and the new one appended, so an updated
			// client moves to the end of the list.
			ClientInfo temp = getClientInfoById(clientInfo.id);
			if(temp != null){
				clientsInfo.remove(temp);
			}
			
			clientsInfo.add(clientInfo);
		}
	}
	
	/**
	 * 根据ClientId获得其对应的Client信息
	 * @param id
	 * @return
	 */
	public ClientInfo getClientInfoById(String id) {
		// Returns the first entry whose id matches. A null id, a null or empty list, or no match
		// gives null; null entries are skipped.
		if(id != null && clientsInfo != null && clientsInfo.size() != 0){
			for(ClientInfo temp : clientsInfo){
				if(temp != null && TextUtils.equals(id, temp.id)){
					return temp;
				}
			}
		}
		return null;
	}
	
	/**
	 * 根据设备uuid获取设备名称
	 * @param clientId
	 * @return
	 */
	public String getClientnameByid(String clientId) {
		// Stays null when the id is null or unknown.
		String res = null;
		if (clientId != null && clientsInfo != null
				&& clientsInfo.size() != 0) {
			ClientInfo temp = getClientInfoById(clientId);
			if (temp != null) {
				res = temp.clientName;
			}
		}
		return res;
	}
	
	public void reset(){
		if(clientsInfo != null){
			// Clears in place and keeps the list object, so later inserts still work.
			clientsInfo.clear();
		}
	}
	
	public String getShowPath(String path) {
		LogUtil.d(TAG, "getShowPath path="+path);
		String result = path;
		ServerInfo serverInfo = LiveStorageApplication.getInstance().getServerInfo();
		// Without server info the path is returned unchanged.
		if (serverInfo == null) {
			return path;
		}
		String serverAutoBackupDir = serverInfo.serverAutoBackupDir;
		String[] serverExpBackupDir = serverInfo.serverExpBackupDir;
		String remaindPath = null;
		
		LogUtil.d(TAG, "getShowPath serverAutoBackupDir="+serverAutoBackupDir+" ; "+serverExpBackupDir);
		
		// The auto-backup root is tried first; the extra backup roots are searched only when it
		// does not match.
		if(serverAutoBackupDir != null && path.startsWith(serverAutoBackupDir)){
			result = serverAutoBackupDir;
			remaindPath = path.substring(serverAutoBackupDir.length());
		}
		
		LogUtil.d(TAG, "1 getShowPath result="+result+" clientPath="+remaindPath);
		
		if(remaindPath != null || serverExpBackupDir!=null){
			// remaindPath is tested first, so the array is read only when the auto root did not
			// match; in that case the enclosing condition guarantees the array is non-null. The
			// first matching root wins.
			for(int i = 0; remaindPath == null && i < serverExpBackupDir.length; ++i){
				if(path.startsWith(serverExpBackupDir[i])){
					result = serverExpBackupDir[i];
					remaindPath = path.substring(serverExpBackupDir[i].length());
					break;
				}
			}
			
			LogUtil.d(TAG, "2 getShowPath result="+result+" clientPath="+remaindPath);
		
			if(remaindPath != null && clientsInfo != null){
				for(ClientInfo client : clientsInfo){
					// Example: path "/bk/c1/a.jpg" with root "/bk" leaves "/c1/a.jpg"; a client
					// with id "c1" and name "Phone" turns it into "/Phone/a.jpg", giving
					// "/bk/Phone/a.jpg".
					if(client != null && remaindPath.startsWith("/" + client.id)){
						// String.replace swaps every occurrence of the id in the remainder, not
						// only the leading one.
						remaindPath = remaindPath.replace(client.id, client.clientName);
						result += remaindPath;
						path = result;
						return path;
					}
				}
				
				LogUtil.d(TAG, "3 getShowPath result="+result+" clientPath="+remaindPath);
			}
		}else {
			LogUtil.d(TAG, "clientPath = null " + " ,path =  " +path
					+", serverAutoBackupDir = "+serverAutoBackupDir);
		}
		
		// Reached when no root or no client matches; the caller gets the original path.
		return path;
	}
}
