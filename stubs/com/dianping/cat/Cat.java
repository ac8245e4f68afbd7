package com.dianping.cat;

import com.dianping.cat.message.Event;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.MessageProducer;
import com.dianping.cat.message.Transaction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the CAT client (com.dianping.cat). Maven Central's cat-client (3.0.1, 3.1.0) has no
 * MessageProducer.setCustomizeMsgId, which this project calls, and no CAT server can be had here.
 * It does the client's work: one message tree per thread, nested transactions and events with
 * status, duration and data, logged errors, message ids and the remote-call ids. A finished tree is
 * printed to standard output in place of being sent to the CAT server.
 */
public final class Cat {

	private static final AtomicLong IDS = new AtomicLong();

	private static final ThreadLocal<Tree> TREES = ThreadLocal.withInitial(Tree::new);

	private static final MessageProducer PRODUCER = new MessageProducer() {
		public Transaction newTransaction(String type, String name) {
			return Cat.newTransaction(type, name);
		}

		public void logError(Throwable e) {
			Cat.logError(e);
		}

		public void setCustomizeMsgId(String msgId) {
			TREES.get().id = msgId;
		}
	};

	/** The ids that tie a remote call's trees together. */
	public interface Context {
		String ROOT = "_catRootMessageId";
		String PARENT = "_catParentMessageId";
		String CHILD = "_catChildMessageId";

		void addProperty(String key, String value);

		String getProperty(String key);
	}

	public static MessageProducer getProducer() {
		return PRODUCER;
	}

	public static Transaction newTransaction(String type, String name) {
		Node t = new Node(true, type, name);
		TREES.get().add(t);
		TREES.get().open.push(t);
		return t;
	}

	/** The event belongs to the open transaction from now on; a lone one is sent when completed. */
	public static Event newEvent(String type, String name) {
		Node e = new Node(false, type, name);
		TREES.get().add(e);
		return e;
	}

	public static void logEvent(String type, String name) {
		logEvent(type, name, Message.SUCCESS, "");
	}

	public static void logError(Throwable e) {
		logEvent("Error", e.getClass().getName(), "ERROR", String.valueOf(e.getMessage()));
	}

	/** Caller side: a child id for the callee's tree, under this tree's id and root. */
	public static void logRemoteCallClient(Context context) {
		Tree tree = TREES.get();
		String child = "monitor-" + IDS.incrementAndGet();
		context.addProperty(Context.ROOT, tree.rootId == null ? tree.id() : tree.rootId);
		context.addProperty(Context.PARENT, tree.id());
		context.addProperty(Context.CHILD, child);
		logEvent("RemoteCall", "", Message.SUCCESS, child);
	}

	/** Callee side: this thread's tree takes the ids that the caller sent. */
	public static void logRemoteCallServer(Context context) {
		Tree tree = TREES.get();
		tree.id = context.getProperty(Context.CHILD);
		tree.parentId = context.getProperty(Context.PARENT);
		tree.rootId = context.getProperty(Context.ROOT);
	}

	private static void logEvent(String type, String name, String status, String data) {
		Event e = newEvent(type, name);
		e.setStatus(status);
		e.addData(data);
		e.complete();
	}

	private static final class Tree {
		private String id;
		private String parentId;
		private String rootId;
		private Node root;
		private final Deque<Node> open = new ArrayDeque<>();

		private String id() {
			if (id == null)
				id = "monitor-" + IDS.incrementAndGet();
			return id;
		}

		private void add(Node message) {
			if (open.isEmpty())
				root = message;
			else
				open.peek().children.add(message);
		}

		private void end(Node message) {
			if (open.contains(message))
				while (open.pop() != message) {
				}
			if (open.isEmpty() && root == message) {
				StringBuilder out = new StringBuilder("CAT tree " + id() + " parent=" + parentId + " root=" + rootId + "\n");
				root.print(out, "  ");
				System.out.print(out);
				id = parentId = rootId = null;
				root = null;
			}
		}
	}

	private static final class Node implements Transaction, Event {
		private final boolean transaction;
		private final String type;
		private final String name;
		private final long start = System.nanoTime();
		private final List<Node> children = new ArrayList<>();
		private String status = "unset";
		private String data = "";
		private long millis;

		private Node(boolean transaction, String type, String name) {
			this.transaction = transaction;
			this.type = type;
			this.name = name;
		}

		public void addData(String more) {
			data = data.isEmpty() ? more : data + "&" + more;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setStatus(Throwable e) {
			status = e.getClass().getName();
		}

		public void complete() {
			millis = (System.nanoTime() - start) / 1000000;
			TREES.get().end(this);
		}

		private void print(StringBuilder out, String indent) {
			out.append(indent).append(transaction ? "T " : "E ").append(type).append(' ').append(name).append(" status=").append(status);
			if (transaction)
				out.append(' ').append(millis).append("ms");
			if (!data.isEmpty())
				out.append(" data=").append(data);
			out.append('\n');
			for (Node child : children)
				child.print(out, indent + "  ");
		}
	}
}
