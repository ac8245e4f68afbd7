package com.tellelio.core.flow.logic;

/** Stand-in for the IFP framework: a business logic. */
public interface ILogic {
	String getId();
}
