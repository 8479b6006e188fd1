// Stand-in for the Baidu Map SDK's Overlay (not served by any registry): an item kept on the stand-in map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
