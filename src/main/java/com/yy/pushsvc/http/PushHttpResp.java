package com.yy.pushsvc.http;

/**
 * Holds one request outcome. PushHttpConn sets statusCode to -1 when an exception occurred, and
 * result to either the body or an error message.
 */
public class PushHttpResp
{
	public final int statusCode;
	public final Boolean isSuccess;
	public final String result;
	
    public PushHttpResp(int statusCode, boolean isSuccess, String result){
    	this.statusCode = statusCode;
		this.isSuccess = isSuccess;
		this.result = result;
	}

	@Override
	public String toString() {
		return "PushHttpResp{"+
				", statusCode=" + statusCode +
				", result='" + result + '\'' +
				'}';
	}
}
