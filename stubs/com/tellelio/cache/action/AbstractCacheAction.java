package com.tellelio.cache.action;

import com.tellelio.core.flow.action.AbstractAction;

/** Stand-in for the IFP framework: a flow action on a cache. */
public abstract class AbstractCacheAction extends AbstractAction {
}
