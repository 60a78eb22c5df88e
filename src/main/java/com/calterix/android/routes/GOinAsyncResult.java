/*
 * Pairs an error state with a message as the outcome of an operation; a missing state reads as OK
 * and a missing message as an empty string, so the getters never return null.
 */
package com.calterix.android.routes;

class GOinAsyncResult{
	
	//===============================================================================
	// properties / attributes
	//===============================================================================	
	private GOinError state;
	private String message;

	public GOinError getState()
	{
		return state != null ? state : GOinError.genOK();
	}
	
	public void setState(GOinError value)
	{
		state = value;
	}
	
	public boolean isOK()
	{
		// Checks the stored state directly, so a null state counts as success without creating a
		// new error object.
		return state != null ? state.isOk() : true;
	}
	
	public String getMessage()
	{
		return message != null ? message : "";
	}
	
	public void setMessage(String value)
	{
		message = value;
	}
	
	
	//===============================================================================
	// Konstruktoren
	//===============================================================================
	public GOinAsyncResult()
	{
	}
	
	public GOinAsyncResult(GOinError state)
	{
		this.state = state;
	}
	
	public GOinAsyncResult(String message, GOinError state )
	{
		this.message = message;
		this.state = state;
	}
	
	public GOinAsyncResult(String message)
	{
		this.message = message;
		this.state = null;
	}
}
