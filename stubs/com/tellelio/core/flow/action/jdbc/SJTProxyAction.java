package com.tellelio.core.flow.action.jdbc;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.AbstractAction;
import com.tellelio.core.util.SpringContextsUtil;

/** Stand-in for the IFP framework: hands the work to the action bean named by "proxyAction". */
public class SJTProxyAction extends AbstractJDBCAction {
	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		return ((AbstractAction) SpringContextsUtil.getBean(confMap.getElementValue("proxyAction"))).execute(context, confMap);
	}
}
