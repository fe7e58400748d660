/*
 * A content part that can write its bytes to a stream and name a file, on top of the MIME and
 * length details from ContentDescriptor.
 */
package com.yy.mobile.http;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody extends ContentDescriptor {

	void writeTo(OutputStream out) throws IOException;

	String getFilename();

}
