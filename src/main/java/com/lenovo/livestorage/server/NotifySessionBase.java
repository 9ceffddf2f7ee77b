/*
 * Base for server notifications: subclasses parse the body in parseNotifyData, and sendFeedback
 * asks the server to send the acknowledgement frame that toRequestBytes builds from the stored
 * sequence id and cmdId.
 */
package com.lenovo.livestorage.server;

import com.lenovo.livestorage.util.AESEncode;

/** A notification from the server; its feedback is a frame with the server's seq, the same cmdId and no body. */
public abstract class NotifySessionBase extends SessionBase {

	private int mSequenceId;

	public NotifySessionBase() {
		super(null);
	}

	public void setSequenceId(int sequenceId) {
		mSequenceId = sequenceId;
	}

	@Override
	public int getSequenceId() {
		return mSequenceId;
	}

	public abstract boolean parseNotifyData(BinaryInputStream in);

	public void sendFeedback() {
		mServer.sendNotifyFeedback(this);
	}

	@Override
	public byte[] toRequestBytes() {
		BinaryOutputStream payload = new BinaryOutputStream();
		payload.writeInt(mSequenceId);
		payload.writeInt(getCmdId());
		byte[] content = AESEncode.aesEncrypt(payload.toArrayBytes());
		if (content == null) {
			return null;
		}
		BinaryOutputStream out = new BinaryOutputStream();
		out.writeInt(0x6C697665);
		// The length counts everything after itself, which is two 4-byte ints plus the cipher
		// text, so 16 encrypted bytes give length 24 and a 32-byte frame.
		out.writeInt(8 + content.length);
		out.writeInt(1);
		out.writeInt(content.length);
		out.writeBytes(content);
		return out.toArrayBytes();
	}
}
