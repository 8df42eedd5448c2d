/*
 * Single-method contract for sending mail, so a lambda or method reference can implement it.
 */
package com.zallavia.mail.service;

import com.zallavia.paracloud.element.EmailProps;
import com.zallavia.pcbd.domain.Cloud;

@FunctionalInterface
public interface CloudMailService {
	
	void sendMail(Cloud cloudDetailsObj, EmailProps emailProps);
}
