package com.dianping.cat.message;

/** Stand-in for the CAT client (see com.dianping.cat.Cat): what Cat.getProducer() offers. */
public interface MessageProducer {
	Transaction newTransaction(String type, String name);

	void logError(Throwable e);

	/** Gives the thread's current (or next) message tree this id. */
	void setCustomizeMsgId(String msgId);
}
