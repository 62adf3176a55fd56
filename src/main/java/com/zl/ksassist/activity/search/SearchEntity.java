/*
 * Holds one question's id and stored content, and turns the content into text on each getContent
 * call. For the new database format, the content comes back through a default-charset byte round
 * trip. Otherwise it is Base64-decoded, decrypted with BlowFish into an equally sized buffer and
 * read as GBK, falling back to the stored text if GBK is unsupported.
 */
package com.zl.ksassist.activity.search;

import android.util.Base64;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.blowfish.BlowFish;

import java.io.UnsupportedEncodingException;

public class SearchEntity {

	private int id;
	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		if (MainApplication.getInstance().isNewDb()) {
			String data = "";
			try {
				data = new String(content.getBytes());
			} catch (Exception e) {

			}
			return data;
		} else {
			byte[] dat = Base64.decode(content, Base64.DEFAULT);
			byte[] dd = new byte[dat.length];
			BlowFish.instance.decrypt(dat, dat.length, dd);
			String data = "";
			try {
				data = new String(dd, "GBK");
			} catch (UnsupportedEncodingException e) {
				data = content;
				e.printStackTrace();
			}
			return data;
		}

	}

	public void setContent(String content) {
		this.content = content;
	}

}
