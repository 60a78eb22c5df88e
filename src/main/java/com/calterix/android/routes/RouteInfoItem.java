package com.calterix.android.routes;

/**
 * A {@link RouteInfoItem} is used to display {@link RouteInfoItemKind} on the route result.
 */
public final class RouteInfoItem
{
	/**
	 * Immutable: the class and fields are final, and the constructor is protected in a final
	 * class, so only this package creates items.
	 */
	protected final String  text;
	protected final RouteInfoItemKind kind;
	
	/**
	 * Constructor of a {@link RouteInfoItem}.
	 * @param pKind The kind of {@link RouteInfoItem}.
	 * @param pText The text of the {@link RouteInfoItem}.
	 */
	protected RouteInfoItem(RouteInfoItemKind pKind, String pText)
	{
		this.text = pText;
		this.kind = pKind;
	}
	
	/**
	 * Use this method to get the content of the {@link RouteInfoItem}.
	 * @return The text which is contained by the {@link RouteInfoItem}.
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * The type of the {@link RouteInfoItem}.
	 * @return The kind of {@link RouteInfoItem}.
	 */
	public RouteInfoItemKind getKind() {
		return kind;
	}
}
