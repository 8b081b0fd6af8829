/*
 * Serializable holder of string fields that describe one certificate: the IP, serial number,
 * signature algorithm, validity start and expiry, and the common name, country and organization of
 * both subject and issuer. CertificateAnalysis fills the subject and issuer fields from
 * distinguished-name strings, and the rest are set through the plain accessors. Every field starts
 * null and is stored exactly as passed, with no parsing or checks.
 */
package com.neusoft.neusoftsslvpn.ca;

import java.io.Serializable;

public class CertificateContent implements Serializable {

	/**
	 * Explicit version id for Java serialization; changing it makes instances serialized earlier
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String ip;
	private String serial_number;
	private String signature_algorithm;
	/**
	 * Validity dates are kept as text, and no date format is imposed here.
	 */
	private String not_valid_before;
	private String expire;
	
	private String subject_common_name;// 主机 CN
	private String subject_country_name;// 主机 国家 C
	private String subject_origanization_name;// 主机 公司或组织 O

	private String issuer_common_name;// 颁发机构 CN
	private String issuer_country_name;// 颁发机构 国家 C
	private String issuer_origanization_name;// 颁发机构 公司或组织 O
	
	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getSerial_number() {
		return serial_number;
	}

	public void setSerial_number(String serial_number) {
		this.serial_number = serial_number;
	}

	public String getSignature_algorithm() {
		return signature_algorithm;
	}

	public void setSignature_algorithm(String signature_algorithm) {
		this.signature_algorithm = signature_algorithm;
	}

	public String getNot_valid_before() {
		return not_valid_before;
	}

	public void setNot_valid_before(String not_valid_before) {
		this.not_valid_before = not_valid_before;
	}

	public String getExpire() {
		return expire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public String getSubject_common_name() {
		return subject_common_name;
	}

	public void setSubject_common_name(String subject_common_name) {
		this.subject_common_name = subject_common_name;
	}

	public String getSubject_country_name() {
		return subject_country_name;
	}

	public void setSubject_country_name(String subject_country_name) {
		this.subject_country_name = subject_country_name;
	}

	public String getSubject_origanization_name() {
		return subject_origanization_name;
	}

	public void setSubject_origanization_name(String subject_origanization_name) {
		this.subject_origanization_name = subject_origanization_name;
	}

	public String getIssuer_common_name() {
		return issuer_common_name;
	}

	public void setIssuer_common_name(String issuer_common_name) {
		this.issuer_common_name = issuer_common_name;
	}

	public String getIssuer_country_name() {
		return issuer_country_name;
	}

	public void setIssuer_country_name(String issuer_country_name) {
		this.issuer_country_name = issuer_country_name;
	}

	public String getIssuer_origanization_name() {
		return issuer_origanization_name;
	}

	public void setIssuer_origanization_name(String issuer_origanization_name) {
		this.issuer_origanization_name = issuer_origanization_name;
	}

	/**
	 * Static accessor for the serialization version constant, which is 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
