/*
 * Times each outgoing Dubbo call as a CAT transaction named after the invoker's URL, and passes
 * CAT's message IDs to the provider as RpcContext attachments so the provider's transaction can be
 * linked to this one.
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

public class CatConsumerFilter implements Filter{

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
            Result result = null;
            Transaction t = Cat.newTransaction("dubbo.services", invoker.getUrl().toString());
        CatContext catContext = new CatContext();
        // Must run before setAttachment, which only copies the root, parent and child IDs this
        // call puts into the context.
        Cat.logRemoteCallClient(catContext);
        setAttachment(catContext);

        try {
            result = invoker.invoke(invocation);
            // A service's own exception comes back inside the result
            t.setStatus(result.hasException() ? "ERROR" : Message.SUCCESS);
        } catch (Exception e) {
            t.setStatus("ERROR");
            Cat.logError(e);
            // Status and error are recorded first, then the same exception is rethrown so the
            // caller still sees the failure.
            throw e;
        } finally {
            // Runs on both paths, so every started transaction is closed.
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
