// Stand-in for the map SDK's marker: nothing is drawn.
package com.google.android.gms.maps.model;

public class Marker {
}
