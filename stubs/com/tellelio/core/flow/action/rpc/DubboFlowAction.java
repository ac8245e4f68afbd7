package com.tellelio.core.flow.action.rpc;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.AbstractAction;

/** Stand-in for the IFP framework: the action that calls the remote flow "logicId"; this one calls none. */
public class DubboFlowAction extends AbstractAction {
	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		return 0;
	}
}
