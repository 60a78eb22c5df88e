package com.calterix.android.maps;

import java.io.File;
import java.io.InputStream;

class Deserializer extends com.calterix.android.geoitems.Deserializer {
	Deserializer(File file) {
		super(file);
	}

	Deserializer(InputStream stream) {
		super(stream);
	}
}
