/*
 * Times each incoming Dubbo call as a CAT transaction named after the invoker's URL and joins it
 * to the caller's trace. The root, parent and child message IDs that the consumer sent as
 * attachments go into a fresh context, which is handed to logRemoteCallServer before the service
 * runs.
 */
package com.tellelio.monitor.dubbo;

import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.RpcException;
import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;

public class CatProviderFilter implements Filter{

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation)
            throws RpcException {
        Result result = null;
        Transaction t = Cat.newTransaction("dubbo.services", invoker.getUrl().toString());
        CatContext catContext = new CatContext();
        // These keys must match the names the consumer filter writes, or this transaction stays
        // unlinked from the caller's.
        catContext.addProperty("_catRootMessageId",invocation.getAttachment("_catRootMessageId"));
        catContext.addProperty("_catParentMessageId",invocation.getAttachment("_catParentMessageId"));
        catContext.addProperty("_catChildMessageId",invocation.getAttachment("_catChildMessageId"));
        Cat.logRemoteCallServer(catContext);

        try {
            result = invoker.invoke(invocation);
            // A service's own exception comes back inside the result
            t.setStatus(result.hasException() ? "ERROR" : Message.SUCCESS);
        } catch (Exception e) {
            // Only exceptions thrown by the call reach this block; any exception carried in the
            // result is handled above. These are logged and rethrown unchanged.
            t.setStatus("ERROR");
            Cat.logError(e);
            throw e;
        } finally {
            // Closes the transaction on success and on failure.
            t.complete();
        }
        return result;
    }

    private void setAttachment(Cat.Context context) {
        RpcContext.getContext().setAttachment("_catParentMessageId", context.getProperty("_catParentMessageId"));
        RpcContext.getContext().setAttachment("_catChildMessageId", context.getProperty("_catChildMessageId"));
        RpcContext.getContext().setAttachment("_catRootMessageId", context.getProperty("_catRootMessageId"));
    }

}
