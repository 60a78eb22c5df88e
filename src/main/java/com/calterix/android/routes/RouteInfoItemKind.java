package com.calterix.android.routes;

/**
 * Possible Value for the {@link RouteInfoItem}
 */
public enum RouteInfoItemKind
{
	/**
	 * Order sets ordinal(); reordering changes stored or compared ordinals.
	 */
	Warning,
	WayDirections,
	Info
}
