// Stand-in for the Bmob cloud SDK's BmobGeoPoint (cn.bmob.v3.datatype), which is not on Maven Central: a place
// on the earth. Only used as a field's type.
package cn.bmob.v3.datatype;

/**
 * Empty here; the real class holds a latitude and longitude.
 */
public class BmobGeoPoint {
}
