// Stand-in for the Bmob cloud SDK's BmobFile (cn.bmob.v3.datatype), which is not on Maven Central: a file
// kept in the cloud. Only used as a field's type.
package cn.bmob.v3.datatype;

/**
 * Empty here; the real class holds a file's name and address and uploads it.
 */
public class BmobFile {
}
