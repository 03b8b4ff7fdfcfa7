/* Stand-in for the outside Umeng social SDK: only the members the app calls, no network. */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
	public SocializeException(String msg) {
		super(msg);
	}
}
