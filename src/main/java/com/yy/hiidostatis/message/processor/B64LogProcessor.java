/*
 * Passes each message through unchanged. When logging is on in debug mode, it first logs the
 * message's id, URL parameters and Base64-encoded content, and it prints and swallows any error
 * from that logging.
 */
package com.yy.hiidostatis.message.processor;

import com.yy.hiidostatis.inner.util.cipher.Base64Util;
import com.yy.hiidostatis.inner.util.log.L;
import com.yy.hiidostatis.message.MessageProcessor;
import com.yy.hiidostatis.message.bean.Message;

public class B64LogProcessor implements MessageProcessor {
	@Override
	public Message process(Message msg) {
		try {
			if (L.isLogOn() && L.isDebugMode()) {
				L.log(msg,"id:%s \n urlParams:%s \n content:%s \n",msg.getId(),msg.getUrlParams(),Base64Util.encode(msg.getContent()));
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return msg;
	}
}
