package com.dianping.cat.message;

/** Stand-in for the CAT client (see com.dianping.cat.Cat): a message without duration. */
public interface Event extends Message {
}
