// Stand-in for the host program's property database: an opaque handle the drivers only pass on.
package com.hp.jcore.util;

public class PropertyDB {
}
