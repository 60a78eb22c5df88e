package com.calterix.android.routes;

/**
 * A key and value of a bundle's Properties in the GetBundleInfos answer.
 */
class BundleProperty
{
	private String key = "";
	private String value = "";

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
