// Replaces the AMap 3D map SDK's map controller (not served): nothing of it is called beyond getMap().
package com.amap.api.maps;

public class AMap {
}
