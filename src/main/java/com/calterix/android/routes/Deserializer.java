/*
 * Package-private routes view of the geoitems library's Deserializer, built on a file or stream.
 */
package com.calterix.android.routes;

import java.io.File;
import java.io.InputStream;

class Deserializer extends com.calterix.android.geoitems.Deserializer
{
	Deserializer(File file) {
		super(file);
	}

	Deserializer(InputStream stream) {
		super(stream);
	}
}
