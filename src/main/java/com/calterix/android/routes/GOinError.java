package com.calterix.android.routes;

// --------------------------------------------------------------------------------
// GOinError beschreibt einen Fehler, der während der Verarbeitung aufgetreten ist.
// Ein Fehler besteht aus zwei Teilen:
// cause -- ein String, der eine Zusammenfassung des Typs des aufgetretenen
//          Fehlers beinhaltet (z.B. CAUSE_OK, CAUSE_NO_CONNECTION).
// context -- ein gegebenenfalls leerer String, der den verursachenden Kontext
//			beinhaltet.
// --------------------------------------------------------------------------------


class GOinError {

	public static GOinError genOK()
	{
		// Each call returns a new instance, so changing one never affects another.
		return new GOinError(CAUSE_OK, "");
	}
	public static GOinError genNoConnection()
	{
		return new GOinError(CAUSE_NO_CONNECTION, "");
	}
	
	
	public String cause;
	public String context;	
	public Exception exception = null;
	
	//===============================================================================
	// Standard Causes
	//===============================================================================	
	static final String CAUSE_NO_CONNECTION = "NoConnection";
	static final String CAUSE_OK = "OK";
		
	public GOinError() {
	    cause = CAUSE_OK;
	    context = "";
	    exception = null;
	}

    public String getContext()
	{
		return context;
	}
	public void setContext(String value)
	{
		// A null value is ignored and the previous context stays. The two-argument constructor, by
		// contrast, stores null as given.
		if (value != null)
		    context = value;
	}
	public String getCause()
	{
		return cause;
	}
	public void setCause(String value)
	{
		if (value != null)
		    cause= value;
	}
	public void setException(Exception value)
	{
		this.exception = value;
	}
	public Exception getException()
	{
		return exception;
	}
	
	//===============================================================================
	// Konstruktoren
	//===============================================================================
	public GOinError(String cause, String context)
	{
		// Nulls pass through unchanged here. A null cause makes isOk throw NullPointerException.
		this.cause = cause;
		this.context = context;						
	}
		
	//===============================================================================
	// andere wichtige Mitglieder
	//===============================================================================
	public String getMessage(){
		// Both message getters return context, which is "" for the standard errors.
		return context;
	}
	
	public String getDetailMessage(){
		return context;
	}
	
	public boolean isOk()
	{
		// Case is ignored, so "ok" also counts as success.
		return cause.equalsIgnoreCase(CAUSE_OK);
	}
}
