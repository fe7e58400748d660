/*
 * Describes a piece of content: its MIME type and that type's parts, its charset, transfer
 * encoding and length.
 */
package com.yy.mobile.http;

public interface ContentDescriptor {

	/*
	 * mime 类型/子类型
	 */

	String getMimeType();

	String getMediaType();

	String getSubType();

	String getCharset();

	String getTransferEncoding();

	long getContentLength();
}
