package com.garrovo.uuaid.Model;

/**
 * One entry of a trouble code file in res/raw: the code, its description, cause and advice.
 */
public class Malfunction_xml {
	private String code;
	private String desc;
	private String cause;
	private String resolvent;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public String getResolvent() {
		return resolvent;
	}

	public void setResolvent(String resolvent) {
		this.resolvent = resolvent;
	}
}
