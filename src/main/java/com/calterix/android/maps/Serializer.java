package com.calterix.android.maps;

import java.io.File;

class Serializer extends com.calterix.android.geoitems.Serializer {
	Serializer(File file) {
		super(file);
	}
}
