/*
 * Stores small app state in MIDP record stores: a "no remind" flag, a pending upgrade URL, and
 * serialized channel records. The flag and URL methods each open their store, read or write record
 * 1 (SINGLETON_ID), and close the store in finally. The channel methods share the static
 * rsChannel, which openChannelStore must open before addChannel, setChannel, getChannel,
 * getChannelImage or getAllChannels can do anything, and which closeChannelStore releases. Errors
 * are logged or printed and swallowed, so callers get false, null or an empty array instead of an
 * exception.
 */
package com.sonyericsson.tvm.rms;

import com.sonyericsson.tvm.log.Log;
import com.sonyericsson.tvm.ui.item.Channel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordManager {
	/**
	 * Every member is static, so no instances are made.
	 */
	private RecordManager() {
	}

	private static final String RS_CHANNEL_ID = "channel";

	private static final String RS_REMIND_ID = "Remind";

	/**
	 * In a newly created MIDP record store the first added record gets ID 1, so the single stored
	 * value is read and written under this ID.
	 */
	private static final int SINGLETON_ID = 1;

	/**
	 * Static so readNoRemind can use the store that getNoRemind or setNoRemind has just opened.
	 */
	private static RecordStore rsNoRemind;

	private static final String RS_UPGRADE_ID = "Upgrade";

	private static RecordStore rsUpgrade;

	private static RecordStore rsChannel;

	public static boolean getNoRemind() {
		boolean ret = false;
		byte[] strByte = null;
		try {
			// Opening with create=true makes an empty store on first use, so a missing setting
			// reads as false.
			rsNoRemind = RecordStore.openRecordStore(RS_REMIND_ID, true);
			strByte = readNoRemind();
			if (strByte != null) {
				DataInputStream is = new DataInputStream(
						new ByteArrayInputStream(strByte));
				ret = is.readBoolean();
				is.close();
				is = null;
			}
		} catch (Exception e) {
			Log.error(e.toString());
		} finally {
			try {
				if (rsNoRemind != null) {
					rsNoRemind.closeRecordStore();
				}
			} catch (Exception e) {

			}
		}
		return ret;
	}

	/**
	 * Any record in the Upgrade store means a URL was saved by setUpgradeUrl and not yet removed
	 * by deleteUpgradeUrl.
	 */
	public static boolean updateAvailable() {
		try {
			rsUpgrade = RecordStore.openRecordStore(RS_UPGRADE_ID, true);
			if (rsUpgrade != null && rsUpgrade.getNumRecords() > 0) {
				return true;
			}
		} catch (Exception e) {
			Log.error(e.toString());
			return false;
		} finally {
			if (rsUpgrade != null) {
				try {
					rsUpgrade.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Nulling the reference keeps the finally block in deleteUpgradeUrl from closing
				// this store a second time.
				rsUpgrade = null;
			}
		}
		return false;
	}

	public static String getUpgradeUrl() {
		String url = null;
		DataInputStream is = null;
		try {
			rsUpgrade = RecordStore.openRecordStore(RS_UPGRADE_ID, true);
			if (rsUpgrade != null && rsUpgrade.getNumRecords() > 0) {
				byte[] buff = readUpgradeUrl();
				if (buff != null) {
					is = new DataInputStream(new ByteArrayInputStream(buff));
					// Reads the length-prefixed string that setUpgradeUrl wrote with writeUTF.
					url = is.readUTF();
					Log.debug("get" + url);
				} else {
					Log.debug("get null url");
				}
			}
		} catch (Exception e) {
			Log.error(e.toString());
			return url;
		} finally {
			if (rsUpgrade != null) {
				try {
					rsUpgrade.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
				}
				rsUpgrade = null;
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				is = null;
			}
		}
		return url;
	}

	public static void deleteUpgradeUrl() {
		try {
			// Deleting the whole store makes updateAvailable return false and getUpgradeUrl return
			// null until a new URL is set.
			RecordStore.deleteRecordStore(RS_UPGRADE_ID);
		} catch (Exception e) {
			Log.error(e.toString());
			return;
		} finally {
			if (rsUpgrade != null) {
				try {
					rsUpgrade.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
				}
				rsUpgrade = null;
			}

		}
	}

	private static byte[] readUpgradeUrl()
			throws RecordStoreNotOpenException, RecordStoreException {
		byte[] strByte = null;
		try {
			// Needs rsUpgrade to be open; a missing record 1 is logged and yields null.
			strByte = rsUpgrade.getRecord(SINGLETON_ID);
		} catch (InvalidRecordIDException e) {
			Log.error(e.toString());
		}
		return strByte;
	}

	/**
	 * Each call appends a record, and getUpgradeUrl reads only record 1, so a new URL is read back
	 * only after deleteUpgradeUrl has removed the old store.
	 */
	public static void setUpgradeUrl(String url) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream writer = new DataOutputStream(os);

		try {
			Log.debug(url);
			rsUpgrade = RecordStore.openRecordStore(RS_UPGRADE_ID, true);
			writer.writeUTF(url);
			writer.flush();
			byte[] bytes = os.toByteArray();

			// writeUTF adds a 2-byte length before the text, so a 4-character ASCII URL gives 6
			// bytes.
			Log.debug("bytes length: " + bytes.length);
			os = null;

			// write data into RecordStore
			rsUpgrade.addRecord(bytes, 0, bytes.length);
			Log.debug("add record");
			Log.debug("set successfully");
		} catch (Exception e) {
			Log.error(e.toString());
		} finally {
			if (rsUpgrade != null) {
				try {
					rsUpgrade.closeRecordStore();
				} catch (Exception e) {
				}
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ie) {

				}
				writer = null;
			}
		}
	}

	// remind rs record manage
	private static byte[] readNoRemind()
			throws RecordStoreNotOpenException, InvalidRecordIDException,
			RecordStoreException {
		// Null when the store is not open or holds no records, which tells setNoRemind to add
		// rather than overwrite.
		byte[] strByte = null;
		if (rsNoRemind != null) {
			if (rsNoRemind.getNumRecords() > 0) {
				strByte = rsNoRemind.getRecord(SINGLETON_ID);
			}
		}
		return strByte;
	}

	public static void setNoRemind(boolean notremind) {
		try {
			rsNoRemind = RecordStore.openRecordStore(RS_REMIND_ID, true);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			DataOutputStream writer = new DataOutputStream(os);
			// writeBoolean writes one byte, so the stored record is 1 byte long.
			writer.writeBoolean(notremind);
			// get byte array data
			byte[] bytes = os.toByteArray();
			writer.close();
			writer = null;
			byte[] tmpBytes = readNoRemind();
			// Record 1 is overwritten in place, so getNoRemind finds the value under that ID.
			if (tmpBytes != null) {
				rsNoRemind.setRecord(SINGLETON_ID, bytes, 0, bytes.length);
			} else {
				// write data into RecordStore
				rsNoRemind.addRecord(bytes, 0, bytes.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rsNoRemind != null) {
					rsNoRemind.closeRecordStore();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * methods for channel store
	 */
	public static boolean openChannelStore() {
		// The store stays open in rsChannel for the other channel calls until closeChannelStore;
		// false means it could not be opened.
		try {
			rsChannel = RecordStore.openRecordStore(RS_CHANNEL_ID, true);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public static void addChannel(byte[] buff) {
		if (rsChannel != null) {
			try {
				// Appends with the store's next record ID; does nothing when the store is not
				// open.
				rsChannel.addRecord(buff, 0, buff.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setChannel(int num, byte[] buff) {
		if (rsChannel != null) {
			try {
				// check channel
				try {
					// getRecord only checks whether ID num exists; if it does not, the data is
					// appended and gets the next free ID, which need not equal num.
					rsChannel.getRecord(num);
					rsChannel.setRecord(num, buff, 0, buff.length);
				} catch (InvalidRecordIDException ie) {
					rsChannel.addRecord(buff, 0, buff.length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static byte[] getChannel(int num) {
		if (rsChannel != null) {
			try {
				// Null when the store is not open or num is not a valid record ID.
				return rsChannel.getRecord(num);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Skips two UTF strings, a long, a boolean, and an int count of UTF strings, then reads an int image
	 * length and that many bytes. Returns null for a length of 0 or less, or on any read error.
	 */
	public static byte[] getChannelImage(int num) {
		if (rsChannel != null) {
			DataInputStream reader = null;
			try {
				// The fields are read in order, so this sequence must match the layout the channel
				// record was written with.
				byte[] data = rsChannel.getRecord(num);

				reader = new DataInputStream(new ByteArrayInputStream(data));
				reader.readUTF();
				reader.readUTF();
				reader.readLong();
				reader.readBoolean();
				int size = reader.readInt();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						reader.readUTF();
					}
				}

				size = reader.readInt();
				if (size > 0) {
					byte[] image = new byte[size];
					reader.read(image);

					return image;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ie) {

					}
				}
			}
		}

		return null;
	}

	public static void removeAllChannels() {

		// The store is closed first because MIDP does not delete a record store that is still
		// open.
		closeChannelStore();

		try {
			RecordStore.deleteRecordStore(RS_CHANNEL_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Channel[] getAllChannels() {
		if (rsChannel != null) {
			try {
				int num = rsChannel.getNumRecords();
				if (num > 0) {
					Channel[] channels = new Channel[num];

					// Assumes IDs 1 to num with no gaps: with 3 records it reads IDs 1, 2 and 3,
					// and a missing ID throws, which returns the empty array.
					for (int i = 0; i < num; i++) {
						channels[i] = Channel.deSerialize(rsChannel.getRecord(i + 1));
					}

					return channels;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return new Channel[0];
	}

	public static boolean existChannelStore() {
		try {
			// create=false makes a missing store throw, which returns false.
			rsChannel = RecordStore.openRecordStore(RS_CHANNEL_ID, false);
			if (rsChannel != null && rsChannel.getNumRecords() > 0) {
				return true;
			}

			return false;
		} catch (Exception e) {
			return false;
		} finally {
			// This also closes and nulls rsChannel, so openChannelStore has to be called again
			// before channels are read or written.
			closeChannelStore();
		}
	}

	/**
	 * rsChannel is set to null only when the close succeeds.
	 */
	public synchronized static void closeChannelStore() {
		if (rsChannel != null) {
			try {
				rsChannel.closeRecordStore();
				rsChannel = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
