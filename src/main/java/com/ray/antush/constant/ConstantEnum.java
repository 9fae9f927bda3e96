package com.ray.antush.constant;

import com.ray.antush.constants.Constants;

/**
 * Version B's fixed sets: the upload buckets, the system contacts, and the kinds stored in a
 * FileInfo row.
 */
public class ConstantEnum {

	/**
	 * The Qiniu buckets. Token, domain and expiry come from the server (code 7, see
	 * MyLocalInfo.setQiniuToken); until then the token is empty and the upload asks for one.
	 */
	public enum QiniuConfig {
		ANTUSH("antush"), HEAD("head");

		private String bucket;
		private String token = "";
		private String domain;
		private String time;

		private QiniuConfig(String bucket) {
			this.bucket = bucket;
		}

		public String getBucket() {
			return bucket;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getDomain() {
			return domain;
		}

		public void setDomain(String domain) {
			this.domain = domain;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}

	/**
	 * The Upyun buckets and their form secrets. The upload stand-in hands the file to the server
	 * replacement, which checks no secret, so none is held here.
	 */
	public enum YpyunConfig {
		FILE("file", ""), HEAD("head", "");

		private String bucket;
		private String secret;

		private YpyunConfig(String bucket, String secret) {
			this.bucket = bucket;
			this.secret = secret;
		}

		public String getBucket() {
			return bucket;
		}

		public String getSecret() {
			return secret;
		}
	}

	/**
	 * System contacts. TIYAN is the app's own assistant, the account the server keeps with A's
	 * helper id.
	 */
	public enum SysLinkMan {
		TIYAN(Constants.TARGET_ID_ANTUSHENG, "安仔");

		private String guid;
		private String name;

		private SysLinkMan(String guid, String name) {
			this.guid = guid;
			this.name = name;
		}

		public String getGuid() {
			return guid;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Where an encrypted file came from; the value is what FileInfo stores (as A's
	 * model.FileInfo.SourceType).
	 */
	public enum SourceType {
		CAMERA(1), LOCAL_FILE(2);

		private int value;

		private SourceType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The kind of an encrypted file; the value is what FileInfo stores (as A's
	 * model.FileInfo.EncryptFileType).
	 */
	public enum EncryptFileType {
		PIC(1);

		private int value;

		private EncryptFileType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
