/*
 * Package-private routes version of the geoitems Serializer, built on a file.
 */
package com.calterix.android.routes;

import java.io.File;

class Serializer extends com.calterix.android.geoitems.Serializer
{
	Serializer(File file) {
		super(file);
	}
}
