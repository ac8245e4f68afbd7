/*
 * A Dubbo filter, active on the consumer side, copies the invoker URL's "application" parameter
 * into the RPC context attachments and then forwards the call unchanged.
 */
package com.tellelio.monitor.cat;

import com.alibaba.dubbo.common.extension.Activate;
import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.RpcException;

@Activate(group = "consumer")
public class DubboConsumerFilter implements Filter {

	@Override
	public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {

		RpcContext.getContext().setAttachment("application", invoker.getUrl().getParameter("application"));

		return invoker.invoke(invocation);
	}

}
