/*
 * Splits a distinguished-name string on commas and copies its C, CN and O values into a
 * CertificateContent; for example "C=CN,O=Org,CN=host" sets country "CN", organization "Org" and
 * common name "host".
 */
package com.neusoft.neusoftsslvpn.ca;

public class CertificateAnalysis {

	/** 解析主机 */
	public static void setAnalysisSubject(String subject,
			CertificateContent content) {
		String[] target = subject.split(",");
		for (String str : target) {
			// Parts are not trimmed, so a part after ", " begins with a space and matches no
			// prefix; other attributes are skipped.
			if (str.startsWith("C=")) {
				content.setSubject_country_name(str.substring(2));
			} else if (str.startsWith("CN")) {
				content.setSubject_common_name(str.substring(3));
			} else if (str.startsWith("O=")) {
				content.setSubject_origanization_name(str.substring(2));
			}
		}
	}

	/** 解析颁发者 */
	public static void setAnalysisIssuer(String issuer, CertificateContent content) {
		String[] target = issuer.split(",");
		for (String str : target) {
			if (str.startsWith("C=")) {
				content.setIssuer_country_name(str.substring(2));
			} else if (str.startsWith("CN")) {
				content.setIssuer_common_name(str.substring(3));
			} else if (str.startsWith("O=")) {
				content.setIssuer_origanization_name(str.substring(2));
			}
		}
	}

}
