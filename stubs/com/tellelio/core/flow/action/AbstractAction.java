package com.tellelio.core.flow.action;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;

import org.springframework.beans.factory.BeanNameAware;

/** Stand-in for the IFP framework: a flow action; an action bean's id is its bean name. */
public abstract class AbstractAction implements BeanNameAware {
	private String id;

	public String getId() {
		return id;
	}

	@Override
	public void setBeanName(String name) {
		this.id = name;
	}

	public abstract int execute(BlogicContext context, DataMap confMap) throws BaseException;
}
