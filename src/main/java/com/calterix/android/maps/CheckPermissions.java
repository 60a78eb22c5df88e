package com.calterix.android.maps;

class CheckPermissions extends com.calterix.android.geoitems.CheckPermissions {
}
