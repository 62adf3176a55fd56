/*
 * Holds one subject's catalogue entry, filled by parse from a single comma-separated line:
 * folders, version, download link, prices, discount and flags. getKey and getLocalRoute derive
 * names from the part of downlink after "install_". getOrgPrice turns a price and the discount
 * into a displayed pre-discount price.
 */
package com.zl.ksassist.activity.subject;

public class Subject extends SubParent {
	private String ver; // 版本号
	private String dir1;
	private String dir2;
	private String downlink;
	private String price1, price3, price6, price12, discount, kejian;
	/**
	 * Defaults to "0", and parse resets it to "0" when fields 5 to 9 are incomplete.
	 */
	private String validate = "0";
	public String register = "";
	public String quantity = "";
	public String deadLine;
	public Subject() {
		super();
	}
    public Boolean isNewDb=false;
	public Boolean getIsNewDb() {
		return isNewDb;
	}

	public void setIsNewDb(Boolean isNewDb) {
		this.isNewDb = isNewDb;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getDir1() {
		return dir1;
	}

	public void setDir1(String dir1) {
		this.dir1 = dir1;
	}

	/**
	 * Takes the text after "install_" (8 characters) and removes ".zip", e.g.
	 * ".../install_abc.zip" gives "abc". Without the marker it returns "subject". downlink must be
	 * set before this is called.
	 */
	public String getKey() {
		String key = "subject";
		int idx = downlink.indexOf("install_");
		if (idx >= 0) {
			key = downlink.substring(idx + 8).replace(".zip", "");
		}
		return key;
	}

	public String getValue() {
		return ver + ", " + downlink;
	}

	public String getDir2() {
		return dir2;
	}

	public void setDir2(String dir2) {
		this.dir2 = dir2;
	}

	public String getDownlink() {
		return downlink;
	}

	public void setDownlink(String downlink) {
		this.downlink = downlink;
	}

	public String getPrice1() {
		return price1;
	}

	public String getYPrice(String price) {
		return "￥" + price;
	}

	/**
	 * Treats discount as tenths: price "80" with discount "8" gives 800 / 8, shown as "￥100".
	 * Division is integer, so "85" with "8" gives "￥106". A non-numeric value or a discount of "0"
	 * throws, and the method falls back to the price itself, e.g. "￥80".
	 */
	public String getOrgPrice(String price) {
		String s = "";
		try {
			Integer dprice = Integer.parseInt(price);
			Integer dis = Integer.parseInt(discount);
			s = "￥" + (dprice * 10) / dis;
		} catch (Exception e) {
			s = "￥" + (price);
		}
		return s;
	}

	public void setPrice1(String price1) {
		this.price1 = price1;
	}

	public String getPrice3() {
		return price3;
	}

	public void setPrice3(String price3) {
		this.price3 = price3;
	}

	public String getPrice6() {
		return price6;
	}

	public void setPrice6(String price6) {
		this.price6 = price6;
	}

	public String getPrice12() {
		return price12;
	}

	public void setPrice12(String price12) {
		this.price12 = price12;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getKejian() {
		return kejian;
	}

	public void setKejian(String kejian) {
		this.kejian = kejian;
	}

	public String getValidate() {
		return validate;
	}

	public void setValidate(String validate) {
		this.validate = validate;
	}

	@Override
	public String toString() {
		return "Subject [validate=" + validate + ", ver=" + ver + ", dir1=" + dir1 + ", dir2=" + dir2 + ", downlink="
				+ downlink + ", price1=" + price1 + ", price3=" + price3 + ", price6=" + price6 + ", price12=" + price12
				+ ", discount=" + discount + ", kejian=" + kejian + ", register=" + register + ", quantity=" + quantity
				+ ", deadLine=" + deadLine + ", isNewDb=" + isNewDb + "]";
	}

	public static Subject parse(String content) {
		Subject subject = new Subject();
		// Fields by index are 0 dir1, 1 dir2, 2 ver, 3 downlink and 4 name, and a line with fewer
		// than five fields throws out of parse. split drops trailing empty fields, so a line
		// ending in commas yields fewer values.
		String[] values = content.split(",");
		subject.dir1 = values[0];
		subject.dir2 = values[1];
		subject.ver = values[2];
		subject.downlink = values[3];
		subject.setName(values[4]);
		// Fields 5 to 9 are optional. If some are missing, the fields read before the gap keep
		// their values and validate goes back to "0".
		try {
			subject.setValidate(values[5]);
			subject.setPrice1(values[6]);
			subject.setPrice3(values[7]);
			subject.setPrice6(values[8]);
			subject.setPrice12(values[9]);
		} catch (Exception e) {
			subject.setValidate("0");
		}
		// Fields 10 to 17 are optional too, and a short line leaves the remaining fields at their
		// defaults. Boolean.valueOf gives true only for "true", ignoring case.
		try {
			subject.deadLine=values[10];
			subject.setKejian(values[11]);
			subject.discount=values[12];
			subject.setImgType(values[13]);
			subject.quantity=values[14];
			subject.register=values[15];
			subject.setIsNewDb(Boolean.valueOf(values[16]));
			subject.setId(values[17]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return subject;
	}

	public String getLocalRoute() {
		int idx = downlink.indexOf("install_");

		// Without the marker there is no local route.
		if (idx == -1)
			return null;
		// Drops the last four characters instead of searching for ".zip", then appends
		// "/MedicalDB.zip", e.g. ".../install_abc.zip" gives "abc/MedicalDB.zip".
		return downlink.substring(idx + 8, downlink.length() - 4) + "/MedicalDB.zip";
	}

}
