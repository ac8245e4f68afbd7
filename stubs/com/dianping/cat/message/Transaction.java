package com.dianping.cat.message;

/** Stand-in for the CAT client (see com.dianping.cat.Cat): a timed message that holds others. */
public interface Transaction extends Message {
}
