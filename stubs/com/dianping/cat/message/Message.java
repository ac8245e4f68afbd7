package com.dianping.cat.message;

/** Stand-in for the CAT client (see com.dianping.cat.Cat): a transaction or an event of a message tree. */
public interface Message {
	String SUCCESS = "0";

	void addData(String data);

	void setStatus(String status);

	void setStatus(Throwable e);

	void complete();
}
